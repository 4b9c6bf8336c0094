/*
 * Loads the plugin's YAML settings: the default config, plus database, message, flag, menu and
 * dialog files. Each file is copied from the plugin jar into the data folder on first run, then
 * parsed into a FileConfiguration held in a field. loadConfigs must run before any getter is used,
 * because every field stays null until then. Calling it again rereads every file and replaces the
 * held objects, so callers that kept an older reference keep the old values.
 */
package de.obdalio.plugins.WildClaiming.managers;

import de.obdalio.plugins.WildClaiming.Main;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    private final Main plugin;

    private FileConfiguration databaseConfig;
    private FileConfiguration messagesConfig;
    private FileConfiguration flagsConfig;
    private FileConfiguration abandonedConfig;
    private FileConfiguration banMenuConfig;
    private FileConfiguration claimListConfig;
    private FileConfiguration dashboardConfig;
    private FileConfiguration flagMenuConfig;
    private FileConfiguration mainMenuConfig;
    private FileConfiguration memberMenuConfig;
    private FileConfiguration trustedMenuConfig;
    private FileConfiguration dialogsConfig;

    public ConfigManager(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Writes config.yml only when it is absent, then rereads it so edits made on disk take effect;
     * every other file goes through loadFile.
     */
    public void loadConfigs() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        databaseConfig = loadFile("database.yml");
        messagesConfig = loadFile("messages.yml");
        flagsConfig = loadFile("claimflags.yml");

        abandonedConfig = loadFile("menus/abandoned.yml");
        banMenuConfig = loadFile("menus/banmenu.yml");
        claimListConfig = loadFile("menus/claimlist.yml");
        dashboardConfig = loadFile("menus/dashboard.yml");
        flagMenuConfig = loadFile("menus/flags.yml");
        mainMenuConfig = loadFile("menus/mainmenu.yml");
        memberMenuConfig = loadFile("menus/members.yml");
        trustedMenuConfig = loadFile("menus/trusted.yml");

        dialogsConfig = loadFile("menus/dialogs.yml");

        plugin.getLogger().info("ClaimSystem: Alle Konfigurationen und Menüs erfolgreich geladen.");
    }

    /**
     * Resolves the name under the data folder, so names like menus/flags.yml land in a menus
     * subfolder; saveResource with false copies the bundled default only when the file is missing
     * and never overwrites a server owner's edits.
     */
    private FileConfiguration loadFile(String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) plugin.saveResource(fileName, false);
        return YamlConfiguration.loadConfiguration(file);
    }

    /**
     * These getters, like those below, return null until loadConfigs has run.
     */
    public FileConfiguration getDatabaseConfig() { return databaseConfig; }
    public FileConfiguration getMessagesConfig() { return messagesConfig; }
    public FileConfiguration getFlagsConfig() { return flagsConfig; }

    public FileConfiguration getAbandonedConfig() { return abandonedConfig; }
    public FileConfiguration getBanMenuConfig() { return banMenuConfig; }
    public FileConfiguration getClaimListConfig() { return claimListConfig; }
    public FileConfiguration getDashboardConfig() { return dashboardConfig; }
    public FileConfiguration getFlagMenuConfig() { return flagMenuConfig; }
    public FileConfiguration getMainMenuConfig() { return mainMenuConfig; }
    public FileConfiguration getMemberMenuConfig() { return memberMenuConfig; }
    public FileConfiguration getTrustedMenuConfig() { return trustedMenuConfig; }

    public FileConfiguration getDialogsConfig() { return dialogsConfig; }
}
