// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

/** Name and lore are display only and are not serialized; the data container is. */
public class ItemMeta implements Serializable, Cloneable {

    /**
     * Being transient, the name and lore are lost in a round trip through serializeItemsAsBytes,
     * unlike Paper, whose serialized items keep them.
     */
    private transient Component displayName;
    private transient List<Component> lore;
    private PersistentDataContainer persistentDataContainer = new PersistentDataContainer();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lore) {
        this.lore = lore;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.persistentDataContainer = new PersistentDataContainer(persistentDataContainer);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta that && Objects.equals(displayName, that.displayName)
                && Objects.equals(lore, that.lore) && persistentDataContainer.equals(that.persistentDataContainer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, persistentDataContainer);
    }
}
