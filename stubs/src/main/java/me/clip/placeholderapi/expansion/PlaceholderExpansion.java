// Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion, not the real
// API: register() records the expansion with the server, which resolves %identifier_params% with it.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;

import standin.StandInServer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }

    public String onRequest(OfflinePlayer player, String params) { return null; }

    public boolean register() { return StandInServer.get().registerExpansion(this); }
}
