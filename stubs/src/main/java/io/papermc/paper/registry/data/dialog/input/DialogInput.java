// Stand-in for Paper's io.papermc.paper.registry.data.dialog.input.DialogInput, not the real API: a
// text input with its initial text and the longest text the client lets a player type.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public record DialogInput(String key, Component label, String initial, int maxLength) {
    public static DialogInput text(String key, int width, Component label, boolean labelVisible, String initial, int maxLength, Object multilineOptions) {
        // Width, label visibility and multiline options are ignored in this stub, unlike Paper.
        return new DialogInput(key, label, initial, maxLength);
    }
}
