// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.persistence;

import java.io.Serializable;
import java.util.HashMap;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer implements Serializable {

    private final HashMap<NamespacedKey, Object> values;

    public PersistentDataContainer() {
        this.values = new HashMap<>();
    }

    public PersistentDataContainer(PersistentDataContainer other) {
        this.values = new HashMap<>(other.values);
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    /** Null when the key is absent or holds a value of another type. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return get(key, type) != null;
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PersistentDataContainer that && values.equals(that.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
