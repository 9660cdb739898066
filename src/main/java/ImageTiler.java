import javax.microedition.lcdui.Graphics;

/**
 * Utility class for drawing tiled images with caps.
 * 
 * "Caps" refers to non-tiled endpoints (like a panel border). The image is divided
 * into 3 sections: start cap, tiled middle, end cap.
 * This allows scalable UI elements with fixed-size borders.
 */
public final class ImageTiler {

    /**
     * Draws a horizontally tiled image with caps.
     * The image is divided into 3 horizontal sections: left cap (non-tiled),
     * right cap (non-tiled), and middle (tiled).
     */
    public static void drawHorizontalTiled(Graphics g, int x, int y, int targetWidth, int imageIndex) {
        int imgWidth = Resources.images[imageIndex].getWidth();
        int imgHeight = Resources.images[imageIndex].getHeight();

        // Divide image into 3 sections
        int capWidth = imgWidth / 3;
        // The middle gets the remainder. A 32-pixel image gives caps of 10 and a middle of 12.
        int tiledWidth = imgWidth - capWidth * 2;  // Middle section (tiled)
        int capHeight = imgHeight;

        // Draw left cap
        g.setClip(x, y, capWidth, capHeight);
        // The clip limits the whole image to its left cap.
        g.drawImage(Resources.images[imageIndex], x, y, 0);

        // Draw right cap
        g.setClip(x + targetWidth - capWidth, y, capWidth, capHeight);
        // The image's right edge is aligned to the target end, so the clip shows only its last
        // capWidth columns.
        g.drawImage(Resources.images[imageIndex], x + targetWidth - imgWidth, y, 0);

        // Draw middle tiles
        int rightVisible = 0;
        // Each tile places the image's middle section at x + i. The clip is left set to the last
        // tile, so callers must reset it.
        for (int i = capWidth; i < targetWidth - capWidth; i += tiledWidth) {
            // Clip the width if we've passed the right cap
            if (i > targetWidth - tiledWidth - capWidth) {
                // The negative value shrinks the last clip so it stops at the right cap. With
                // target 50, cap 10 and middle 12, the tile at i = 34 gets 50 - 10 - 12 - 34 = -6,
                // so its width is 6.
                rightVisible = targetWidth - capWidth - tiledWidth - i;
            }

            // Draw this tile, adjusting clip width if it partially overlaps caps
            g.setClip(x + i, y, tiledWidth + rightVisible, capHeight);
            g.drawImage(Resources.images[imageIndex], x + i - capWidth, y, 0);
        }
    }

    /**
     * Draws a vertically tiled image with caps.
     * The image is divided into 3 vertical sections: top cap (non-tiled),
     * bottom cap (non-tiled), and middle (tiled).
     */
    public static void drawVerticalTiled(Graphics g, int x, int y, int targetHeight, int imageIndex) {
        int imgWidth = Resources.images[imageIndex].getWidth();
        int imgHeight = Resources.images[imageIndex].getHeight();

        // Divide image into 3 sections
        int capWidth = imgWidth;
        int capHeight = imgHeight / 3;
        // Same split as the horizontal case, applied to the height.
        int tiledHeight = imgHeight - capHeight * 2;  // Middle section (tiled)

        // Draw top cap
        g.setClip(x, y, capWidth, capHeight);
        g.drawImage(Resources.images[imageIndex], x, y, 0);

        // Draw bottom cap
        g.setClip(x, y + targetHeight - capHeight, capWidth, capHeight);
        g.drawImage(Resources.images[imageIndex], x, y + targetHeight - imgHeight, 0);

        // Draw middle tiles
        int bottomVisible = 0;
        for (int i = capHeight; i < targetHeight - capHeight; i += tiledHeight) {
            // Clip the height if we've passed the bottom cap
            if (i > targetHeight - tiledHeight - capHeight) {
                // Same as the horizontal case. With target 50, cap 10 and middle 12, the tile at i
                // = 34 is clipped to 6 pixels.
                bottomVisible = targetHeight - capHeight - tiledHeight - i;
            }

            // Draw this tile, adjusting clip height if it partially overlaps caps
            g.setClip(x, y + i, capWidth, tiledHeight + bottomVisible);
            g.drawImage(Resources.images[imageIndex], x, y + i - capHeight, 0);
        }
    }
}
