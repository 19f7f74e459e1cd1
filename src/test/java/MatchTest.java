/*
 * Whole-match scenarios driven through Game.tick and the key handlers: dribbling, a goal, a lob, a
 * ball out over the goal line, and a ball off the post. Each test starts from BootTest.boot, with
 * a fresh kick-off, no game thread and a fixed seed.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

public class MatchTest {
    private final Walker ball = Game.ball;
    private final Actor user = Game.actors[0];
    private Game game;

    @Before
    public void boot() throws Exception {
        game = BootTest.boot().game;
    }

    @Test
    public void theUserRunsOntoTheBallAndItFollowsHisFeet() {
        // Only the press is sent, so the path stays at the map's right edge. Starting 40 px short
        // of the ball at 2 px a tick, the user closes the 32 px to reach range in 16 ticks.
        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        BootTest.ticks(20);
        assertSame(user, ball.target);
        BootTest.ticks(20);
        // Actor.tick keeps a held ball 6 px (6144) ahead of its holder on the side he faces.
        assertEquals(user.posX + 6144, ball.posX);
        assertEquals(3, user.anim.type);
    }

    @Test
    public void aShotIntoTheMouthScoresAndTheBallStaysInTheNetUntilTheKickOff() {
        BootTest.userHasBallAt(260, 120);
        BootTest.press(game.getKeyCode(Canvas.FIRE));
        for (int i = 0; i < 60 && Game.terrain == 7; i++) BootTest.ticks(1);
        assertEquals(3, Game.terrain);
        assertEquals("1:0", Game.score[0] + ":" + Game.score[1]);
        int back = 0;
        for (int i = 0; i < 40; i++) {
            BootTest.ticks(1);
            back = Math.max(back, ball.posX);
        }
        // The ball must reach 35 px behind the right goal line, which is the back of the net that
        // paint draws, and then come back off it.
        assertEquals(Game.rightEdge + (35 << 10), back);
        assertTrue(ball.posX < back);
        // The goal set countdown to 50; the 40 ticks above and these 10 use it up, and the last
        // one calls kickOff, which restores terrain 7 and puts the ball on the centre spot.
        BootTest.ticks(10);
        assertEquals(7, Game.terrain);
        assertEquals(Game.midX, ball.posX);
        assertEquals(Game.midY, ball.posY);
    }

    @Test
    public void aLobFliesHighAndLandsAboutAHundredPixelsAhead() throws Exception {
        BootTest.userHasBallAt(150, 120);
        BootTest.press(Canvas.KEY_NUM1);
        int top = 0;
        for (int i = 0; i < 60; i++) {
            BootTest.ticks(1);
            BootTest.frame(game);
            top = Math.max(top, Game.spriteData[5]);
            assertEquals(ball.tileY + Game.camY, Game.spriteData[4]);
        }
        assertTrue(top > 16);
        assertEquals(0, ball.height);
        // The ball started at 150 px and KEY_NUM1 sent it 100 px (102400) ahead, so it should land
        // at 250 px, give or take 20.
        assertEquals(250, ball.posX >> 10, 20);
    }

    @Test
    public void aBallWideOfTheGoalGoesOutRunsOnToTheBoardsAndRestarts() {
        BootTest.userHasBallAt(300, 180);
        BootTest.press(Canvas.KEY_NUM1);
        for (int i = 0; i < 30 && Game.terrain == 7; i++) BootTest.ticks(1);
        assertEquals(0, Game.terrain);
        int right = 0;
        for (int i = 0; i < 45; i++) {
            BootTest.ticks(1);
            right = Math.max(right, ball.posX);
        }
        // Out over the goal line, the ball runs on to the map's right edge at 400 px before it
        // comes back.
        assertEquals(Game.mapW << 10, right);
        assertTrue(ball.posX < right);
        assertEquals("0:0", Game.score[0] + ":" + Game.score[1]);
        BootTest.ticks(5);
        assertEquals(7, Game.terrain);
        assertEquals(Game.midX, ball.posX);
    }

    @Test
    public void aBallOffThePostBouncesBackInPlay() {
        BootTest.clearTheWay();
        // This is 3 px above bandTop, just outside the goal mouth, where the shot is expected to
        // rebound.
        int y = Game.bandTop - 3072;
        ball.spawn(Game.rightEdge - (30 << 10), y, 0);
        ball.moveToward(Game.rightEdge + (30 << 10), y, 6 << 10, 3, 100);
        int x = ball.posX;
        for (int i = 0; i < 20 && ball.posX >= x; i++) {
            x = ball.posX;
            BootTest.ticks(1);
        }
        assertEquals(Game.rightEdge - 6145, ball.posX);
        BootTest.ticks(5);
        assertTrue(ball.posX < Game.rightEdge - 6145);
        assertEquals(7, Game.terrain);
    }
}
