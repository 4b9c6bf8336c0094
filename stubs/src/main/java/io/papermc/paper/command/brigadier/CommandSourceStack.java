// Stand-in for Paper's io.papermc.paper.command.brigadier.CommandSourceStack, not the real API.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

public interface CommandSourceStack {
    CommandSender getSender();
}
