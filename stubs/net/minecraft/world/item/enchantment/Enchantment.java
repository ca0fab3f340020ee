// Stand-in for the game's enchantment (its id lives in the world's enchantment registry).
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}
