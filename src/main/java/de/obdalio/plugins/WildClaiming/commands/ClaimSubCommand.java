/*
 * Defines the contract for claim subcommands plus shared messaging helpers. Implementations supply
 * name, description, permission and the plugin; the default methods read message text from the
 * plugin's messages config, fill placeholders, parse it as MiniMessage and play a matching sound.
 * Success and action bar messages use a chicken egg sound, errors and usage a low bass note.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;

import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public interface ClaimSubCommand {
    String getName();
    String getDescription();
    String getPermission();
    Main getPlugin();

    void execute(Player p, String[] args);
    List<String> tabComplete(Player p, String[] args);

    /**
     * Holt die rohe Nachricht (MiniMessage String) aus der Config.
     */
    default String getRaw(String key, String... replacements) {
        FileConfiguration cfg = getPlugin().getConfigManager().getMessagesConfig();
        // Looks under claiming.<key> first and falls back to the top-level key; e.g. no_permission
        // tries claiming.no_permission, then no_permission.
        String msg = cfg.getString("claiming." + key, cfg.getString(key));
        // A missing key yields a red error text, so callers still send something.
        if (msg == null) return "<red>Fehler: Key '" + key + "' fehlt!";

        // Replacements come as placeholder/value pairs, e.g. ("%amount%", "5"); a trailing
        // unpaired entry is ignored.
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                msg = msg.replace(replacements[i], replacements[i + 1]);
            }
        }
        return msg;
    }

    /**
     * Sendet eine Nachricht mit Prefix im Chat.
     */
    default void sendMsg(Player p, String key, String... repl) {
        // The prefix defaults to empty and is parsed together with the message, so its tags style
        // the prefix as well.
        String prefix = getPlugin().getConfigManager().getMessagesConfig().getString("prefix", "");
        p.sendMessage(MiniMessage.miniMessage().deserialize(prefix + getRaw(key, repl)));
    }

    /**
     * Standard-Erfolgsmeldung mit Sound.
     */
    default void sendSuccess(Player p, String key, String... repl) {
        sendMsg(p, key, repl);
        p.playSound(p.getLocation(), Sound.ENTITY_CHICKEN_EGG, 0.6f, 1.2f);
    }

    /**
     * Standard-Fehlermeldung mit Sound.
     */
    default void sendError(Player p, String key, String... repl) {
        sendMsg(p, key, repl);
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.7f, 0.5f);
    }

    /**
     * Sendet eine Nachricht in die Actionbar.
     */
    default void sendActionBar(Player p, String key, String... repl) {
        // Action bar text gets no prefix.
        p.sendActionBar(MiniMessage.miniMessage().deserialize(getRaw(key, repl)));
        p.playSound(p.getLocation(), Sound.ENTITY_CHICKEN_EGG, 0.6f, 1.2f);
    }

    /**
     * Zeigt die Nutzung (Usage) an.
     */
    default void sendUsage(Player p, String usage) {
        String prefix = getPlugin().getConfigManager().getMessagesConfig().getString("prefix", "");
        // Usage text is built here rather than read from the messages config.
        p.sendMessage(MiniMessage.miniMessage().deserialize(prefix + "<gray>Nutze: <yellow>" + usage));
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.7f, 0.5f);
    }

    /**
     * Prüft Berechtigungen und sendet Fehler, falls keine vorhanden.
     */
    default boolean hasPerm(Player p) {
        // Returns false after the error is sent, so callers only need to stop.
        if (p.hasPermission(getPermission())) return true;
        sendError(p, "no_permission");
        return false;
    }
}
