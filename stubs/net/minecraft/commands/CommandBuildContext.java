// Stand-in for the game's command build context (the mod only passes it along).
package net.minecraft.commands;

public final class CommandBuildContext {
}
