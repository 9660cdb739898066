import javax.microedition.lcdui.Graphics;

/**
 * Scrollable text area with a scrollbar.
 * 
 * Displays multi-line text within a fixed rectangular area and allows scrolling
 * through keyboard input or touch drag.
 * 
 * Usage:
 * 1. Construct with the text to display and the target area dimensions
 * 2. Call paint(g, x, y) to draw
 * 3. Call scroll(keyCode) to scroll via keyboard
 * 4. Call beginDrag() when the pointer is pressed and updateDrag() while it is dragged
 * 
 * A scrollbar is drawn only when the text is taller than the area.
 */
public final class TextScroller {

    // Line height and line gap per font
    public static byte[] charWidthScale = { 10 };
    /**
     * Assigned in the static block. Both scale arrays are indexed by Resources.fontIndex and
     * hold a single entry, so only font 0 can be looked up.
     */
    public static byte[] charGapScale;

    static {
        (new byte[1])[0] = -2;
        charGapScale = new byte[] { 6 };
        String[] imageFiles = { "/0.png", "/1.png", "/2.png", "/3.png", "/4.png", "/5.png", "/6.png", "/7.png", "/8.png",
                "/9.png", "/10.png", "/11.png", "/12.png", "/13.png", "/14.png", "/15.png", "/16.png", "/17.png",
                "/18.png", "/19.png", "/20.png", "/21.png", "/22.png", "/23.png", "/24.png", "/25.png", "/26.png",
                "/27.png", "/28.png" };
    }

    // Scroll state
    private int scrollOffset;
    private int contentHeight;
    private int thumbOffset;
    private boolean dragging;

    // The complete text content
    public String text;

    // Last rendered position (used to locate the scrollbar during drag)
    public int lastX;
    public int lastY;

    public int width;
    public int height;

    // Scroll offset when the drag began
    private int savedOffset;

    // -------------------------------------------------------------------------
    // Static wrappers for text rendering utilities
    // -------------------------------------------------------------------------

    private static int drawText(Graphics g, String text, int x, int y, int offsetX, int offsetY, int width, int height) {
        return Resources.drawText(g, text, x, y, offsetX, offsetY, width, height);
    }

    private static int measureText(String text) {
        return Resources.countLines(text);
    }

    private static int textHeight(String text) {
        int count = measureText(text);
        // Total height of the text in pixels. For 3 lines with font 0 this is 3 * 10
        // + 2 * 6 = 42. One line gives 10.
        return charWidthScale[Resources.fontIndex] * count + charGapScale[Resources.fontIndex] * (count - 1);
    }

    private static void setStyle(int font, int colour) {
        Resources.setStyle(font, colour);
    }

    private static void setFont(int font) {
        Resources.setFont(font);
    }

    /**
     * Constructor for scrollable text area.
     *
     * @param text     the text to display
     * @param width    target area width
     * @param height   target area height
     */
    public TextScroller(String text, int width, int height) {
        this.width = width;
        this.height = height;
        this.text = text;

        // Font 0 is selected before measuring. textHeight indexes by Resources.fontIndex, and the
        // scale arrays only have an entry at 0.
        setFont(0);

        // Calculate total content height
        // One trailing gap is added, so every line counts 16 pixels. For 3 lines this is 42 + 6 =
        // 48.
        contentHeight = textHeight(text) + charGapScale[0];
    }

    /**
     * Paints this text scroller at the given offset, with the scrollbar if needed.
     */
    public final void paint(Graphics g, int x2, int y2) {
        setStyle(0, 13);

        // Draw text with scroll offset applied
        drawText(g, text, x2, y2 - scrollOffset, x2, y2, width, height);

        // Draw scrollbar if content is scrollable
        paintScrollbar(g, x2, y2);

        // Store last rendered position
        lastX = x2;
        lastY = y2;
    }

    private void paintScrollbar(Graphics g, int x, int y) {
        // Returning here also guarantees that contentHeight - height is positive for the division
        // below.
        if (contentHeight <= height) return;  // No scrollbar needed

        int scrollIconHeight = height;
        int thumbTrackTop = 0;
        int thumbTrackHeight = scrollIconHeight - 12;
        // The thumb is proportional to the visible share. With height 100 and content 200 it is
        // (88 - 2) * 100 / 200 = 43 pixels, raised to at least 25.
        int thumbHeight = (thumbTrackHeight - 2) * scrollIconHeight / contentHeight;

        if (thumbHeight < 25) thumbHeight = 25;

        // The divisor equals contentHeight - height, the largest offset. With height 100, content
        // 200, thumb 43 and offset 100: 6 + 45 * 100 / 100 = 51, so the thumb ends at 94 = 6 + 88.
        int thumbY = 6 + (thumbTrackHeight - thumbHeight) * scrollOffset / (contentHeight - thumbTrackHeight - 12);

        // If thumb extends below the track, shorten it
        if (thumbY + thumbHeight > 6 + thumbTrackHeight) {
            thumbHeight = thumbTrackHeight - thumbY;
        }

        // The track is right-aligned in the area. Image 20's width is used for both the track and
        // the thumb.
        int trackX = width - Resources.images[20].getWidth();
        int trackY = thumbTrackTop;

        // Draw track (tiled image)
        ImageTiler.drawVerticalTiled(g, trackX + x, trackY + y, thumbTrackHeight + 12, 19);

        // Draw thumb (tiled image)
        ImageTiler.drawVerticalTiled(g, trackX + x, thumbY + y, thumbHeight, 20);
    }

    /**
     * Clamps scroll offset to valid range [0, contentHeight - height].
     */
    private void clampScroll() {
        // After this, scrollOffset always lies in [0, contentHeight - height], or is 0 when
        // everything fits.
        boolean scrollable = contentHeight > height;

        if (scrollable) {
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            if (scrollOffset > contentHeight - height) {
                scrollOffset = contentHeight - height;
            }
        } else {
            scrollOffset = 0;
        }
    }

    /**
     * Scrolls via keyboard input.
     *
     * @param direction 1 = up, 2 = down
     */
    public final void scroll(int direction) {
        // One step is 10 + 6 = 16 pixels, the same per-line stride used for contentHeight.
        int scrollStep = charWidthScale[0] + charGapScale[0];  // One line

        switch (direction) {
            case 1:
                scrollOffset -= scrollStep;
                clampScroll();
                StateManager.relayout();
                // Key repeat is enabled only for directions 1 and 2; other keys leave it
                // unchanged.
                GameCanvas.keyRepeatActive = true;
                break;
            case 2:
                scrollOffset += scrollStep;
                clampScroll();
                StateManager.relayout();
                GameCanvas.keyRepeatActive = true;
                break;
        }
    }

    /**
     * Begins touch drag scrolling. Captures the starting scroll offset and whether
     * the pointer is on the scrollbar.
     */
    public final void beginDrag() {
        // The thumb drag below is computed from this saved offset plus the total pointer movement,
        // not accumulated per call.
        savedOffset = scrollOffset;
        int scrollbarX = lastX + width - thumbOffset;
        // The hit zone is 20 pixels either side of scrollbarX.
        dragging = Resources.pointer.pointerX >= scrollbarX - 20
                && Resources.pointer.pointerX <= scrollbarX + 20;
    }

    /**
     * Updates scroll position during touch drag.
     *
     * @param dy drag delta
     */
    public final void updateDrag(int dy) {
        // Content moves opposite to the drag delta. This is skipped while the pointer is locked or
        // within 20 pixels of the right screen edge.
        if (!Resources.pointer.isReleased() && Resources.pointer.pointerX < StateManager.screenWidth - 20) {
            scrollOffset -= dy;
            clampScroll();
            StateManager.relayout();
        }

        // When both branches apply, the thumb drag overwrites the offset set above.
        if (dragging) {
            // Here the thumb is height * height / contentHeight, at least 25. With height 100,
            // content 200 and thumb 50, a 25-pixel pointer move gives 25 * 100 / 50 = 50 pixels of
            // scroll. A thumb that fills the area has no travel, so the offset stays.
            int thumbHeight = height * height / contentHeight;
            if (thumbHeight < 25) thumbHeight = 25;

            if (thumbHeight < height)
                scrollOffset = savedOffset + (Resources.pointer.pointerY - Resources.pointer.pressY)
                        * (contentHeight - height) / (height - thumbHeight);
            clampScroll();
            StateManager.relayout();
        }
    }
}
