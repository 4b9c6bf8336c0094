// Stand-in for Paper's io.papermc.paper.registry.data.dialog.DialogBase, not the real API.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.util.List;

import net.kyori.adventure.text.Component;

public record DialogBase(Component title, List<DialogBody> body, List<DialogInput> inputs) {

    public static Builder builder(Component title) { return new Builder(title); }

    /**
     * Keeps only the title, body and inputs; Paper's builder also sets an external title, closing
     * with escape, pausing and an after-action.
     */
    public static final class Builder {
        private final Component title;
        private List<DialogBody> body = List.of();
        private List<DialogInput> inputs = List.of();

        Builder(Component title) { this.title = title; }

        public Builder body(List<DialogBody> body) { this.body = body; return this; }
        public Builder inputs(List<DialogInput> inputs) { this.inputs = inputs; return this; }
        public DialogBase build() { return new DialogBase(title, body, inputs); }
    }
}
