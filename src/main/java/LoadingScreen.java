/*
 * Loads images, fonts and language texts into Resources on a worker thread while a black screen
 * shows images 1 and 13, then slides image 13 off to the right and calls OptionsState.navigate.
 * enter starts run on its own thread. run fills Resources, pads progress up to loadingFrames, sets
 * animation slot 2 and then polls until that slot arrives. render draws both images and calls
 * stepAnimations once the arrays exist, so the slide only advances while frames are being painted.
 * The animation arrays are shared between run's thread and render.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends GameState implements Runnable {

    static {
        // The field declaration below has no initializer, so -2 stands until onLoad() stores the
        // current id.
        screenId = -2;
    }

    /**
     * Set by onLoad to StateManager.stateCount as it stands at that call, and returned by getId.
     */
    public static int screenId;

    /**
     * Counts finished loading steps in run; the padding loop at the end raises it to loadingFrames
     * - 1.
     */
    private int progress;
    /**
     * With 40, the padding loop in run stops once progress reaches 39.
     */
    private int loadingFrames = 40;
    /**
     * Frame counter, reset by initArrays and raised once per stepAnimations call; a slot whose
     * startTick is above it does not move yet.
     */
    public int tick;
    
    // --- Animation object arrays ---
    public int[] posX;
    /**
     * These parallel arrays are indexed by slot 0..31. run uses only slot 2, whose posX render
     * reads as the x of image 13. Unset slots keep position and target 0, so stepAnimations marks
     * them arrived at once.
     */
    public int[] posY;
    public int[] targetX;
    public int[] targetY;
    public int[] deltaX;
    public int[] deltaY;
    public int[] startTick;
    public int[] duration;
    public boolean[] arrived;
    
    // --- Scaled coordinates ---
    private int[] scaledX;
    /**
     * Positions times 1000 in fixed point; stepAnimations adds steps here and divides by 1000 to
     * get posX and posY.
     */
    private int[] scaledY;
    
    // --- Arrays sized to max 32 ---
    private synchronized void initArrays() {
        // stepAnimations loops over exactly 32 slots, so this size must match and slot indexes run
        // 0..31; being synchronized, this cannot interleave with a step.
        int size = 32; // static max size
        posX = new int[size];
        posY = new int[size];
        targetX = new int[size];
        targetY = new int[size];
        deltaX = new int[size];
        deltaY = new int[size];
        startTick = new int[size];
        duration = new int[size];
        arrived = new boolean[size];
        scaledX = new int[size];
        scaledY = new int[size];
        tick = 0;
    }
    
    // --- Set animation by index ---
    private synchronized void setAnimation(int index, int startX, int startY, int endX, int endY, int delay, int duration) {
        // startTick is compared with tick, so delay is an absolute frame number. duration must be
        // non-zero unless start equals end, since stepAnimations divides by it.
        posX[index] = startX;
        posY[index] = startY;
        targetX[index] = endX;
        targetY[index] = endY;
        startTick[index] = delay;
        this.duration[index] = duration;
        // A slot that starts on its target counts as arrived at once.
        arrived[index] = posX[index] == targetX[index] && posY[index] == targetY[index];
        deltaX[index] = this.targetX[index] - this.posX[index];
        deltaY[index] = this.targetY[index] - this.posY[index];
        scaledX[index] = posX[index] * 1000;
        scaledY[index] = posY[index] * 1000;
    }
    
    // --- Step animations each frame ---
    private synchronized void stepAnimations() {
        for (int index = 0; index < 32; index++) {
            if (posX[index] == targetX[index] && posY[index] == targetY[index]) {
                arrived[index] = true;
                continue;
            }
            // Slots wait until tick reaches their start frame.
            if (startTick[index] > tick) continue;
            
            // Example from run on a 240 px screen with a 100 px image: x goes 70 to 240 over 8, so
            // 1000*170/8 = 21250, rounded to 21000, which is 21 px per frame. After 8 frames x is
            // 238; the ninth step would reach 259, so it snaps to 240 and arrives.
            int stepX = (1000 * deltaX[index]) / duration[index];
            int stepY = (1000 * deltaY[index]) / duration[index];
            
            // Rounds half away from zero to a whole pixel, since Java division truncates toward
            // zero; the scaled value therefore stays a multiple of 1000.
            if (stepX > 0) stepX = ((stepX + 500) / 1000) * 1000;
            if (stepX < 0) stepX = ((stepX - 500) / 1000) * 1000;
            if (stepY > 0) stepY = ((stepY + 500) / 1000) * 1000;
            if (stepY < 0) stepY = ((stepY - 500) / 1000) * 1000;
            
            // A move of under half a pixel per frame still advances one pixel per frame instead of
            // stalling.
            if (stepX == 0 && deltaX[index] > 0) stepX = 1000;
            if (stepX == 0 && deltaX[index] < 0) stepX = -1000;
            if (stepY == 0 && deltaY[index] > 0) stepY = 1000;
            if (stepY == 0 && deltaY[index] < 0) stepY = -1000;
            
            // An axis already on its target stays put while the other axis finishes.
            if (posX[index] == targetX[index]) stepX = 0;
            if (posY[index] == targetY[index]) stepY = 0;
            
            int oldX = posX[index];
            int oldY = posY[index];
            
            scaledX[index] += stepX;
            scaledY[index] += stepY;
            
            posX[index] = scaledX[index] / 1000;
            posY[index] = scaledY[index] / 1000;
            
            // If either axis passed its target this frame, both axes snap to the target and the
            // slot is done.
            if ((oldX > targetX[index] && posX[index] < targetX[index]) ||
                (oldX < targetX[index] && posX[index] > targetX[index]) ||
                (oldY > targetY[index] && posY[index] < targetY[index]) ||
                (oldY < targetY[index] && posY[index] > targetY[index])) {
                posX[index] = targetX[index];
                posY[index] = targetY[index];
                arrived[index] = true;
            }
        }
        // Advances once per call, which means once per rendered frame.
        tick++;
    }

    public final void onLoad() {
        screenId = StateManager.stateCount;
        barLeft = -1;
        super.barRight = -1;
    }

    public final void enter(int i) {
        // Loading runs on its own thread, so enter returns at once while run sleeps and blocks.
        final Thread t = new Thread(this);
        t.start();
    }

    public final void run() {
        // Image slots are allocated once, one per path; loadImage fills them by index.
        if (Resources.images == null) {
            int length = Resources.imagePaths.length;
            if (Resources.images == null) Resources.images = new Image[length];
        }

        progress++;
        // Images 13 and 1 come first because render returns early until both are present.
        Resources.loadImage(13);
        progress++;
        Resources.loadImage(1);
        progress++;
        GameCanvas.instance.repaint();

        for (int i = 0; i < 3; i++) {
            Resources.loadFont(i);
            progress++;
            GameCanvas.instance.repaint();
        }

        // Reads the Languages application property, using "en" when it is absent; the whole value
        // goes into the text path, e.g. /t_en.
        String s = MainMIDlet.midlet.getAppProperty("Languages");
        if (s == null)
            s = "en";
        Resources.language = s;
        
        Resources.loadTexts("/t_" + Resources.language);
        progress++;
        GameCanvas.instance.repaint();

        String ss = "/t_" + Resources.language;
        Resources.loadTextIndex(ss);
        progress++;
        GameCanvas.instance.repaint();

        // Loads every index from 0 to length-1, which includes 13 and 1 again, with a repaint and
        // a 30 ms pause after each.
        for (int i = 0; i < Resources.imagePaths.length; i++) {
            Resources.loadImage(i);
            progress++;
            GameCanvas.sleep(30L);
            GameCanvas.instance.repaint();
        }

        // Here progress is 9 plus the number of image paths. With 10 paths it is 19, so the loop
        // below adds 20 repaints 30 ms apart; with 30 or more paths the loop does not run.
        progress++;
        // keep the loading screen up for the remaining frames
        while (progress < loadingFrames - 1) {
            progress++;
            GameCanvas.instance.repaint();
            GameCanvas.sleep(30L);
        }
        
        // The arrays only exist from here on, so before this render keeps image 13 centred and
        // steps nothing.
        initArrays();
        
        int wi = 13;
        int screenWidth = width;
        int imgWidth = Resources.images[wi].getWidth();
        
        // Slot 2 moves image 13 from its centred x to the right screen edge with duration 8,
        // starting at once since tick was just reset to 0.
        setAnimation(2, (0+screenWidth - imgWidth) / 2, 0, screenWidth, 0, 0, 8 );

        // arrived[2] is set only by stepAnimations, which render calls, so this loop ends only
        // while frames keep being painted.
        while (true){
            if (arrived[2]) break;
            GameCanvas.sleep(30L);
        }
        // Once slot 13 is null, render stops at its null check and paints only black.
        releaseImage();
        OptionsState.navigate();
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(super.originX, originY, width, height);
        
        // Until run has allocated the array and loaded images 13 and 1, only the black background
        // is drawn.
        if (Resources.images == null) return;
        if (Resources.images[13] == null || Resources.images[1] == null) return;
        
        // center logo

        int wi = 1;
        int logoW = Resources.images[wi].getWidth();
        int logoH = Resources.images[wi].getHeight();
        int logoX = (width - logoW) / 2;
        int logoY = (height - logoH) / 2;
        g.drawImage(Resources.images[wi], logoX, logoY, 0);

        wi = 13;
        
        int screenWidth = width;
        logoW = Resources.images[wi].getWidth();
        logoH = Resources.images[wi].getHeight();
        logoX = (screenWidth - logoW) / 2;
        if (posX!=null) {
            logoX=posX[2];
        }
        logoY = (height - logoH) / 2;
        // An image taller than the screen is pinned to the top instead of getting a negative y.
        if (logoH>height) logoY = 0;
        g.drawImage(Resources.images[wi], logoX, logoY, 0);
        
        // animate only once the arrays exist
        if (posX!=null) stepAnimations();
    }

    /**
     * Clears the image reference in slot 13 and requests a collection; render tests this slot and
     * stops drawing.
     */
    private static void releaseImage() {
        Resources.images[13] = null;
        System.gc(); // ask JVM to reclaim memory
    }

    public final int getId() {
        return screenId;
    }

    public final String toString() {
        return "" + getClass().getName() + " (id = " + screenId + ")";
    }
}
