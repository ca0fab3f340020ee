// Stand-in for the game's registry: ids to values and back, with a default for unknown ids.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, Holder<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();
    private final Identifier defaultId;

    /** Unknown ids and values map to the entry registered under defaultId (null for none). */
    public Registry(Identifier defaultId) {
        this.defaultId = defaultId;
    }

    public T register(Identifier id, T value) {
        byId.put(id, new Holder<>(new ResourceKey<>(id), value));
        ids.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        return ids.getOrDefault(value, defaultId);
    }

    public T getValue(Identifier id) {
        Holder<T> holder = byId.getOrDefault(id, defaultId == null ? null : byId.get(defaultId));
        return holder == null ? null : holder.value();
    }

    public Holder<T> getHolder(Identifier id) {
        return byId.get(id);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }
}
