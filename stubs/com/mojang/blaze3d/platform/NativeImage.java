// Stand-in for the game's CPU-side image: ABGR pixels kept in memory.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.util.Arrays;

public class NativeImage {
    private final int width;
    private final int height;
    /**
     * Pixels sit in a Java array; the game's NativeImage holds native memory and must be closed.
     */
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void setPixelABGR(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    public void fillRect(int x, int y, int w, int h, int abgr) {
        for (int row = y; row < y + h; row++) {
            Arrays.fill(pixels, row * width + x, row * width + x + w, abgr);
        }
    }

    /** The pixels as an ARGB image, for drawing. */
    public BufferedImage toImage() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            image.setRGB(i % width, i / width, p & 0xFF00FF00 | (p & 0xFF) << 16 | p >>> 16 & 0xFF);
        }
        return image;
    }
}
