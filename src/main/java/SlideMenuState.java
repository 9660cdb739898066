/*
 * Shows a panel that slides in from the right edge to a centred position. The panel holds a title
 * text and an image, both picked by OptionsState.selectedIndex. Each slide is a track stored at
 * one index across the parallel arrays: track 0 is the panel's x and track 1 is the soft bar's y.
 * setSlideTarget sets a track's start, target and timing, and render draws using the current
 * positions and then advances every track by one frame through stepSlide. onCommand points the
 * tracks off screen, and render leaves the state once the panel has reached x = width.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A slide-in panel that shows text and an image chosen by OptionsState.selectedIndex. On leaving,
 * it either returns to the previous state or runs BannerAnimation.
 */
public final class SlideMenuState extends GameState {

    /**
     * Line height and line gap in pixels, indexed by Resources.fontIndex and read only by
     * textHeight.
     */
    public static byte[] charWidthScale = { 10 };
    public static byte[] charGapScale = { 6 };

    /**
     * Every track array has this length, and stepSlide walks all of them each frame. Tracks that
     * were never set have cur equal to target (both zero), so they are marked arrived and skipped.
     */
    private static final int MAX_SLIDES = 32;
    public int frameCount;
    // positions in fixed point, scaled by 1000
    private int[] fixedX;
    private int[] fixedY;
    public int[] curX;
    public int[] curY;
    public int[] targetX;
    public int[] targetY;
    public int[] deltaX;
    public int[] deltaY;
    /**
     * A track starts moving once frameCount reaches delay. duration divides the track's delta, so
     * it must be nonzero for any track whose start differs from its target.
     */
    public int[] delay;
    public int[] duration;
    public boolean[] arrived;
    public static int stateId = -2;
    private int menuWidth;
    private int menuHeight;

    private String title;

    private boolean backRequested;

    private static int drawText(Graphics g, String s, int x, int y) {
        return Resources.drawText(g, s, x, y);
    }

    private static int measureText(String s) {
        return Resources.countLines(s);
    }

    private static String getText(int id, int maxWidth) {
        String text = Resources.loadString(id, maxWidth);
        return text;
    }

    /**
     * Lines times height plus the gaps between them, e.g. 3 lines with font 0 give 10*3 + 6*2 =
     * 42.
     */
    private static int textHeight(String s) {
        int base = measureText(s);
        return charWidthScale[Resources.fontIndex] * base + charGapScale[Resources.fontIndex] * (base - 1);
    }

    private static void setStyle(int font, int colour) {
        Resources.setStyle(font, colour);
    }

    private static void setFont(int font) {
        Resources.setFont(font);
    }

    private void initArrays() {
        curX = new int[MAX_SLIDES];
        curY = new int[MAX_SLIDES];
        targetX = new int[MAX_SLIDES];
        targetY = new int[MAX_SLIDES];
        deltaX = new int[MAX_SLIDES];
        deltaY = new int[MAX_SLIDES];
        delay = new int[MAX_SLIDES];
        duration = new int[MAX_SLIDES];
        arrived = new boolean[MAX_SLIDES];
        fixedX = new int[MAX_SLIDES];
        fixedY = new int[MAX_SLIDES];
        frameCount = 0;
    }

    /**
     * Restarts the track from start, dropping any fractional progress held in fixedX/fixedY, so a
     * track can be retargeted mid-slide.
     */
    private void setSlideTarget(int id, int startX, int startY, int endX, int endY, int delayFrames, int durationFrames) {
        curX[id] = startX;
        curY[id] = startY;
        targetX[id] = endX;
        targetY[id] = endY;
        delay[id] = delayFrames;
        duration[id] = durationFrames;
        arrived[id] = (curX[id] == targetX[id] && curY[id] == targetY[id]);
        deltaX[id] = endX - startX;
        deltaY[id] = endY - startY;
        fixedX[id] = curX[id] * 1000;
        fixedY[id] = curY[id] * 1000;
    }

    private void stepSlide() {
        for (int i = 0; i < MAX_SLIDES; i++) {
            if (curX[i] == targetX[i] && curY[i] == targetY[i]) {
                arrived[i] = true;
            } else if (delay[i] <= frameCount) {
                // The step is a fraction of the whole delta in thousandths of a pixel, e.g. width
                // 240 gives a delta of 24 - 240 = -216, and -216000 / 8 = -27000, which is 27
                // pixels a frame.
                int stepX = 1000 * deltaX[i] / duration[i];
                int stepY = 1000 * deltaY[i] / duration[i];
                // Rounds the step to a whole pixel, half away from zero: a delta of 10 over 8
                // frames gives 1250, then 1750 / 1000 * 1000 = 1000.
                if (stepX > 0) {
                    stepX = (500 + stepX) / 1000 * 1000;
                }
                if (stepX < 0) {
                    stepX = (stepX - 500) / 1000 * 1000;
                }
                if (stepY > 0) {
                    stepY = (500 + stepY) / 1000 * 1000;
                }
                if (stepY < 0) {
                    stepY = (stepY - 500) / 1000 * 1000;
                }
                // A small delta such as 3 over 8 frames rounds to 0, so the track is forced to
                // move one pixel a frame and still finishes.
                if (stepX == 0 && deltaX[i] > 0) {
                    stepX = 1000;
                }
                if (stepX == 0 && deltaX[i] < 0) {
                    stepX = -1000;
                }
                if (stepY == 0 && deltaY[i] > 0) {
                    stepY = 1000;
                }
                if (stepY == 0 && deltaY[i] < 0) {
                    stepY = -1000;
                }
                // An axis already on its target stays put while the other axis keeps moving.
                if (curX[i] == targetX[i]) {
                    stepX = 0;
                }
                if (curY[i] == targetY[i]) {
                    stepY = 0;
                }
                int prevX = curX[i];
                int prevY = curY[i];
                fixedX[i] += stepX;
                fixedY[i] += stepY;
                curX[i] = fixedX[i] / 1000;
                curY[i] = fixedY[i] / 1000;
                // If either axis steps past its target, both axes snap to the target. A landing
                // exactly on the target is marked arrived on the next call by the first branch.
                if (prevX > targetX[i] && curX[i] < targetX[i] || prevX < targetX[i] && curX[i] > targetX[i]
                        || prevY > targetY[i] && curY[i] < targetY[i] || prevY < targetY[i] && curY[i] > targetY[i]) {
                    curX[i] = targetX[i];
                    curY[i] = targetY[i];
                    arrived[i] = true;
                }
            }
        }
        // Counts every call, including frames spent waiting on a delay. Only initArrays resets it.
        frameCount++;
    }

    public void enter(int fromId) {
        initArrays();
        // E.g. width 240 gives a 192-pixel panel whose title wraps at 162. The gap is 32 pixels at
        // height 320 and scales with the height.
        menuWidth = width * 4 / 5;
        title = getText(OptionsState.selectedIndex == 0 ? 18 : 17, menuWidth - 30);
        setFont(0);
        int verticalGap = 16 * 2 * height / 320;
        int iconHeight = Resources.images[16].getHeight();
        menuHeight = textHeight(title) + verticalGap + iconHeight
                + 30;
        // The panel moves from x = width to the centre over 8 frames. The bar's start equals its
        // target, so its track begins already arrived.
        setSlideTarget(0, width, 0, (width - menuWidth) / 2, 0, 0, 8);
        setSlideTarget(1, 0, height - StateManager.softBarHeight, 0,
                height - StateManager.softBarHeight, 0, 8);
    }

    public void render(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(originX, originY, width, height);
        int bgW = Resources.images[1].getWidth();
        int bgH = Resources.images[1].getHeight();

        g.drawImage(Resources.images[1], (width - bgW) / 2, (height - bgH) / 2, 0);
        StateManager.drawSoftBar(g, curY[1]);

        int mode = 13;
        setStyle(0, mode);

        int panelX = curX[0];
        // Only x is animated. The panel is centred vertically in the space above the soft bar.
        int panelY = (height - StateManager.softBarHeight - menuHeight) / 2;
        drawPanel(g, panelX, panelY, menuWidth, menuHeight);
        int textX = panelX + menuWidth / 2;
        int textY = panelY + 15;
        drawText(g, title, textX, textY);
        int labelY = textY + textHeight(title);
        int itemsGap = 16 * 2 * height / 320;
        int buttonY = labelY + itemsGap;
        // Matches the title choice in enter: index 0 pairs text 18 with image 16, any other index
        // pairs text 17 with image 5.
        int buttonIndex = (OptionsState.selectedIndex == 0) ? 16 : 5;
        int imgW = Resources.images[buttonIndex].getWidth();
        // drawPanel leaves the clip narrowed to the panel, so it is widened again before the image
        // is drawn.
        g.setClip(0, 0, width, height);
        g.drawImage(Resources.images[buttonIndex], textX - imgW / 2, buttonY, 0);
        // Stepping after drawing means this frame shows the old positions, while the exit check
        // below sees the new ones.
        stepSlide();
        StateManager.relayout();
        // The panel sitting at width means it finished sliding out, not in, because the
        // slide-in target is the centred position.
        if (arrived[0] && curX[0] == width) {
            if (backRequested) {
                StateManager.goBack();
                return;
            }
            // Commands 5 and 7 also slide the bar off; the banner runs only after both the panel
            // and the bar have finished.
            if (arrived[1]) {
                BannerAnimation.runSequence();
            }
        }
    }

    /**
     * The clip crops the corner image to the panel bounds. The 2-pixel black strip along the
     * bottom edge is drawn last, over the image.
     */
    private static void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(1315865);
        g.fillRect(x, y, w, h);
        g.setColor(5329245);
        g.fillRect(x, y, w, 1);
        g.drawImage(Resources.images[14], x, y, 0);
        g.setColor(0);
        g.fillRect(x, y + h - 2, w, 2);
    }

    public void onCommand(int cmd) {
        switch (cmd) {
        case 5:
        case 7:
            backRequested = false;
            // Both slides start from the current positions, so a command given mid-slide reverses
            // smoothly. Sliding the bar to height moves it off screen.
            setSlideTarget(0, curX[0], 0, width, 0, 0, 8);
            setSlideTarget(1, 0, curY[1], 0, height, 0, 8);
            return;

        case 6:
            // Only the panel slides out here, and render calls goBack as soon as it reaches width,
            // without waiting on the bar.
            backRequested = true;
            setSlideTarget(0, curX[0], 0, width, 0, 0, 8);
            return;
        }
    }

    public void onLoad() {
        // goBack and history returns use stateId as an index into StateManager.states, so it must
        // equal this state's slot there. It stays -2 until onLoad runs.
        stateId = StateManager.stateCount;
        barLeft = 6;
        barRight = 8;
    }

    /**
     * Switches StateManager to this state through the shared static stateId.
     */
    public static void goBack() {
        StateManager.changeState(stateId);
    }

    public String toString() {
        return "" + getClass().getName() + " (id = " + stateId + ")";
    }

    /**
     * stateId is static, so every instance reports the same id.
     */
    public int getId() {
        return stateId;
    }

    public void onHide() {
    }

    public void onDestroy() {
        collectGarbage();
    }

    private static void collectGarbage() {
        System.gc();
    }

}
