// Stand-in for the game's built-in registries: a handful of items, air being the default.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Identifier.withDefaultNamespace("air"));

    static {
        for (String id : new String[] {"air", "stone", "diamond_sword", "diamond_chestplate", "diamond", "stick",
                "iron_sword", "golden_apple", "elytra"}) {
            ITEM.register(Identifier.withDefaultNamespace(id), new Item());
        }
    }

    private BuiltInRegistries() {
    }
}
