// Stand-in for the game's registry entry key.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
}
