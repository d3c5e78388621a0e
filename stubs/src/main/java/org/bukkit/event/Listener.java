// Stand-in for Bukkit's Listener, written for the Hats plugin.
package org.bukkit.event;

public interface Listener
{
}
