/*
 * Boots the plugin: it loads the configuration, opens the database and creates its tables, builds
 * the shared managers, then starts an asynchronous claim load and registers the main command, the
 * event listeners and the placeholders. The managers live in fields and are handed out through the
 * getters, so other classes reach each other through this instance; ClaimUtils is the exception
 * and receives the plugin up front. On shutdown each online player's data is saved synchronously,
 * and only then is the database disconnected.
 */
package de.obdalio.plugins.WildClaiming;

import de.obdalio.plugins.WildClaiming.commands.ClaimCommand;
import de.obdalio.plugins.WildClaiming.listeners.ClaimToolListener;
import de.obdalio.plugins.WildClaiming.managers.ClaimManager;
import de.obdalio.plugins.WildClaiming.managers.ConfigManager;
import de.obdalio.plugins.WildClaiming.managers.DatabaseManager;
import de.obdalio.plugins.WildClaiming.managers.FlagManager;
import de.obdalio.plugins.WildClaiming.managers.MenuManager;
import de.obdalio.plugins.WildClaiming.managers.PlaceholderManager;
import de.obdalio.plugins.WildClaiming.managers.PlayerManager;
import de.obdalio.plugins.WildClaiming.managers.SelectionManager;
import de.obdalio.plugins.WildClaiming.managers.VisualizationManager;
import de.obdalio.plugins.WildClaiming.protection.BlockProtectionListener;
import de.obdalio.plugins.WildClaiming.protection.EntityProtectionListener;
import de.obdalio.plugins.WildClaiming.protection.ExplosionProtectionListener;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private ConfigManager configManager;
    private DatabaseManager databaseManager;
    private PlayerManager playerManager;
    private SelectionManager selectionManager;
    private ClaimManager claimManager;
    private VisualizationManager visualizationManager;
    private FlagManager flagManager;
    private MenuManager menuManager;

    @Override
    public void onEnable() {
        // 1. Setup von internen Helfern
        ClaimUtils.init(this);
        // ClaimUtils gets the plugin reference before anything else runs. The configuration is
        // loaded before any manager is constructed, so every constructor below can already read
        // settings.
        this.configManager = new ConfigManager(this);
        this.configManager.loadConfigs();

        // 2. Datenbank-Initialisierung
        this.databaseManager = new DatabaseManager(this);
        // The connection is opened and the tables are created before any manager is built, so the
        // managers below start against an existing schema.
        this.databaseManager.connect();
        this.databaseManager.createTables();

        // 3. Manager-Instanzen erstellen
        this.playerManager = new PlayerManager(this);
        this.claimManager = new ClaimManager(this);
        this.selectionManager = new SelectionManager();
        this.visualizationManager = new VisualizationManager(this);
        this.menuManager = new MenuManager(this);
        this.flagManager = new FlagManager(this);

        // 4. Claims asynchron aus der Datenbank laden
        CompletableFuture.runAsync(() -> {
            // runAsync returns at once, so the command and listener registration below does not
            // wait for loadClaims. The log line appears only after the load finishes without
            // throwing.
            claimManager.loadClaims();
            getLogger().info("Claims wurden erfolgreich aus der Datenbank geladen.");
        });

        // 5. Befehle registrieren (Brigadier System)
        String cmdName = getConfig().getString("plugin.command_name", "claim");
        String cmdDesc = getConfig().getString("plugin.command_description", "Hauptbefehl für das ClaimSystem");
        List<String> aliases = getConfig().getStringList("plugin.command_aliases");

        // Name, description and aliases are read once above and captured by this handler, so a
        // re-fired COMMANDS event registers with the same values. Missing keys fall back to
        // "claim", the default description and, for aliases, an empty list.
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, (ReloadableRegistrarEvent<Commands> event) -> {
            Commands registrar = event.registrar();
            registrar.register(
                    cmdName,
                    cmdDesc,
                    aliases,
                    new ClaimCommand(this)
            );
        });

        // 6. Event-Listener registrieren
        PluginManager pm = getServer().getPluginManager();
        // PlayerManager is itself a listener and is registered as the same instance the getter
        // returns. Its event handling and the save in onDisable therefore work on one object.
        pm.registerEvents(playerManager, this);
        pm.registerEvents(new ClaimToolListener(this), this);
        pm.registerEvents(new BlockProtectionListener(this), this);
        pm.registerEvents(new EntityProtectionListener(this), this);
        pm.registerEvents(new ExplosionProtectionListener(this), this);

        // 7. Platzhalter registrieren
        new PlaceholderManager(this).register();

        // 8. Startup-Nachricht
        String enableMsg = getConfig().getString("plugin.enable_message", "ClaimsSystem erfolgreich aktiviert ✔");
        getLogger().info(enableMsg);
    }

    @Override
    public void onDisable() {
        // Paper disables plug-ins before it disconnects the players, so no PlayerQuitEvent saves
        // their balances on a stop: they are saved here, before the pool closes.
        if (playerManager != null) getServer().getOnlinePlayers().forEach(p -> playerManager.savePlayerSync(p.getUniqueId()));
        // This runs only after the synchronous saves above have finished. databaseManager stays
        // null if onEnable stopped before creating it.
        if (databaseManager != null) {
            databaseManager.disconnect();
        }
        String disableMsg = getConfig().getString("plugin.disable_message", "ClaimsSystem wurde deaktiviert ✖");
        getLogger().info(disableMsg);
    }

    // --- Zentrale Getter für den Zugriff aus anderen Klassen ---

    public ConfigManager getConfigManager() {
        // Each getter returns null until onEnable has assigned its field.
        return configManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public ClaimManager getClaimManager() {
        return claimManager;
    }

    public VisualizationManager getVisualizationManager() {
        return visualizationManager;
    }

    public FlagManager getFlagManager() {
        return flagManager;
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }
}
