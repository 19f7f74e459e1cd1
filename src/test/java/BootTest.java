/*
 * Helpers for the other test classes. They boot the program once in a headless MicroEmulator, then
 * drive Game through direct tick and key calls and read pixels from painted frames. boot stops the
 * game thread so that only the tests advance the world.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class BootTest {
    private static Main main;
    private static Game game;

    /** Boots the program headless once, stops its game thread and restarts the match. */
    static Main boot() throws InterruptedException {
        if (main == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
            main = (Main) MIDletBridge.getCurrentMIDlet();
            game = main.game;
        }
        // Clearing running and waiting longer than two 50 ms sleeps lets the game thread leave its
        // loop before the world is reset.
        Game.running = false;
        Thread.sleep(120);
        Game.score[0] = Game.score[1] = Game.countdown = 0;
        // A fixed seed makes any random choice during a test repeatable.
        Game.random.setSeed(1);
        Game.kickOff();
        return main;
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) game.tick();
    }

    static void press(int key) {
        game.keyPressed(key);
        game.keyReleased(key);
    }

    static void clearTheWay() {
        for (int i = 1; i < 3; i++) {
            Game.actors[i].posY = Game.minY << 10;
            Game.actors[i].clearPath();
        }
    }

    /** Moves the computer's actors out of the way and gives the user the ball at (x, y) px. */
    static void userHasBallAt(int x, int y) {
        clearTheWay();
        Actor user = Game.actors[0];
        // The user stands 6 px behind the ball and faces right, as kickOff left him, which is
        // within lineHit's 8 px reach, so one tick gives him the ball.
        user.posX = (x - 6) << 10;
        user.posY = y << 10;
        user.clearPath();
        Game.ball.spawn(x << 10, y << 10, 0);
        ticks(1);
        assertSame(user, Game.ball.target);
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
        // After one tick the ball rests on the centre spot: entry 3 must equal its screen x and
        // entry 5 must be 0, and the pixel 3 px above it must be grey while the pixel 20 px left
        // of it must not.
        int x = Game.spriteData[Game.spriteIndex + 3], y = Game.spriteData[Game.spriteIndex + 4];
        assertEquals((Game.midX >> 10) + Game.camX, x);
        assertEquals(0, Game.spriteData[Game.spriteIndex + 5]);
        assertEquals(0xC0C0C0, pixel(image, x, y - 3));
        assertTrue(pixel(image, x - 20, y - 3) != 0xC0C0C0);
    }
}
