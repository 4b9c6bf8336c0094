// Stand-in for Paper's org.bukkit.event.block.LeavesDecayEvent, not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class LeavesDecayEvent extends BlockEvent implements org.bukkit.event.Cancellable {

    public LeavesDecayEvent(Block block) { super(block); }

}
