/*
 * Builds the Paper dialog screens that let a player edit a claim's description, expand a claim,
 * give it to another player, delete it, or set a text flag. Each method reads its texts from the
 * dialogs config, with built-in fallbacks. It shows a confirmation dialog with one confirm and one
 * cancel button, and puts the work into click callbacks that expire after five minutes. Each
 * callback hands its work to the player's entity scheduler before it touches claims or opens
 * menus. Every cancel button returns to the menu the dialog came from; every confirm button does
 * too except the give dialog's.
 */
package de.obdalio.plugins.WildClaiming.managers;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.menus.impl.DashboardMenu;
import de.obdalio.plugins.WildClaiming.menus.impl.FlagMenu;
import de.obdalio.plugins.WildClaiming.menus.impl.MainMenu;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class DialogManager {
    private final Main plugin;

    public DialogManager(Main plugin) {
        this.plugin = plugin;
    }

    // =====================================================================
    // 1. BESCHREIBUNG
    // =====================================================================
    public void openDescriptionDialog(Player player, Claim claim) {
        // Prompts for a new claim description, prefilled with the current one, or left empty when
        // the claim has none.
        FileConfiguration cfg = plugin.getConfigManager().getDialogsConfig();

        String title = cfg.getString("description.title", "Beschreibung ändern");
        String body = cfg.getString("description.body", "Bitte gib eine neue Beschreibung ein:");
        String prompt = cfg.getString("description.prompt", "<green>Neue Beschreibung:");
        String success = cfg.getString("description.success", "<green>Beschreibung aktualisiert!");
        String btnConfirm = cfg.getString("description.buttons.confirm", "<green><bold>Speichern");
        String btnCancel = cfg.getString("description.buttons.cancel", "<red>Abbrechen");

        // Text input keyed desc_input: width 250, label shown, at most 64 characters, single line;
        // the key must match the view.getText call below.
        DialogInput input = DialogInput.text("desc_input", 250, ClaimUtils.color(prompt), true, claim.getDescription() != null ? claim.getDescription() : "", 64, null);

        ActionButton confirm = ActionButton.builder(ClaimUtils.color(btnConfirm))
                .action(DialogAction.customClick((view, audience) -> {
                    // Clicks from audiences that are not players are ignored.
                    if (!(audience instanceof Player p)) return;
                    // The text is read in the callback itself, before the work is scheduled; a
                    // null result is stored as an empty description.
                    String result = view.getText("desc_input");
                    p.getScheduler().run(plugin, t -> {
                        plugin.getClaimManager().updateDescription(claim.getId(), result != null ? result : "");
                        p.sendMessage(ClaimUtils.color(success));
                        // Reopens the dashboard with the same Claim object that was passed to this
                        // method.
                        new DashboardMenu(plugin, p, claim).open();
                    }, null);
                }, ClickCallback.Options.builder().lifetime(Duration.ofMinutes(5)).build())).build();

        ActionButton cancel = ActionButton.builder(ClaimUtils.color(btnCancel))
                .action(DialogAction.customClick((view, audience) -> {
                    // Cancelling changes nothing and only returns to the dashboard.
                    if (audience instanceof Player p) p.getScheduler().run(plugin, t -> new DashboardMenu(plugin, p, claim).open(), null);
                }, ClickCallback.Options.builder().lifetime(Duration.ofMinutes(5)).build())).build();

        // The confirmation type supplies exactly the two buttons, and the single input sits under
        // the plain body text.
        Dialog dialog = Dialog.create(b -> b.empty()
                .base(DialogBase.builder(ClaimUtils.color(title))
                        .body(List.of(DialogBody.plainMessage(ClaimUtils.color(body))))
                        .inputs(List.of(input)).build())
                .type(DialogType.confirmation(confirm, cancel)));

        player.showDialog(dialog);
    }

    // =====================================================================
    // 2. CLAIM VERGRÖSSERN
    // =====================================================================
    public void openExpandDialog(Player player, Claim claim) {
        // Asks for a number of blocks, then runs the player's own "claim expand" command with it,
        // so the expansion goes through that command rather than through the ClaimManager
        // directly.
        FileConfiguration cfg = plugin.getConfigManager().getDialogsConfig();

        String title = cfg.getString("expand.title", "Claim vergrößern");
        String body = cfg.getString("expand.body", "Wie viele Blöcke möchtest du das Grundstück vergrößern?");
        String prompt = cfg.getString("expand.prompt", "<green>Anzahl Blöcke:");
        String errInvalid = cfg.getString("expand.error_invalid", "<red>Bitte gib eine gültige Zahl ein!");
        String btnConfirm = cfg.getString("expand.buttons.confirm", "<green><bold>Erweitern");
        String btnCancel = cfg.getString("expand.buttons.cancel", "<red>Abbrechen");

        // A maximum length of 4 limits the input to four characters, so at most 9999 blocks.
        DialogInput input = DialogInput.text("expand_input", 250, ClaimUtils.color(prompt), true, "", 4, null);

        ActionButton confirm = ActionButton.builder(ClaimUtils.color(btnConfirm))
                .action(DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        String result = view.getText("expand_input");
                        p.getScheduler().run(plugin, t -> {
                            try {
                                // The text is trimmed before parsing, so ' 12 ' becomes 12; a null
                                // text counts as "0", which does nothing.
                                int blocks = Integer.parseInt(result != null ? result.trim() : "0");
                                // Zero and negative numbers are ignored without a message; '-5',
                                // for example, parses but runs no command.
                                if (blocks > 0) {
                                    p.performCommand("claim expand " + blocks);
                                    // Neuen Rand kurz nach dem Erweitern anzeigen
                                    p.getScheduler().runDelayed(plugin, delayTask -> {
                                        Claim updated = plugin.getClaimManager().getClaim(claim.getId());
                                        if (updated != null) plugin.getVisualizationManager().showClaimBorder(p, updated);
                                    }, null, 5L);
                                }
                            } catch (NumberFormatException e) {
                                // Non-numeric input such as 'ten' only shows the error message.
                                p.sendMessage(ClaimUtils.color(errInvalid));
                            }
                            // This runs after both the success path and the error path, so the
                            // dashboard reopens either way.
                            new DashboardMenu(plugin, p, claim).open();
                        }, null);
                    }
                }, ClickCallback.Options.builder().lifetime(Duration.ofMinutes(5)).build())).build();

        ActionButton cancel = ActionButton.builder(ClaimUtils.color(btnCancel))
                .action(DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) p.getScheduler().run(plugin, t -> new DashboardMenu(plugin, p, claim).open(), null);
                }, ClickCallback.Options.builder().lifetime(Duration.ofMinutes(5)).build())).build();

        player.showDialog(Dialog.create(b -> b.empty()
                .base(DialogBase.builder(ClaimUtils.color(title))
                        .body(List.of(DialogBody.plainMessage(ClaimUtils.color(body)))).inputs(List.of(input)).build())
                .type(DialogType.confirmation(confirm, cancel))));
    }

    // =====================================================================
    // 3. ÜBERGABE / GIVE
    // =====================================================================
    public void openGiveDialog(Player player, Claim claim, String prefilledName) {
        // Hands the claim to another player by name; prefilledName seeds the input field.
        FileConfiguration cfg = plugin.getConfigManager().getDialogsConfig();
        String title = cfg.getString("give.title", "Grundstück übergeben");
        String body = cfg.getString("give.body", "<red>Achtung: Dies ist unwiderruflich!");
        String prompt = cfg.getString("give.prompt", "<green>Name des neuen Besitzers:");
        String success = cfg.getString("give.success", "<green>Erfolgreich an %player% übergeben!");
        String errNotFound = cfg.getString("give.error_not_found", "<red>Spieler nicht gefunden.");
        String btnConfirm = cfg.getString("give.buttons.confirm", "<green><bold>Übergeben");
        String btnCancel = cfg.getString("give.buttons.cancel", "<red>Abbrechen");

        // 16 characters matches the Minecraft username length limit.
        DialogInput input = DialogInput.text("player_input", 250, ClaimUtils.color(prompt), true, prefilledName, 16, null);

        ActionButton confirm = ActionButton.builder(ClaimUtils.color(btnConfirm))
                .action(DialogAction.customClick((view, audience) -> {
                    if (!(audience instanceof Player p)) return;
                    String targetName = view.getText("player_input");
                    // An empty name ends the click with no message and no menu reopened.
                    if (targetName == null || targetName.isEmpty()) return;
                    // Looking up an offline player by name can block on a profile lookup, so it
                    // runs on the common async pool, and the result is handed back to the player's
                    // scheduler.
                    CompletableFuture.runAsync(() -> {
                        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName.trim());
                        p.getScheduler().run(plugin, t -> {
                            // A name that has never joined this server and is not online is
                            // rejected, so a mistyped name cannot receive the claim.
                            if (!target.hasPlayedBefore() && !target.isOnline()) {
                                p.sendMessage(ClaimUtils.color(errNotFound));
                                return;
                            }
                            // On success no menu is reopened; the player only gets the message.
                            plugin.getClaimManager().transferClaim(claim, target.getUniqueId());
                            // Uses the profile's stored name and falls back to the typed text when
                            // the profile has none.
                            p.sendMessage(ClaimUtils.color(success.replace("%player%", target.getName() != null ? target.getName() : targetName)));
                        }, null);
                    });
                }, ClickCallback.Options.builder().lifetime(Duration.ofMinutes(5)).build())).build();

        ActionButton cancel = ActionButton.builder(ClaimUtils.color(btnCancel))
                .action(DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) p.getScheduler().run(plugin, t -> new DashboardMenu(plugin, p, claim).open(), null);
                }, ClickCallback.Options.builder().lifetime(Duration.ofMinutes(5)).build())).build();

        player.showDialog(Dialog.create(b -> b.empty()
                .base(DialogBase.builder(ClaimUtils.color(title))
                        .body(List.of(DialogBody.plainMessage(ClaimUtils.color(body)))).inputs(List.of(input)).build())
                .type(DialogType.confirmation(confirm, cancel))));
    }

    // =====================================================================
    // 4. LÖSCHEN BESTÄTIGUNG
    // =====================================================================
    public void openDeleteConfirmDialog(Player player, Claim claim) {
        // Asks for confirmation before deleting the claim; unlike the other dialogs, this one has
        // no input field.
        FileConfiguration cfg = plugin.getConfigManager().getDialogsConfig();
        String title = cfg.getString("delete.title", "Claim löschen");
        String body = cfg.getString("delete.body", "<red>Dies ist unwiderruflich!");
        String success = cfg.getString("delete.success", "<green>Claim #%id% gelöscht.");
        String btnConfirm = cfg.getString("delete.buttons.confirm", "<green><bold>Ja, löschen");
        String btnCancel = cfg.getString("delete.buttons.cancel", "<red>Abbrechen");

        ActionButton confirm = ActionButton.builder(ClaimUtils.color(btnConfirm))
                .action(DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        p.getScheduler().run(plugin, t -> {
                            // After the deletion the player goes to the main menu instead of the
                            // deleted claim's dashboard.
                            plugin.getClaimManager().deleteClaim(p, claim);
                            // For example, a claim with id 42 turns the default message into
                            // 'Claim #42 gelöscht.'
                            p.sendMessage(ClaimUtils.color(success.replace("%id%", String.valueOf(claim.getId()))));

                            new MainMenu(plugin, p).open();
                        }, null);
                    }
                }, ClickCallback.Options.builder().lifetime(Duration.ofMinutes(5)).build())).build();

        ActionButton cancel = ActionButton.builder(ClaimUtils.color(btnCancel))
                .action(DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) p.getScheduler().run(plugin, t -> new DashboardMenu(plugin, p, claim).open(), null);
                }, ClickCallback.Options.builder().lifetime(Duration.ofMinutes(5)).build())).build();

        player.showDialog(Dialog.create(b -> b.empty()
                .base(DialogBase.builder(ClaimUtils.color(title))
                        .body(List.of(DialogBody.plainMessage(ClaimUtils.color(body)))).build())
                .type(DialogType.confirmation(confirm, cancel))));
    }

    // =====================================================================
    // 5. GENERISCHER FLAG TEXT INPUT
    // =====================================================================
    public void openFlagTextDialog(Player player, Claim claim, String flagKey, int page) {
        // Edits one flag as free text; page lets both buttons reopen FlagMenu on the page the
        // player came from.
        FileConfiguration cfg = plugin.getConfigManager().getDialogsConfig();
        ConfigurationSection flagCfg = plugin.getConfigManager().getFlagsConfig().getConfigurationSection("flags." + flagKey);
        // The display name comes from flags.<key>.name in claimflags.yml, and falls back to the
        // raw key when the section or the name is missing.
        String flagName = flagCfg != null ? flagCfg.getString("name", flagKey) : flagKey;

        String title = cfg.getString("flag_text.title", "Flag bearbeiten");
        String body = cfg.getString("flag_text.body", "Neuer Wert für %flag%:");
        String prompt = cfg.getString("flag_text.prompt", "<green>Wert:");
        String success = cfg.getString("flag_text.success", "<green>Flag %flag% aktualisiert!");
        String btnConfirm = cfg.getString("flag_text.buttons.confirm", "<green><bold>Speichern");
        String btnCancel = cfg.getString("flag_text.buttons.cancel", "<red>Abbrechen");

        Object currentValObj = claim.getFlag(flagKey);
        // The current value is turned into text with String.valueOf, so any stored type is
        // prefilled as its string form.
        String currentVal = currentValObj != null ? String.valueOf(currentValObj) : "";
        DialogInput input = DialogInput.text("flag_input", 250, ClaimUtils.color(prompt), true, currentVal, 64, null);

        ActionButton confirm = ActionButton.builder(ClaimUtils.color(btnConfirm))
                .action(DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        String result = view.getText("flag_input");
                        p.getScheduler().run(plugin, t -> {
                            // Wenn result leer ist oder nur Leerzeichen enthält, wird das Flag auf "OFF" gesetzt
                            plugin.getClaimManager().updateFlag(claim, flagKey, (result != null && !result.isBlank()) ? result.trim() : "OFF");
                            p.sendMessage(ClaimUtils.color(success.replace("%flag%", flagName)));
                            new FlagMenu(plugin, p, claim, page).open();
                        }, null);
                    }
                }, ClickCallback.Options.builder().lifetime(Duration.ofMinutes(5)).build())).build();

        ActionButton cancel = ActionButton.builder(ClaimUtils.color(btnCancel))
                .action(DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) p.getScheduler().run(plugin, t -> new FlagMenu(plugin, p, claim, page).open(), null);
                }, ClickCallback.Options.builder().lifetime(Duration.ofMinutes(5)).build())).build();

        player.showDialog(Dialog.create(b -> b.empty()
                .base(DialogBase.builder(ClaimUtils.color(title))
                        .body(List.of(DialogBody.plainMessage(ClaimUtils.color(body.replace("%flag%", flagName)))))
                        .inputs(List.of(input)).build())
                .type(DialogType.confirmation(confirm, cancel))));
    }
}
