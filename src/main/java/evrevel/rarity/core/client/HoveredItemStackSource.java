/*
 * Lets screens report the stack under the cursor, with one shared slot holding the last stack
 * passed to rememberHoveredItemStack.
 */
package evrevel.rarity.core.client;

public interface HoveredItemStackSource {
    Object[] LAST_HOVERED_ITEM_STACK = new Object[1];

    Object td_rarity$getHoveredItemStack();

    static void rememberHoveredItemStack(Object stack) {
        LAST_HOVERED_ITEM_STACK[0] = stack;
    }

    static Object getRememberedHoveredItemStack() {
        return LAST_HOVERED_ITEM_STACK[0];
    }
}
