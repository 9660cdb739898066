/*
 * Shows a text panel. On entry two side images slide off the screen edges, the soft bar rises from
 * the bottom, and a panel slides in from the right holding a random text under a heading chosen by
 * OptionsState.selectedIndex. Movement uses the same fixed-point slot animation as LoadingScreen
 * in its own arrays, stepped once per render. Keys and pointer events go to a ScrollText, and keys
 * 5 and 7 slide the panel out; render calls OptionsState.navigate once the panel reaches the right
 * edge. A 16-entry history keeps recent texts from repeating.
 */
import javax.microedition.lcdui.Graphics;

// =============================================================================
//  MenuScreen
// =============================================================================
public final class MenuScreen extends GameState {

    static {
        // The field below has no initializer, so -2 stays until onLoad().
        screenId = -2;
    }

    /**
     * Set by onLoad to StateManager.stateCount; goBack switches to it.
     */
    public static int screenId;
    
    // --- Animation object arrays ---
    public int[] posX;
    /**
     * Slots in use: 0 left side image x, 1 right side image x, 2 soft bar y, 3 panel. The other 28
     * stay at 0,0 and count as arrived.
     */
    public int[] posY;
    public int[] targetX;
    public int[] targetY;
    public int[] deltaX;
    public int[] deltaY;
    public int[] delay;
    public int[] duration;
    public boolean[] arrived;
    /**
     * Frames since enter; delay entries are compared with it as absolute frame numbers.
     */
    public int tick;
    
    // --- Scaled coordinates ---
    private int[] scaledX;
    /**
     * Positions times 1000 in fixed point, advanced in whole-pixel steps.
     */
    private int[] scaledY;
    
    /**
     * Set to 0 in enter, so the side images start flush with the screen edges.
     */
    private int offsetX;
    /**
     * Example on a 240x320 screen: panelWidth 192, panelHeight 212, and the panel comes to rest at
     * x (240-192)/2 = 24.
     */
    private int panelWidth, panelHeight;
    /**
     * Stays null until the first enter.
     */
    private int[] recentItems;
    /**
     * Next history slot to overwrite, kept in 0..15.
     */
    private int historyIndex = 0;
    private String menuText;
    /**
     * Rebuilt on every enter with the newly chosen text.
     */
    private ScrollText scrollText;

    /**
     * Single-entry tables indexed by Resources.fontIndex, so only index 0 exists; layoutWidth
     * counts 8 px per line and 4 px per gap between lines.
     */
    public static byte[] spacingA = { 8 }, spacingB = { 4 };
    
    
    private static int stringWidth(String s){return Resources.maxLineWidth(s);}
    private static int measureText(String s){return Resources.countLines(s);}
    private static String wrapText(String s, int i) {
        return Resources.wrapText(s, i);
    }
    /**
     * Returns lines*8 + (lines-1)*4; for example, 3 lines give 24 + 8 = 32.
     */
    private static int layoutWidth(String s){int l = measureText(s);return l * spacingA[Resources.fontIndex] + (l-1) * spacingB[Resources.fontIndex];}

    private static void setStyle(int first, int second) {Resources.setStyle(first, second);}
    private static void setFont(int x) {Resources.setFont(x);}
    

    // --- Arrays sized to max 32 ---
    private void initArrays() {
        // stepAnimations loops over exactly 32 slots, so this size must match.
        int size = 32; // static max size
        posX = new int[size];
        posY = new int[size];
        targetX = new int[size];
        targetY = new int[size];
        deltaX = new int[size];
        deltaY = new int[size];
        delay = new int[size];
        duration = new int[size];
        arrived = new boolean[size];
        scaledX = new int[size];
        scaledY = new int[size];
        tick = 0;
    }
    
    // --- Set animation by index ---
    private void setAnimation(int index, int startX, int startY, int endX, int endY, int timeDelay, int duration) {
        // timeDelay is compared with tick as an absolute frame; duration must be non-zero unless
        // start equals end, because stepAnimations divides by it.
        posX[index] = startX;
        posY[index] = startY;
        targetX[index] = endX;
        targetY[index] = endY;
        delay[index] = timeDelay;
        this.duration[index] = duration;
        arrived[index] = posX[index] == targetX[index] && posY[index] == targetY[index];
        deltaX[index] = this.targetX[index] - this.posX[index];
        deltaY[index] = this.targetY[index] - this.posY[index];
        scaledX[index] = posX[index] * 1000;
        scaledY[index] = posY[index] * 1000;
    }
    
    // --- Step animations each frame ---
    private void stepAnimations() {
        for (int index = 0; index < 32; index++) {
            if (posX[index] == targetX[index] && posY[index] == targetY[index]) {
                arrived[index] = true;
                continue;
            }
            if (delay[index] > tick) continue;
            
            // Panel entry on a 240 px screen: x delta -216 over 8 gives -27000 per frame and lands
            // exactly on 24 after 8 frames. y delta 10 gives 1250, rounded to 1000, so y moves one
            // pixel per frame for 10 frames.
            int stepX = (1000 * deltaX[index]) / duration[index];
            int stepY = (1000 * deltaY[index]) / duration[index];
            
            // Rounds half away from zero to whole pixels, since Java division truncates toward
            // zero.
            if (stepX > 0) stepX = ((stepX + 500) / 1000) * 1000;
            if (stepX < 0) stepX = ((stepX - 500) / 1000) * 1000;
            if (stepY > 0) stepY = ((stepY + 500) / 1000) * 1000;
            if (stepY < 0) stepY = ((stepY - 500) / 1000) * 1000;
            
            // A move of under half a pixel per frame still advances one pixel per frame.
            if (stepX == 0 && deltaX[index] > 0) stepX = 1000;
            if (stepX == 0 && deltaX[index] < 0) stepX = -1000;
            if (stepY == 0 && deltaY[index] > 0) stepY = 1000;
            if (stepY == 0 && deltaY[index] < 0) stepY = -1000;
            
            // An axis already on target stays still while the other finishes.
            if (posX[index] == targetX[index]) stepX = 0;
            if (posY[index] == targetY[index]) stepY = 0;
            
            int oldX = posX[index];
            int oldY = posY[index];
            
            scaledX[index] += stepX;
            scaledY[index] += stepY;
            
            posX[index] = scaledX[index] / 1000;
            posY[index] = scaledY[index] / 1000;
            
            // If either axis passed its target, both snap to it and the slot is done.
            if ((oldX > targetX[index] && posX[index] < targetX[index]) ||
                (oldX < targetX[index] && posX[index] > targetX[index]) ||
                (oldY > targetY[index] && posY[index] < targetY[index]) ||
                (oldY < targetY[index] && posY[index] > targetY[index])) {
                posX[index] = targetX[index];
                posY[index] = targetY[index];
                arrived[index] = true;
            }
        }
        // One tick per rendered frame.
        tick++;
    }

    public final void onLoad() {
        screenId = StateManager.stateCount;
        barLeft = 13;
        // barLeft 13 and barRight 7; key 7 also starts the exit slide in onCommand.
        super.barRight = 7;
    }

    public final void enter(int fromId) {
        // init here the arrays
        initArrays();
 
        offsetX = 0;
        panelWidth  = (width * 4) / 5 ;
        panelHeight = (height * 212 ) / 320;
        
        
        int wi=26;
        int d=Resources.images[wi].getWidth();
        
        // Slots 0 and 1 use tick, which initArrays just reset to 0, so they start at once. d is
        // the width of image 26 and is used for both side images.
        setAnimation(0, offsetX, 0, -d, 0, tick, 10); // to left
        setAnimation(1, width - offsetX-d, 0, width, 0, tick, 10); //to right
        setAnimation(2, 0, height, 0, height-StateManager.softBarHeight, 0, 8); //Action-Bar from bottom
        // The panel waits until tick 10, then slides from x = width to its centred x while y goes
        // from 0 to 10; render shows the banner only while this y is at most 10.
        setAnimation(3, width, 0, (width-panelWidth)/2, 10, 10, 8); //Panel from right


        int[] rItems = recentItems;
        // A ring buffer of the last 16 shown text ids, kept across enter calls. Its initial
        // zeros never match an id in 21..103.
        if (rItems == null) rItems = recentItems = new int[16];

        int category;
        int item;
        // Font 0 is selected before the text is wrapped and measured.
        setFont(0);
        // category selection
            category = OptionsState.selectedIndex;
        // The heading for the category, followed by the U+00A7 character, then the chosen item
        // text.
        menuText=Resources.texts[19+category]+"\u00a7";
        // add items
        if (category == 0) {
            int minItem = 21;
            int maxItem = 63;
            do {
                item = GameCanvas.randomInRange(minItem, maxItem);
            } while (containsRecent(item));
            menuText=menuText+Resources.texts[item];
        } else {
            int minItem = 64;
            int maxItem = 103;
            do {
                item = GameCanvas.randomInRange(minItem, maxItem);
            } while (containsRecent(item));
            menuText=menuText+Resources.texts[item];
        }
        // Records the id and advances the ring index, overwriting the oldest entry after 16.
        rItems[historyIndex] = item;
        historyIndex = (historyIndex + 1) % 16;
        // scrollbar thickness
        wi=18;
        int scrollbarWidth=Resources.images[wi].getWidth();
        // The wrap width leaves 7 px padding on each side, the scrollbar width and one more pixel;
        // panel 192 with a 6 px scrollbar gives 192-14-6-1 = 171.
        menuText=wrapText(menuText, panelWidth - 14 - scrollbarWidth - 1);
        stringWidth(menuText);
        wi=16;
        int heightHelpButton=Resources.images[wi].getHeight();
        // The box height leaves 21 px of padding and room for the help button; panel 212 with a 20
        // px button gives 171.
        scrollText=new ScrollText(menuText,panelWidth-14,panelHeight-21-heightHelpButton);
        }

    
    public final void update() {
    }


    public static void goBack() {
        StateManager.changeState(screenId);
    }

    /**
     * Scans all 16 entries, including zeros not yet overwritten.
     */
    private boolean containsRecent(int id) {
        for (int i = 0; i < 16; i++)
            if (recentItems[i] == id) return true;
        return false;
    }

    public final void dispose() {
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(super.originX, originY, width, height);

        int wi=1;
        int logoW = Resources.images[wi].getWidth();
        int logoH = Resources.images[wi].getHeight();
        int logoX = (width - logoW) / 2;
        int logoY = (height - logoH) / 2;
        g.drawImage(Resources.images[1], logoX, logoY, 0);

        // During the exit slide y moves from 10 to 20, so the banner disappears on its first step.
        if (posY[3] <= 10) BannerAnimation.instance.render(g);
        
        // side images
        wi=26;
        int sideWidth = Resources.images[wi].getWidth();
        int sideHeight = Resources.images[wi].getHeight();
        // Tiles images 25 and 26 down the full height at the animated x of slots 0 and 1, stepping
        // by image 26's height.
        for (int y = 0; y < height; y += sideHeight) {
            g.drawImage(Resources.images[wi - 1], posX[0], y, 0);
            g.drawImage(Resources.images[wi], posX[1], y, 0);
        }

        // PANEL
        int panelX = posX[3];
        // The panel's y ignores posY[3]; it is centred in the area above the soft bar.
        int panelY = (height - StateManager.softBarHeight  - panelHeight) / 2;
        drawPanel(g, panelX, panelY, panelWidth, panelHeight);

        // TEXT
        setStyle(0, 11);
        // Offset of the panel centre from the screen centre: at x 24 with a 192 px panel on a 240
        // px screen it is 24+96-120 = 0, which centres the button within the panel.
        int menuX = posX[3] + panelWidth / 2 - width / 2;
        layoutWidth(menuText);
        int boxY = panelY + 7;
        scrollText.draw(g, panelX+7, boxY);

        // button
        wi=16;
        int heightHelpButton=Resources.images[wi].getHeight();
        int widthHelpButton=Resources.images[wi].getWidth();
        int buttonX = menuX + (width - widthHelpButton) / 2;
        int buttonY = panelY + panelHeight - heightHelpButton - 7;
        // drawPanel and the text box leave a narrower clip, so the full screen is restored before
        // the button is drawn.
        g.setClip(0, 0, width, height);
        g.drawImage(Resources.images[wi], buttonX, buttonY, 0);

        // leave once the panel has moved out to the right
        if (arrived[3]) if (posX[3]==width) {
                // Entry ends at the centred x rather than at width, so only the exit slide set in
                // onCommand reaches this.
                OptionsState.navigate();
        }
        // The soft bar is drawn at the animated y of slot 2.
        StateManager.drawSoftBar(g, posY[2]);

        // Steps after drawing, so each frame shows the positions from the previous step.
        stepAnimations();
        
        StateManager.relayout();
    }

    private static void drawPanel(Graphics g, int x, int y, int w, int h) {
        // Leaves the clip set to the panel rectangle, which also cuts image 12 at the top-left to
        // the panel.
        g.setClip(x, y, w, h);
        g.setColor(0x141419);
        g.fillRect(x, y, w, h);

        g.setColor(0x51515D);
        g.fillRect(x, y, w, 1);

        g.drawImage(Resources.images[12], x, y, 0);

        g.setColor(0);
        g.fillRect(x, y + h - 2, w, 2);
    }
    
    public final void onPointer(int i, int y) {
        // The second pointer argument goes straight to dragTo.
        scrollText.dragTo(y);
    }    

    public final void handlePointerPress() {
        scrollText.beginDrag();
    }    

    public final void onCommand(int key) {
        // Every key reaches the text box first; it reacts only to 1 and 2.
        scrollText.scroll(key);
        switch (key) {
            case 5:
            case 7:
                // Keys 5 and 7 slide the panel out to the right with no delay; paint then calls
                // OptionsState.navigate() once it arrives.
                setAnimation(3, posX[3], 10, width, 20,0, 8); //Panel to right
                break;
            // Key 6 leaves the application and skips the rest of the handling.
            case 6:
                GameCanvas.exitApp();
                return;
        }
    }

    public final int getId() {
        return screenId;
    }

    public final String toString() {
        return "" + getClass().getName() + " (id = " + screenId + ")";
    }
}
// =============================================================================
