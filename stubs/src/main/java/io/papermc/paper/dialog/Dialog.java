// Stand-in for Paper's io.papermc.paper.dialog.Dialog, not the real API: the base (title, body,
// inputs) and the buttons of a dialog shown to a player.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.function.Consumer;

import net.kyori.adventure.dialog.DialogLike;

public record Dialog(DialogBase base, DialogType type) implements DialogLike {

    public static Dialog create(Consumer<Builder> value) {
        Builder b = new Builder();
        value.accept(b);
        return new Dialog(b.base, b.type);
    }

    public static final class Builder {
        private DialogBase base;
        private DialogType type;

        public Builder empty() { return this; }
        public Builder base(DialogBase base) { this.base = base; return this; }
        public Builder type(DialogType type) { this.type = type; return this; }
    }
}
