// Stand-in for the game's key press event.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
