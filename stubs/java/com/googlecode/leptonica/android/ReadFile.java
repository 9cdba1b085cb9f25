/*
 * Stand-in for tess-two's Leptonica ReadFile: reads a picture file or grey bytes into a Pix.
 */
package com.googlecode.leptonica.android;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ReadFile {

    public static Pix readBytes8(byte[] data, int width, int height) {
        return new Pix(data, width, height, 8);
    }

    /** Returns null when the file cannot be read as a picture. */
    public static Pix readFile(File file) {
        try {
            BufferedImage image = ImageIO.read(file);
            if (image == null) {
                return null;
            }
            int w = image.getWidth();
            int h = image.getHeight();
            byte[] grey = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int rgb = image.getRGB(x, y);
                    // Always an 8-bit grey Pix, unlike Leptonica's read, which keeps colour depth.
                    grey[y * w + x] = (byte) ((((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587
                            + (rgb & 0xff) * 114) / 1000);
                }
            }
            return new Pix(grey, w, h, 8);
        } catch (IOException e) {
            return null;
        }
    }
}
