/*
 * Shows a two-button choice panel that slides in from the right over a centred background image,
 * with the soft bar sliding up beneath it when the state is entered from MenuScreen. On a forward
 * change StateManager calls onHide before enter, so onHide allocates the tween arrays and lays out
 * the panel, and enter then fills tween slot 0 (panel x) and slot 1 (soft bar y). render draws
 * from those slots and advances them once per frame. Commands and taps change the static
 * selectedIndex, which SlideInState reads later. Confirming slides the panel off to the right, and
 * once it is fully off, render opens SlideInState.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionsState
  extends GameState
{
  /**
   * Line height per font index. Each table has only one entry, so textHeight works only while
   * Resources.fontIndex is 0.
   */
  public static byte[] spacingTable = { 6 };
  public static byte[] gapTable = { 3 };
  /**
   * Frames advanced by updateTweens since initArrays. A slot starts moving once this reaches its
   * delayFrames.
   */
  public int frameCount;
  /**
   * Accumulators in thousandths of a pixel that updateTweens adds each step to before dividing
   * back into startX and startY.
   */
  private int[] scaledX;
  private int[] scaledY;
  /**
   * Current whole-pixel position of each tween slot. updateTweens moves it from the start point
   * toward targetX and targetY.
   */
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
   * Index of this state in StateManager.states, set in onLoad. It is -2 until then.
   */
  public static int stateId = -2;
  /**
   * Highlighted button: 0 is the upper one and 1 the lower one. It is static, so it outlives this
   * state and SlideInState can read it.
   */
  public static int selectedIndex;
  private int panelWidth;
  private int panelHeight;
  private String label;
  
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
    // Lines times line height plus one gap between each pair of lines. For example, 3 lines give
    // 6*3 + 3*2 = 24 pixels.
    int i = measureText(paramString);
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
  
  /**
   * Capacity is 32 tween slots, and only slots 0 and 1 are used here. Resetting frameCount
   * restarts every delay.
   */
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
   * Arguments are slot, start x, start y, target x, target y, delay in frames and duration in
   * frames. A slot that already sits at its target is marked arrived at once.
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
        // Java division truncates toward zero, so adding or subtracting 500 first rounds half away
        // from zero. A slide of -216 pixels over 8 frames gives -27000 and stays at 27 pixels per
        // frame, while 100 pixels over 8 frames gives 12500, which rounds to 13 pixels.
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
        // A move shorter than its duration in pixels would round to zero and never arrive, so it
        // is forced to one pixel per frame.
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
        // An axis already at its target does not move, so only the other axis advances.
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
          // With 13-pixel steps toward 100, the eighth step reaches 104, so both axes are set to
          // the target. A step that lands exactly on the target is not caught here; the first
          // branch marks it arrived on the next call.
          this.startX[i] = this.targetX[i];
          this.startY[i] = this.targetY[i];
          this.arrived[i] = true;
        }
      }
    }
    // Counted on every call, even while slots are waiting or have already arrived.
    this.frameCount += 1;
  }
  
  public final void onLoad()
  {
    // addState calls onLoad before it increments stateCount, so this value is the state's index in
    // StateManager.states.
    stateId = StateManager.stateCount;
    // These select the soft bar corner images in StateManager.drawSoftBar: 5 gives image 23 on the
    // left, and 7 gives image 20 on the right.
    this.barLeft = 5;
    this.barRight = 7;
  }
  
  public static void navigate()
  {
    StateManager.changeState(stateId);
  }
  
  /**
   * StateManager.switchTo calls this just before enter, and only on a forward change. It recreates
   * the tween arrays and sets panelWidth, which enter needs to centre the panel. Coming back
   * through the stack keeps the arrays and layout from the earlier visit.
   */
  public final void onHide()
  {
    initArrays();
    this.panelWidth = (width * 4 / 5);
    this.label = getLocalizedString(14, this.panelWidth - 10);
    setFont(0);
    int i = Resources.images[2].getHeight();
    int j = 6 * height / 320;
    // Text, one spacing row, two button rows of image 2's height, the scaled gap between the rows
    // and 10 pixels of padding.
    this.panelHeight = (textHeight(this.label) + spacingTable[0] + 2 * i + j + 10);
  }
  
  public final void render(Graphics g)
  {
    // Draws with the tween positions left by the previous frame and advances the tweens only
    // afterwards, so each paint moves the panel one step.
    g.setClip(0, 0, width, height);
    g.setColor(0);
    g.fillRect(this.originX, this.originY, width, height);
    
    int j = Resources.images[1].getWidth();
    int i = Resources.images[1].getHeight();
    g.drawImage(Resources.images[1], (width - j) / 2, (height - i) / 2, 0);
    
    StateManager.drawSoftBar(g, this.startY[1]);
    setStyle(0, 11);
    i = Resources.images[2].getHeight();
    int k = 6 * height / 320;
    // Centres the panel vertically in the area above the soft bar. Both pointer handlers repeat
    // this arithmetic, so changes must be made there too.
    int m = (height - StateManager.softBarHeight - this.panelHeight) / 2;
    drawPanel(g, this.startX[0], m, this.panelWidth, this.panelHeight);
    
    int i1 = this.startX[0] + this.panelWidth / 2;
    int n = m + 5;
    drawText(g, this.label, i1, n);
    
    int i2 = n + textHeight(this.label);
    // The button frame is image 6's width plus a margin on each side that scales with screen
    // width, 8 pixels at a width of 240.
    int i3 = 8 * width / 240;
    int i4 = Resources.images[6].getWidth();
    int i5 = Resources.images[6].getHeight();
    int i6 = i4 + i3 * 2;
    int i7 = i2 + spacingTable[0];
    
    int i8 = this.startX[0] + this.panelWidth / 2;
    // Frame style 3 marks the selected button and 2 the other one.
    PanelDrawer.drawHorizontalFrame(g, i8 - i6 / 2, i7, i6, selectedIndex == 0 ? 3 : 2);
    g.setClip(0, 0, width, height);
    g.drawImage(Resources.images[15], i8 - i4 / 2, i7 + (i - i5) / 2, 0);
    
    // The second row starts one button height plus the scaled gap lower, which is 6 pixels at a
    // height of 320.
    i7 += i;
    i7 += k;
    PanelDrawer.drawHorizontalFrame(g, i8 - i6 / 2, i7, i6, selectedIndex == 1 ? 3 : 2);
    g.setClip(0, 0, width, height);
    g.drawImage(Resources.images[6], i8 - i4 / 2, i7 + (i - i5) / 2, 0);
    
    updateTweens();
    StateManager.relayout();
    // Only the exit tween from onCommand targets width. The entry tween stops at the centred x, so
    // this does not fire while the panel slides in.
    if ((this.arrived[0]) && (this.startX[0] == width)) {
      SlideInState.navigate();
    }
  }
  
  /**
   * Fills the rectangle, draws a one-pixel line along its top edge in a second colour, draws image
   * 12 at its top-left corner and adds a two-pixel black strip along the bottom, all clipped to
   * the rectangle.
   */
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
  
  /**
   * paramInt is the id of the state being left, passed by StateManager.switchTo. The panel slides
   * from the right edge to the centre in 8 frames. The soft bar rises from below the screen only
   * when coming from MenuScreen; otherwise it starts at its resting y and is arrived at once.
   */
  public final void enter(int paramInt)
  {
    int i = (width - this.panelWidth) / 2;
    int j = 0;
    setTween(0, width, j, i, j, 0, 8);
    if (paramInt != MenuScreen.screenId) {
      setTween(1, 0, height - StateManager.softBarHeight, 0, height - StateManager.softBarHeight, 0, 8);
    } else {
      setTween(1, 0, height, 0, height - StateManager.softBarHeight, 0, 8);
    }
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
    switch (paramInt)
    {
    case 1: 
    case 2: 
      // Both commands toggle the selection, since there are only two buttons.
      selectedIndex = (selectedIndex + 1) % 2;
      break;
    case 5: 
    case 7: 
      // Slides the panel from its current x to x = width. render opens SlideInState once the panel
      // arrives there.
      setTween(0, this.startX[0], 0, width, 0, 0, 8);
      break;
    case 6: 
      GameCanvas.exitApp();
      break;
    }
  }
  
  /**
   * Hit rows follow the same vertical layout as render, but use a fixed horizontal band, the
   * middle half of the screen, regardless of the panel's slide position. Each row is one button
   * height plus half the gap tall, so the gap between the buttons is split between them.
   */
  public final void handlePointerPress()
  {
    int i = Resources.images[2].getHeight();
    int j = 6 * height / 320;
    int k = i + j / 2;
    
    int m = (height - StateManager.softBarHeight - this.panelHeight) / 2;
    
    int n = m + 5;
    int i1 = n + textHeight(this.label);
    int i2 = i1 + spacingTable[0];
    if ((Resources.pointer.pointerX >= width * 1 / 4) && (Resources.pointer.pointerX < width * 3 / 4))
    {
      if ((Resources.pointer.pointerY >= i2) && (Resources.pointer.pointerY < i2 + k))
      {
        selectedIndex = 0;
      }
      if ((Resources.pointer.pointerY >= i2 + k) && (Resources.pointer.pointerY < i2 + 2 * k))
      {
        selectedIndex = 1;
      }
    }
  }
  
  /**
   * After handlePointerPress has selected the same row, releasing there confirms it in one tap.
   * Releasing on the other row only moves the selection.
   */
  public final void handlePointerRelease()
  {
    int i = Resources.images[2].getHeight();
    int j = 6 * height / 320;
    int k = i + j / 2;
    int m = (height - StateManager.softBarHeight - this.panelHeight) / 2;
    int n = m + 5;
    int i1 = n + textHeight(this.label);
    int i2 = i1 + spacingTable[0];
    if ((Resources.pointer.pointerX >= width * 1 / 4) && (Resources.pointer.pointerX < width * 3 / 4))
    {
      // releasing on the already selected button confirms it
      if ((Resources.pointer.pointerY >= i2) && (Resources.pointer.pointerY < i2 + k))
      {
        if (selectedIndex == 0) {
          StateManager.sendCommand(5);
        }
        selectedIndex = 0;
      }
      if ((Resources.pointer.pointerY >= i2 + k) && (Resources.pointer.pointerY < i2 + 2 * k))
      {
        if (selectedIndex == 1) {
          StateManager.sendCommand(5);
        }
        selectedIndex = 1;
      }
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
