/*
 * Tests of the actors' contacts with the ball: the keeper catching, holding and throwing it, a lob
 * passing over him, the computer player's chase and tackle, the user's slide, and a lob blocked or
 * headed. place sets an actor down and clears his path, so he stands still until something sets a
 * new one.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class PlayersTest {
    private final Walker ball = Game.ball;
    private final Actor user = Game.actors[0], player = Game.actors[1], keeper = Game.actors[2];
    private Game game;

    @Before
    public void boot() throws Exception {
        game = BootTest.boot().game;
    }

    private static void place(Actor a, int x, int y) {
        a.posX = x << 10;
        a.posY = y << 10;
        a.clearPath();
    }

    /** Ticks until the given actor has poked the ball loose, for at most 40 ticks. */
    private void tickUntilPokedBy(Actor a) {
        // Poked means the tackler is lastTarget and nobody holds the ball. While step < maxSteps
        // the contact loop in Game.tick skips him, so he cannot take it straight back.
        for (int i = 0; i < 40 && !(ball.lastTarget == a && ball.target == null); i++) BootTest.ticks(1);
        assertSame(a, ball.lastTarget);
        assertNull(ball.target);
        assertTrue(ball.step < ball.maxSteps);
    }

    @Test
    public void theKeeperCatchesAShotHoldsItInHisHandsAndThrowsItBack() {
        BootTest.userHasBallAt(280, 120);
        place(keeper, 360, 120);
        BootTest.press(game.getKeyCode(Canvas.FIRE));
        // The loop waits for ball.dead; with that set, Game.paint draws the ball at its holder,
        // which the grey pixel 15 px above the keeper checks.
        for (int i = 0; i < 20 && !ball.dead; i++) BootTest.ticks(1);
        assertSame(keeper, ball.target);
        Image image = BootTest.frame(game);
        int x = (keeper.posX >> 10) + Game.camX, y = (keeper.posY >> 10) + Game.camY;
        assertEquals(0xC0C0C0, BootTest.pixel(image, x, y - 15));
        // The catch left flags[0] at 0, so the 31st tick of holding takes it past 30. Game.tick
        // then clears dead and the holder and throws the ball toward the centre spot.
        BootTest.ticks(31);
        assertFalse(ball.dead);
        assertNull(ball.target);
        BootTest.ticks(20);
        assertTrue(ball.posX < Game.rightEdge - (50 << 10));
    }

    @Test
    public void theKeeperDoesNotTakeALobOverHisHeadForAHit() {
        BootTest.userHasBallAt(150, 120);
        Game.random.setSeed(2);
        BootTest.press(Canvas.KEY_NUM1);
        for (int i = 0; i < 20 && ball.height < 30 << 10; i++) BootTest.ticks(1);
        place(keeper, ball.posX >> 10, 120);
        // For the keeper, Game.tick calls findHit with 0. The lob, over 30 px high here, gives no
        // hit that way, but it does with its actual height.
        assertNull(ball.findHit(keeper.posX, keeper.posY, 0));
        assertNotNull(ball.findHit(keeper.posX, keeper.posY, ball.height));
    }

    @Test
    public void theComputersPlayerComesForTheBallAndTacklesTheUser() {
        BootTest.userHasBallAt(200, 120);
        // The player is 30 px from the ball. Game.tick sends him at it and starts his slide once
        // the user's ball is within 20 px.
        place(player, 230, 120);
        tickUntilPokedBy(player);
        assertEquals(0, user.phase);
    }

    @Test
    public void fireWithoutTheBallSlidesAndPokesItOffTheComputersPlayer() {
        BootTest.clearTheWay();
        place(player, 220, 120);
        place(user, 190, 120);
        // The ball is 6 px left of the player, who faces left after kickOff, so his first tick
        // gives him the ball.
        ball.spawn(214 << 10, 120 << 10, 0);
        BootTest.ticks(1);
        assertSame(player, ball.target);
        BootTest.press(game.getKeyCode(Canvas.FIRE));
        assertEquals(5, user.state);
        tickUntilPokedBy(user);
    }

    @Test
    public void aLobIsBlockedLowAndHeadedHigh() throws Exception {
        int[] distance = {10, 35}, animation = {28, 42};
        for (int i = 0; i < 2; i++) {
            BootTest.boot();
            BootTest.userHasBallAt(150, 120);
            place(player, 150 + distance[i], 120);
            BootTest.press(Canvas.KEY_NUM1);
            for (int t = 0; t < 10 && ball.lastTarget != player; t++) BootTest.ticks(1);
            assertSame(player, ball.lastTarget);
            // Placed 10 px ahead, the player plays the block animation 28; placed 35 px ahead, he
            // plays the header animation 42. Heading 180 has cosine -1024, so both send the ball
            // back toward smaller x.
            assertEquals(animation[i], player.anim.type);
            assertNull(ball.target);
            assertEquals(180, ball.heading);
        }
    }
}
