import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    
    protected DungeonCanvas world;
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

    public void drawObject(final int destX, final int destY, final Graphics g) {
        final int imageHeight1 = this.image.getHeight();
        final DungeonCanvas gx = this.world;
        this.imageHeight = imageHeight1 - 8;
        this.imageWidth = this.image.getWidth();
        final DungeonCanvas gx2 = this.world;
        final int newX1 = destX + 16 - (this.imageWidth >> 1);
        g.drawImage(this.image, newX1, destY - this.imageHeight + 8, Graphics.TOP | Graphics.LEFT);
    }

    public void drawBottomAlignedLow(final int destX, final int destY, final Graphics g) {
        final int imageHeight1 = this.image.getHeight();
        final DungeonCanvas gx = this.world;
        this.imageHeight = imageHeight1 - 8;
        this.imageWidth = this.image.getWidth();
        final DungeonCanvas gx2 = this.world;
        final int newX1 = destX + 16 - (this.imageWidth >> 1);
        g.drawImage(this.image, newX1, destY - this.imageHeight + 4, Graphics.TOP | Graphics.LEFT);
    }

    public void drawAnchored(final int destX, final int destY, final Graphics g) {
        g.drawImage(this.image, destX, destY, 4 | Graphics.TOP);
    }
}
