/*
 * Draws an image as a frame of any length along one axis. The image is cut into three equal parts:
 * the first and last thirds are drawn once at the ends, and the middle third repeats to fill the
 * gap, each piece limited by its own clip. The clip of the last piece stays set for the caller.
 */
import javax.microedition.lcdui.Graphics;

public final class PanelDrawer {
    
    /**
     * Example: image width 30 and width 45 give end caps over 0..10 and 35..45. Middle tiles start
     * at 10, 20 and 30, and the last one is cut to 5 px by undrawX = 45-10-10-30 = -5.
     */
    public static void drawHorizontalFrame(Graphics g, int x, int y, int width, int wi) {
        int topWidth = Resources.images[wi].getWidth();
        int topHeight=Resources.images[wi].getHeight();
        int leftWidth=topWidth/3;
        int stretchableWidth=topWidth-2*leftWidth;
        int undrawX=0;
        g.setClip(x, y, leftWidth,topHeight);
        g.drawImage(Resources.images[wi], x,y, 0);
        g.setClip(x+width-leftWidth,y,leftWidth,topHeight);
        // The whole image is placed so its right edge meets x+width, and the clip exposes only its
        // right third.
        g.drawImage(Resources.images[wi],x+width-topWidth,y, 0);
        for (int offset=leftWidth;offset<width-leftWidth;offset+=stretchableWidth){
            if(offset>width-stretchableWidth-leftWidth)undrawX=width-leftWidth-stretchableWidth-offset;
            g.setClip(x+offset,y,stretchableWidth+undrawX,topHeight);
            g.drawImage(Resources.images[wi], x+offset-leftWidth,y, 0);
        }
    }
    
    /**
     * Same scheme along y; ScrollText uses it with image 17 for the scrollbar track and image 18
     * for the thumb.
     */
    public static void drawVerticalFrame(Graphics g, int x, int y, int height,int wi) {
        int topWidth = Resources.images[wi].getWidth();
        int topHeight=Resources.images[wi].getHeight();
        int wholeWidth = topWidth;
        int topOfIt=topHeight/3;
        int stretchableHeight=topHeight-2*topOfIt;
        int undrawY=0;
        g.setClip(x, y,wholeWidth, topOfIt);
        g.drawImage(Resources.images[wi], x,y, 0);
        g.setClip(x,y+height-topOfIt,wholeWidth,topOfIt);
        g.drawImage(Resources.images[wi],x,y+height-topHeight, 0);
        for (int offset=topOfIt;offset<height-topOfIt;offset+=stretchableHeight){
            if(offset>height-stretchableHeight-topOfIt)undrawY=height-topOfIt-stretchableHeight-offset;
            g.setClip(x,y+offset,wholeWidth,stretchableHeight+undrawY);
            g.drawImage(Resources.images[wi], x,y+offset-topOfIt, 0);
        }
    }
    
}
