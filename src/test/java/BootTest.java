import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class BootTest {
    private static Main main;

    /** Boots the program headless once, stops its game thread and restarts the match. */
    static Main boot() throws InterruptedException {
        if (main == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
            main = (Main) MIDletBridge.getCurrentMIDlet();
        }
        Game.running = false;
        Thread.sleep(120);
        Game.score[0] = Game.score[1] = Game.countdown = 0;
        Game.random.setSeed(1);
        Game.kickOff();
        return main;
    }

    static Image frame(Game game) {
        Image image = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void startsWithTheBallDrawnOnTheCentreSpot() throws Exception {
        Game game = boot().game;
        game.tick();
        Image image = frame(game);
        int x = Game.spriteData[Game.spriteIndex + 3], y = Game.spriteData[Game.spriteIndex + 4];
        assertEquals((Game.midX >> 10) + Game.camX, x);
        assertEquals(0, Game.spriteData[Game.spriteIndex + 5]);
        assertEquals(0xC0C0C0, pixel(image, x, y - 3));
        assertTrue(pixel(image, x - 20, y - 3) != 0xC0C0C0);
    }
}
