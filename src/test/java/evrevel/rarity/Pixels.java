package evrevel.rarity;

import static evrevel.rarity.GameRun.get;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Colour probes in the last frame: slot edge pixels (outside the stand-in item icon). */
final class Pixels {
    static final int MYSTIC = 0xFF6262, LEGENDARY = 0xFFA162, EPIC = 0xC081FF, RARE = 0x7691FF, COMMON = 0xCCCCCC;
    static final int SLOT = 0x8B8B8B, HOTBAR_SLOT = 0x707070;

    private Pixels() {
    }

    /** Top-left pixel of inventory slot 9 + k (first main row) in the open inventory screen. */
    static int inventorySlot(GameRun game, int k) throws ReflectiveOperationException {
        Object screen = game.screen();
        return game.frame().getRGB((int) get(screen, "leftPos") + 8 + 18 * k, (int) get(screen, "topPos") + 18);
    }

    /** Top-left pixel of hotbar slot i, or of the offhand slot for i = -1 (right-handed player). */
    static int hotbarSlot(GameRun game, int i) throws ReflectiveOperationException {
        var frame = game.frame();
        int centre = frame.getWidth() / 2;
        return frame.getRGB(i < 0 ? centre - 117 : centre - 88 + 20 * i, frame.getHeight() - 19);
    }

    static void assertNear(int expectedRgb, int argb, String what) {
        for (int shift = 0; shift < 24; shift += 8) {
            int difference = (expectedRgb >> shift & 0xFF) - (argb >> shift & 0xFF);
            assertTrue(Math.abs(difference) <= 8, what + ": expected ~" + Integer.toHexString(expectedRgb)
                    + " but was " + Integer.toHexString(argb));
        }
    }
}
