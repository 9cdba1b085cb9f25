/*
 * Stand-in for tess-two's Leptonica WriteFile: writes a grey Pix in the format its name implies.
 */
package com.googlecode.leptonica.android;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class WriteFile {

    public static boolean writeImpliedFormat(Pix pix, File file) {
        BufferedImage image = new BufferedImage(pix.getWidth(), pix.getHeight(),
                BufferedImage.TYPE_BYTE_GRAY);
        // Writes the data as 8-bit grey whatever getDepth says, unlike Leptonica.
        image.getRaster().setDataElements(0, 0, pix.getWidth(), pix.getHeight(), pix.getData());
        String name = file.getName();
        try {
            return ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
        } catch (IOException e) {
            return false;
        }
    }
}
