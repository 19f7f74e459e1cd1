import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image strip of equal frames. */
final class SpriteSheet {
    private final Image image;
    private final int width;

    SpriteSheet(String name, int frames) throws IOException {
        image = Image.createImage(name);
        width = image.getWidth() / frames;
    }

    /** Draws the frame anchored bottom-centre at (x, y). */
    void draw(Graphics g, int frame, int x, int y, int transform) {
        g.drawRegion(image, frame * width, 0, width, image.getHeight(), transform, x, y,
                Graphics.BOTTOM | Graphics.HCENTER);
    }
}
