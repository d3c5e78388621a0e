// Stand-in for Bukkit's ServicesManager, written for the Hats plugin.
package org.bukkit.plugin;

public interface ServicesManager
{
    /**
     * null when no provider of the service is registered.
     */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
