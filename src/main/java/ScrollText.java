/*
 * Holds wrapped text in a fixed-size box and draws it shifted up by a scroll offset, with a
 * scrollbar built from images 17 and 18 when the text is taller than the box. The offset changes
 * by key steps, by relative pointer moves, or by dragging near the box's right edge; each change
 * is clamped and followed by StateManager.relayout. draw records the box position so that
 * beginDrag can hit-test the scrollbar.
 */
import javax.microedition.lcdui.Graphics;

// =============================================================================
//  ScrollText – multi-line scrolling text box
// =============================================================================
public final class ScrollText {
    public String text;
    public int width, height;
    public int lastX, lastY;
    private int scrollOffset;
    private int textHeight;       // total text height in pixels
    private int thumbOffset;

    private int savedOffset;      // offset at drag start
    private boolean dragging;

    /**
     * Indexed by font, with only entry 0 present.
     */
    public static byte[] spacingA = { 8 }, spacingB = { 4 };
    public ScrollText(String text, int width, int height) {
        this.text = text;
        this.width = width;
        this.height = height;
        Resources.setFont( 0);

        // Lines*8 + (lines-1)*4 plus one more 4 gives lines*12 with entry 0, so 10 lines make 120
        // px.
        textHeight = lineHeight(text)+spacingB[0];
    }

    // ---- Draw with scrollbar ----
    
    public final void draw(Graphics g, int x, int y) {
        // Draw text window
        Resources.setStyle(0, 11);
        // The text starts scrollOffset pixels above the box top and is clipped to the box.
        Resources.drawText(g, text, x,   y - scrollOffset,  x, y, width, height);

        drawScrollbar(g, x, y);

        // Saved for the hit test in beginDrag.
        lastX=x;lastY=y;
    }

    private void drawScrollbar(Graphics g, int x, int y) {
        // Text that fits needs no scrollbar.
        if (textHeight <= height) return;

        int scrollThickness = Resources.images[18].getWidth();
        // The track keeps a 5 px margin at top and bottom.
        int scrollHeight = height - 2 * 5;
        int thumbHeight = (scrollHeight - 2) * height / textHeight;
        if (thumbHeight < 25) {
            thumbHeight = 25;
        }

        int sbX = x + width - scrollThickness;
        int sbY = y;
        // The divisor equals textHeight - height, the largest offset. Example: box 100 and text
        // 240 give track 90 and thumb 88*100/240 = 36; at offset 140 thumbPos is 5 + 140*54/140 =
        // 59, and the thumb ends at 95, the track end.
        int thumbPos = 5 + scrollOffset * (scrollHeight - thumbHeight)/(textHeight-scrollHeight-10);
        // Shortens a thumb that would run past the track so it ends at scrollHeight.
        if (thumbPos + thumbHeight > scrollHeight + 5) {
            thumbHeight = scrollHeight - thumbPos;
        }
        
        PanelDrawer.drawVerticalFrame(g,sbX,sbY,2*5+scrollHeight,17);
        PanelDrawer.drawVerticalFrame(g,sbX,sbY+thumbPos,thumbHeight,18);
    }

    // ---- Scrolling API ----
    
    private void clampOffset() {
        // Keeps the offset within 0..textHeight-height; text that fits stays at 0.
        if (textHeight > height) {
            if (scrollOffset < 0) scrollOffset = 0;
            if (scrollOffset > textHeight - height)
                scrollOffset = textHeight - height;
        } else {
            scrollOffset = 0;
        }
    }
    
    public final void scroll(int key) {
        // One line per key press, 8 + 4 = 12 px: key 1 scrolls up, key 2 down, and other keys do
        // nothing.
        int step = spacingA[0] + spacingB[0];
        switch (key) {
            case 1:
                scrollOffset -= step;
                clampOffset();
                StateManager.relayout();
                GameCanvas.keyRepeatActive = true;
                break;
            case 2:
                scrollOffset += step;
                clampOffset();
                StateManager.relayout();
                GameCanvas.keyRepeatActive = true;
                break;
        }
    }
        
    public final void beginDrag() {
        // The thumb drag maps from the offset at press time, so repeated dragTo calls do not
        // accumulate.
        savedOffset = scrollOffset;
        int scrollX = lastX + width - thumbOffset;
        // dragging starts only when the pointer is near the right edge of the box
        dragging = Resources.pointer.pointerX >= scrollX-20 && Resources.pointer.pointerX <= scrollX+20;
    }

    public final void dragTo(int ty) {
        if (!Resources.pointer.isReleased()) {
            // Left of a 20 px strip at the right screen edge, ty is subtracted as a relative move;
            // inside the strip only the thumb drag below applies.
            if (Resources.pointer.pointerX < StateManager.screenWidth-20) {
                scrollOffset -= ty;
                clampOffset();
                StateManager.relayout();
            }
        }
        if (dragging) {
            int viewHeight = height;
            int thumbHeight = viewHeight * viewHeight / textHeight;
            if (thumbHeight < 25) {
                thumbHeight = 25;
            }
            // Maps thumb travel onto the scrollable range. Example: view 100, text 400, thumb 25
            // (100*100/400). A 30 px move gives 30*300/75 = 120 px of offset. A thumb that fills
            // the view has no travel, so the offset stays.
            if (thumbHeight < viewHeight)
                scrollOffset = savedOffset + (Resources.pointer.pointerY - Resources.pointer.pressY)
                             * (textHeight - viewHeight) / (viewHeight - thumbHeight);
            clampOffset();
            StateManager.relayout();
        }
    }
    private static int drawTextLine(Graphics g, String s, int min_x, int min_y, int max_x, int max_y, int x, int y){return Resources.drawText(g,s,min_x,min_y,max_x,max_y,x,y);}
    private static int measureText(String s){return Resources.countLines(s);}
    private static int lineHeight(String s){int l = measureText(s);return l * spacingA[Resources.fontIndex] + (l-1) * spacingB[Resources.fontIndex];}

    private static void setStyle(int first, int second) {Resources.setStyle(first, second);}
    private static void setFont(int x) {Resources.setFont(x);}


}
// =============================================================================
