/*
 * Shows a loading screen while a background thread started by enter loads images, fonts and
 * language texts, counting each step in frameCounter and requesting a repaint. The thread then
 * pads the wait to a minimum count and sets up a slide for animation slot 2. It waits for render,
 * which calls stepAnimation on every paint, to mark that slot arrived, then frees the logo and
 * navigates on. The slot arrays are written by the loading thread and read by render. initArrays,
 * setTarget and stepAnimation are synchronized on the instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen shown while resources load.
 * Loads the images and the language texts ("/t_" + the "Languages" app property,
 * "en" by default) on a background thread, then slides the logo out.
 */
public final class SplashScreen extends GameState implements Runnable {

    /**
     * Counts stepAnimation calls since initArrays. A slot starts moving once this reaches its
     * durations entry.
     */
    public int frame;             // animation frame counter

    /**
     * Position times 1000. Each step adds a multiple of 1000, so posX is always a whole pixel.
     */
    private int[] fixedX;
    private int[] fixedY;
    /**
     * Null until initArrays runs. render uses this to choose between the centred logo and the
     * animated one.
     */
    public int[] posX;
    public int[] posY;
    public int[] targetX;
    public int[] targetY;
    public int[] deltaX;
    public int[] deltaY;
    public int[] durations;
    public int[] steps;
    public boolean[] arrived;

    /**
     * Stays -2 until onLoad stores the state count.
     */
    public static int screenId = -2;
    /**
     * Loading progress count. run pads it to at least minFrames - 1 before the slide starts.
     */
    private int frameCounter;
    private int minFrames = 40;   // minimum loading frame count

    static {
        (new byte[1])[0] = 10;
        (new byte[1])[0] = -2;
        (new byte[1])[0] = 6;
        String[] imageFiles = { "/0.png", "/1.png", "/2.png", "/3.png", "/4.png", "/5.png", "/6.png", "/7.png", "/8.png",
                "/9.png", "/10.png", "/11.png", "/12.png", "/13.png", "/14.png", "/15.png", "/16.png", "/17.png",
                "/18.png", "/19.png", "/20.png", "/21.png", "/22.png", "/23.png", "/24.png", "/25.png", "/26.png",
                "/27.png", "/28.png" };
    }

    private synchronized void initArrays() {
        posX      = new int[32];
        posY      = new int[32];
        targetX   = new int[32];
        targetY   = new int[32];
        deltaX    = new int[32];
        deltaY    = new int[32];
        durations = new int[32];
        steps     = new int[32];
        arrived   = new boolean[32];
        fixedX    = new int[32];
        fixedY    = new int[32];
        frame = 0;
    }

    /**
     * deltaX and deltaY are fixed here, so every step of this move uses the same per-frame size.
     */
    private synchronized void setTarget(int idx, int x, int y, int tx, int ty, int duration, int step) {
        posX[idx]      = x;
        posY[idx]      = y;
        targetX[idx]   = tx;
        targetY[idx]   = ty;
        durations[idx] = duration;
        steps[idx]     = step;
        arrived[idx]   = (posX[idx] == targetX[idx] && posY[idx] == targetY[idx]);
        deltaX[idx]    = tx - x;
        deltaY[idx]    = ty - y;
        fixedX[idx]    = posX[idx] * 1000;
        fixedY[idx]    = posY[idx] * 1000;
    }

    private synchronized void stepAnimation() {
        for (int i = 0; i < 32; i++) {
            if (posX[i] == targetX[i] && posY[i] == targetY[i]) {
                arrived[i] = true;
            } else if (durations[i] <= frame) {
                // The per-frame step is delta / steps, rounded to whole pixels and at least 1
                // pixel. With width 240 and logo width 100, 70 to 240 over 8 steps gives
                // 21250, which rounds to 21 pixels.
                int dx = 1000 * deltaX[i] / steps[i];
                int dy = 1000 * deltaY[i] / steps[i];
                if (dx > 0) dx = ((dx + 500) / 1000) * 1000;
                if (dx < 0) dx = ((dx - 500) / 1000) * 1000;
                if (dy > 0) dy = ((dy + 500) / 1000) * 1000;
                if (dy < 0) dy = ((dy - 500) / 1000) * 1000;
                if (dx == 0 && deltaX[i] > 0) dx =  1000;
                if (dx == 0 && deltaX[i] < 0) dx = -1000;
                if (dy == 0 && deltaY[i] > 0) dy =  1000;
                if (dy == 0 && deltaY[i] < 0) dy = -1000;
                // An axis already on its target stops moving, while the other axis keeps going.
                if (posX[i] == targetX[i]) dx = 0;
                if (posY[i] == targetY[i]) dy = 0;
                int ox = posX[i];
                int oy = posY[i];
                fixedX[i] += dx;
                fixedY[i] += dy;
                posX[i] = fixedX[i] / 1000;
                posY[i] = fixedY[i] / 1000;
                // On overshoot on either axis, both coordinates snap to the target. For example,
                // 70 to 240 in 21-pixel steps reaches 238 after 8 steps. The ninth step gives 259,
                // which is snapped to 240 and marks the slot arrived.
                if ((ox > targetX[i] && posX[i] < targetX[i]) ||
                    (ox < targetX[i] && posX[i] > targetX[i]) ||
                    (oy > targetY[i] && posY[i] < targetY[i]) ||
                    (oy < targetY[i] && posY[i] > targetY[i])) {
                    posX[i] = targetX[i];
                    posY[i] = targetY[i];
                    arrived[i] = true;
                }
            }
        }
        frame++;
    }

    /**
     * Stores the state count as this screen's id for getId. It also sets both bars to -1.
     */
    public final void onLoad() {
        screenId = StateManager.stateCount;
        super.barLeft = -1;
        super.barRight = -1;
    }

    public final void run() {
        // Allocates the image array, sized to imagePaths, only if nothing has created it yet.
        if (Resources.images == null) {
            int imgCount = Resources.imagePaths.length;
            if (Resources.images == null) {
                Resources.images = new Image[imgCount];
            }
        }

        frameCounter++;
        // The logo and background are loaded first because render draws nothing beyond the black
        // fill until both exist.
        Resources.loadImage(15);             // load logo image
        frameCounter++;
        Resources.loadImage(1);              // load background image
        frameCounter++;
        GameCanvas.instance.repaint();

        for (int i = 0; i < 3; i++) {
            Resources.loadFont(i);
            frameCounter++;
            GameCanvas.instance.repaint();
        }

        // If the Languages property is absent, "en" is used, so texts come from "/t_en".
        String lang = MainMIDlet.midlet.getAppProperty("Languages");
        if (lang == null) lang = "en";
        Resources.language = lang;
        Resources.loadTexts(new StringBuffer().append("/t_").append(Resources.language).toString());
        frameCounter++;
        GameCanvas.instance.repaint();

        Resources.loadTextIndex(new StringBuffer().append("/t_").append(Resources.language).toString());
        frameCounter++;
        GameCanvas.instance.repaint();

        // Calls loadImage for every path index. Each call is followed by a 30 ms sleep and a
        // repaint so progress stays visible.
        for (int i = 0; i < Resources.imagePaths.length; i++) {
            Resources.loadImage(i);
            frameCounter++;
            GameCanvas.sleep(30L);
            GameCanvas.instance.repaint();
        }

        frameCounter++;
        // Pads short loads. If frameCounter is 20 here, the loop runs 19 times, adding about 570
        // ms.
        while (frameCounter < minFrames - 1) {
            frameCounter++;
            GameCanvas.instance.repaint();
            GameCanvas.sleep(30L);
        }

        initArrays();
        int logoW = Resources.images[15].getWidth();
        // Slot 2 slides from centred to width, fully off the right edge, with no delay, in
        // 8-step increments.
        setTarget(2, (width - logoW) / 2, 0, width, 0, 0, 8);

        // Only stepAnimation sets arrived[2], and render calls it. This loop therefore ends only
        // after enough paints.
        while (!arrived[2]) {
            GameCanvas.sleep(30L);
        }

        // Freeing the logo makes render stop after the black fill, since images[15] is then null.
        releaseImages();
        OptionsState.navigate();
    }

    /**
     * The argument is unused. Each call starts another loading thread.
     */
    public final void enter(int v) {
        Thread t = new Thread(this);
        t.start();
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(super.originX, originY, width, height);

        // The screen is filled black before these checks, so it stays black until the logo and
        // background are loaded.
        if (Resources.images == null) return;
        if (Resources.images[15] == null || Resources.images[1] == null) return;

        int bgW = Resources.images[1].getWidth();
        int bgH = Resources.images[1].getHeight();
        g.drawImage(Resources.images[1], (width - bgW) / 2, (height - bgH) / 2, 0);

        int imgW = Resources.images[15].getWidth();
        int imgH = Resources.images[15].getHeight();
        int x = (width - imgW) / 2;
        if (posX != null) x = posX[2];
        int y = (height - imgH) / 2;
        // A logo taller than the screen is pinned to the top instead of being centred.
        if (imgH > height) y = 0;
        g.drawImage(Resources.images[15], x, y, 0);

        if (posX != null) {
            // The animation advances once per paint, so its speed follows the repaint rate.
            stepAnimation();
        }
    }

    private static void releaseImages() {
        Resources.images[15] = null;
        System.gc();
    }

    public final int getId() { return screenId; }

    public final String toString() {
        return new StringBuffer()
            .append("")
            .append(getClass().getName())
            .append(" (id = ").append(screenId).append(")")
            .toString();
    }
}
