// Stand-in for Bukkit's OfflinePlayer, written for the Hats plugin: the type Vault's Economy takes.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer
{
    UUID getUniqueId();
}
