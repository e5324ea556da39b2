/*
 * Wraps one Image loaded from a resource path and draws it at a point in several placements; if
 * loading fails the error is printed and image stays null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    
    public Image image;
    public int imageWidth;
    public int imageHeight;

    public Sprite(final String fileName) {
        try {
            this.image = Image.createImage(fileName);
        } catch (IOException e) {
            System.out.println("** FAILED TO LOAD -> " + fileName);
        }
    }

    public void draw(final int destX, final int destY, final Graphics g) {
        g.drawImage(this.image, destX, destY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Centres the image on a 32-pixel-wide cell and puts its bottom edge 16 pixels below destY: a
     * 20 by 40 image at (64, 96) is drawn from (70, 72) and ends at y 112.
     */
    public void drawObject(final int destX, final int destY, final Graphics g) {
        this.imageHeight = this.image.getHeight() - 8;
        this.imageWidth = this.image.getWidth();
        g.drawImage(this.image, destX + 16 - (this.imageWidth >> 1), destY - this.imageHeight + 8, Graphics.TOP | Graphics.LEFT);
    }

    public void drawBottomAlignedLow(final int destX, final int destY, final Graphics g) {
        this.imageHeight = this.image.getHeight() - 8;
        this.imageWidth = this.image.getWidth();
        // Same centring, but the bottom edge lands 12 pixels below destY, 4 pixels higher than
        // drawObject.
        g.drawImage(this.image, destX + 16 - (this.imageWidth >> 1), destY - this.imageHeight + 4, Graphics.TOP | Graphics.LEFT);
    }

    public void drawAnchored(final int destX, final int destY, final Graphics g) {
        g.drawImage(this.image, destX, destY, Graphics.LEFT | Graphics.TOP);
    }
}
