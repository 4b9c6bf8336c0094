// Stand-in for Paper's org.bukkit.event.player.PlayerInteractEvent, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.block.Block;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * No block face, hasBlock/hasItem or useInteractedBlock/useItemInHand results, which Paper's event
 * has.
 */
public class PlayerInteractEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private final Action action;
    private final ItemStack item;
    private final Block clicked;
    private final EquipmentSlot hand;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clicked, EquipmentSlot hand) { super(player); this.action = action; this.item = item; this.clicked = clicked; this.hand = hand; }

    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public Block getClickedBlock() { return clicked; }
    public EquipmentSlot getHand() { return hand; }
}
