// Stand-in for Paper's org.bukkit.inventory.meta.ItemMeta, not the real API.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private int customModelData;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Set<Enchantment> enchants = EnumSet.noneOf(Enchantment.class);
    private PersistentDataContainer pdc = new PersistentDataContainer();

    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public List<Component> lore() { return lore; }
    public void lore(List<Component> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    /**
     * No matching getter, unlike Paper.
     */
    public void setCustomModelData(int data) { customModelData = data; }
    public void addItemFlags(ItemFlag... f) { flags.addAll(List.of(f)); }
    /**
     * Drops level and ignoreLimits, keeping only presence; Paper stores the level and enforces the
     * limit unless ignoreLimits is set.
     */
    public boolean addEnchant(Enchantment e, int level, boolean ignoreLimits) { return enchants.add(e); }
    public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta m = (ItemMeta) super.clone();
            m.flags = EnumSet.copyOf(flags);
            m.enchants = enchants.isEmpty() ? EnumSet.noneOf(Enchantment.class) : EnumSet.copyOf(enchants);
            m.pdc = pdc.copy();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
