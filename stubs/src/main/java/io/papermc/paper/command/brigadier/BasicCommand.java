// Stand-in for Paper's io.papermc.paper.command.brigadier.BasicCommand, not the real API.
package io.papermc.paper.command.brigadier;

import java.util.Collection;
import java.util.List;

public interface BasicCommand {
    void execute(CommandSourceStack stack, String[] args);

    default Collection<String> suggest(CommandSourceStack stack, String[] args) { return List.of(); }
}
