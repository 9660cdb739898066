/*
 * Shows a message panel chosen by OptionsState.selectedIndex, with a matching image below the
 * text, sliding in from the right above a soft bar that stays in place. Unlike OptionsState, enter
 * does all layout and resets the tweens itself, so every entry, forward or back, starts fresh.
 * render draws from tween slot 0 (panel x) and slot 1 (soft bar y) and advances them once per
 * frame. After the panel has slid off, render either goes back through the stack or starts
 * BannerAnimation, depending on which command started the exit.
 */
import javax.microedition.lcdui.Graphics;

public final class SlideInState
  extends GameState
{
  /**
   * Only index 0 exists, so textHeight needs Resources.fontIndex to be 0.
   */
  public static byte[] spacingTable = { 6 };
  public static byte[] gapTable = { 3 };
  public int frameCount;
  private int[] scaledX;
  private int[] scaledY;
  public int[] startX;
  public int[] startY;
  public int[] targetX;
  public int[] targetY;
  public int[] deltaX;
  public int[] deltaY;
  public int[] delayFrames;
  public int[] durationFrames;
  public boolean[] arrived;
  /**
   * Index of this state in StateManager.states, set in onLoad. It is -2 before loading.
   */
  public static int stateId = -2;
  private int panelWidth;
  private int panelHeight;
  private String message;
  /**
   * Set by onCommand before each exit slide. When true, render returns to the previous stacked
   * state; when false, render also waits for the soft bar to leave and then runs BannerAnimation.
   */
  private boolean exitOnBack;
  
  private static int drawText(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2)
  {
    return Resources.drawText(paramGraphics, paramString, paramInt1, paramInt2);
  }
  
  private static int measureText(String paramString)
  {
    return Resources.countLines(paramString);
  }
  
  private static String getLocalizedString(int paramInt1, int paramInt2)
  {
    return Resources.loadString(paramInt1, paramInt2);
  }
  
  private static int textHeight(String paramString)
  {
    int i = measureText(paramString);
    // For example, 2 lines give 6*2 + 3*1 = 15 pixels.
    return spacingTable[Resources.fontIndex] * i + gapTable[Resources.fontIndex] * (i - 1);
  }
  
  private static void setStyle(int paramInt1, int paramInt2)
  {
    Resources.setStyle(paramInt1, paramInt2);
  }
  
  private static void setFont(int paramInt)
  {
    Resources.setFont(paramInt);
  }
  
  private void initArrays()
  {
    this.startX = new int[32];
    this.startY = new int[32];
    this.targetX = new int[32];
    this.targetY = new int[32];
    this.deltaX = new int[32];
    this.deltaY = new int[32];
    this.delayFrames = new int[32];
    this.durationFrames = new int[32];
    this.arrived = new boolean[32];
    this.scaledX = new int[32];
    this.scaledY = new int[32];
    this.frameCount = 0;
  }
  
  /**
   * Arguments are slot, start x, start y, target x, target y, delay frames and duration frames.
   * The thousandths copies are seeded from the start point.
   */
  private void setTween(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    this.startX[paramInt1] = paramInt2;
    this.startY[paramInt1] = paramInt3;
    this.targetX[paramInt1] = paramInt4;
    this.targetY[paramInt1] = paramInt5;
    this.delayFrames[paramInt1] = paramInt6;
    this.durationFrames[paramInt1] = paramInt7;
    this.arrived[paramInt1] = ((this.startX[paramInt1] == this.targetX[paramInt1]) && (this.startY[paramInt1] == this.targetY[paramInt1]));
    this.deltaX[paramInt1] = (paramInt4 - paramInt2);
    this.deltaY[paramInt1] = (paramInt5 - paramInt3);
    // positions are also tracked in thousandths of a pixel
    this.scaledX[paramInt1] = (this.startX[paramInt1] * 1000);
    this.scaledY[paramInt1] = (this.startY[paramInt1] * 1000);
  }
  
  private void updateTweens()
  {
    for (int i = 0; i < 32; i++)
    {
      if ((this.startX[i] == this.targetX[i]) && (this.startY[i] == this.targetY[i]))
      {
        this.arrived[i] = true;
      }
      else if (this.delayFrames[i] <= this.frameCount)
      {
        // per-frame step, rounded to whole pixels and at least one pixel toward the target
        int j = 1000 * this.deltaX[i] / this.durationFrames[i];
        int k = 1000 * this.deltaY[i] / this.durationFrames[i];
        // For example, the soft bar's exit from y 300 to 320 with a 20-pixel bar gives 2500
        // thousandths, which rounds up to 3 pixels per frame.
        if (j > 0) {
          j = (j + 500) / 1000 * 1000;
        }
        if (j < 0) {
          j = (j - 500) / 1000 * 1000;
        }
        if (k > 0) {
          k = (k + 500) / 1000 * 1000;
        }
        if (k < 0) {
          k = (k - 500) / 1000 * 1000;
        }
        if ((j == 0) && (this.deltaX[i] > 0)) {
          j = 1000;
        }
        if ((j == 0) && (this.deltaX[i] < 0)) {
          j = -1000;
        }
        if ((k == 0) && (this.deltaY[i] > 0)) {
          k = 1000;
        }
        if ((k == 0) && (this.deltaY[i] < 0)) {
          k = -1000;
        }
        if (this.startX[i] == this.targetX[i]) {
          j = 0;
        }
        if (this.startY[i] == this.targetY[i]) {
          k = 0;
        }
        int n = this.startX[i];
        int i1 = this.startY[i];
        this.scaledX[i] += j;
        this.scaledY[i] += k;
        this.startX[i] = (this.scaledX[i] / 1000);
        this.startY[i] = (this.scaledY[i] / 1000);
        // snap to the target once it has been passed
        if (((n > this.targetX[i]) && (this.startX[i] < this.targetX[i])) || ((n < this.targetX[i]) && (this.startX[i] > this.targetX[i])) || ((i1 > this.targetY[i]) && (this.startY[i] < this.targetY[i])) || ((i1 < this.targetY[i]) && (this.startY[i] > this.targetY[i])))
        {
          // After seven 3-pixel steps the bar is at 321, past 320, so it snaps to 320 and is
          // marked arrived. An exact landing, such as the panel's 27-pixel steps from 24 to 240,
          // is marked arrived by the first branch one call later.
          this.startX[i] = this.targetX[i];
          this.startY[i] = this.targetY[i];
          this.arrived[i] = true;
        }
      }
    }
    // Counted on every call, even for slots that have arrived.
    this.frameCount += 1;
  }
  
  public final void onLoad()
  {
    // addState calls onLoad before incrementing stateCount, so this is the state's index. Bar
    // values 6 and 8 select images 22 and 19 in StateManager.drawSoftBar.
    stateId = StateManager.stateCount;
    this.barLeft = 6;
    this.barRight = 8;
  }
  
  public static void navigate()
  {
    StateManager.changeState(stateId);
  }
  
  /**
   * Nothing is prepared here because enter does the layout on every entry.
   */
  public final void onHide() {}
  
  public final void render(Graphics g)
  {
    g.setClip(0, 0, width, height);
    g.setColor(0);
    g.fillRect(this.originX, this.originY, width, height);
    
    int i = Resources.images[1].getWidth();
    int j = Resources.images[1].getHeight();
    g.drawImage(Resources.images[1], (width - i) / 2, (height - j) / 2, 0);
    
    StateManager.drawSoftBar(g, this.startY[1]);
    setStyle(0, 11);
    // Centres the panel vertically in the area above the soft bar.
    int k = (height - StateManager.softBarHeight - this.panelHeight) / 2;
    drawPanel(g, this.startX[0], k, this.panelWidth, this.panelHeight);
    
    int m = this.startX[0] + this.panelWidth / 2;
    int n = k + 5;
    drawText(g, this.message, m, n);
    
    // The gap between the text and the image scales with height, 32 pixels at a height of 320.
    int i1 = 32 * height / 320;
    n += textHeight(this.message);
    int i2 = n + i1;
    // Image 14 goes with the upper OptionsState button and image 5 with the lower one.
    int i3 = OptionsState.selectedIndex == 0 ? 14 : 5;
    int i4 = Resources.images[i3].getWidth();
    g.setClip(0, 0, width, height);
    g.drawImage(Resources.images[i3], m - i4 / 2, i2, 0);
    
    updateTweens();
    StateManager.relayout();
    // The panel reaches x = width only after an exit command. With exitOnBack the soft bar is left
    // in place and goBack runs at once; otherwise the bar's own exit tween must also finish.
    if ((this.arrived[0]) && (this.startX[0] == width)) {
      if (this.exitOnBack) {
        StateManager.goBack();
      } else if (this.arrived[1]) {
        BannerAnimation.runSequence();
      }
    }
  }
  
  private static void drawPanel(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    paramGraphics.setClip(paramInt1, paramInt2, paramInt3, paramInt4);
    paramGraphics.setColor(1315865);
    paramGraphics.fillRect(paramInt1, paramInt2, paramInt3, paramInt4);
    
    paramGraphics.setColor(5329245);
    paramGraphics.fillRect(paramInt1, paramInt2, paramInt3, 1);
    
    paramGraphics.drawImage(Resources.images[12], paramInt1, paramInt2, 0);
    
    paramGraphics.setColor(0);
    paramGraphics.fillRect(paramInt1, paramInt2 + paramInt4 - 2, paramInt3, 2);
  }
  
  public final void enter(int paramInt)
  {
    initArrays();
    this.panelWidth = (width * 4 / 5);
    // The string id depends on which OptionsState button was chosen, and the text is wrapped to
    // the panel width minus 10.
    this.message = getLocalizedString(OptionsState.selectedIndex == 0 ? 18 : 17, this.panelWidth - 10);
    setFont(0);
    
    int i = 32 * height / 320;
    int j = Resources.images[14].getHeight();
    // The image row is sized from image 14's height, plus the text, the scaled gap and 10 pixels
    // of padding.
    this.panelHeight = (textHeight(this.message) + i + j + 10);
    
    int k = (width - this.panelWidth) / 2;
    int m = 0;
    setTween(0, width, m, k, m, 0, 8);
    // The soft bar's start equals its target, so this slot is arrived from the first frame.
    setTween(1, 0, height - StateManager.softBarHeight, 0, height - StateManager.softBarHeight, 0, 8);
  }
  
  public final void onDestroy()
  {
    collectGarbage();
  }
  
  private static void collectGarbage()
  {
    System.gc();
  }
  
  public final void onCommand(int paramInt)
  {
    // Commands 5 and 7 slide the panel off to the right and the soft bar down off the screen;
    // command 6 slides only the panel.
    switch (paramInt)
    {
    case 5: 
    case 7: 
      this.exitOnBack = false;
      setTween(0, this.startX[0], 0, width, 0, 0, 8);
      setTween(1, 0, this.startY[1], 0, height, 0, 8);
      break;
    case 6: 
      this.exitOnBack = true;
      setTween(0, this.startX[0], 0, width, 0, 0, 8);
      break;
    }
  }
  
  public final int getId()
  {
    return stateId;
  }
  
  public final String toString()
  {
    return "" + getClass().getName() + " (id = " + stateId + ")";
  }
}
