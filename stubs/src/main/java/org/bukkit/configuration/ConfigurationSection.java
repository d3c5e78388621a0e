// Stand-in for Bukkit's ConfigurationSection, written for the Hats plugin. Paths are keys joined
// with dots.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection
{
    /**
     * The keys of this section's own level; deep is not followed.
     */
    Set<String> getKeys(boolean deep);

    String getString(String path);

    /**
     * 0 when the value is missing or no number.
     */
    int getInt(String path);

    boolean getBoolean(String path);

    boolean isSet(String path);

    /**
     * A new, mutable list; empty when the value is missing or no list.
     */
    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);

    /**
     * A null value removes the path.
     */
    void set(String path, Object value);
}
