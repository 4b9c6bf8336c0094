// Stand-in for Paper's io.papermc.paper.command.brigadier.Commands, not the real API: registers a
// command under its label and aliases with the server.
package io.papermc.paper.command.brigadier;

import java.util.Collection;

import standin.StandInServer;

public class Commands {
    public void register(String label, String description, Collection<String> aliases, BasicCommand command) {
        // The description is dropped in this stub, unlike Paper, which registers it with the
        // command.
        StandInServer.get().registerCommand(label, aliases, command);
    }
}
