// Stand-in for Paper's io.papermc.paper.registry.data.dialog.body.DialogBody, not the real API.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public record DialogBody(Component contents) {
    public static DialogBody plainMessage(Component contents) { return new DialogBody(contents); }
}
