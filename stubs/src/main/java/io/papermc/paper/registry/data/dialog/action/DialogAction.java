// Stand-in for Paper's io.papermc.paper.registry.data.dialog.action.DialogAction, not the real API.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;

public record DialogAction(DialogActionCallback callback) {
    /**
     * The options are ignored here; in Paper they limit how many uses and how long the callback
     * lasts.
     */
    public static DialogAction customClick(DialogActionCallback callback, ClickCallback.Options options) { return new DialogAction(callback); }
}
