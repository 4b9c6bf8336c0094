// Stand-in for Paper's org.bukkit.inventory.meta.SkullMeta, not the real API.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public boolean setOwningPlayer(OfflinePlayer p) { owner = p; return true; }
}
