import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/** The pitch, the match and all world state, in 10-bit fixed point (pixels << 10). */
final class Game extends Canvas implements Runnable {
    /* 1024 = 1.0; heading 90 points down the screen */
    static final int[] cosTable = new int[360], sinTable = new int[360];

    /* pitch, in pixels */
    static final int mapW = 400, mapH = 240, minY = 8, maxY = 232;
    /* fixed point: centre, goal lines, touchlines and the goal mouth */
    static final int midX = mapW << 9, midY = mapH << 9;
    static final int leftEdge = 40 << 10, rightEdge = 360 << 10, topEdge = 32 << 10, bottomEdge = 208 << 10;
    static final int bandTop = midY - (24 << 10), bandBottom = midY + (24 << 10);

    static int terrain;     // 7 in play, 3 after a goal, 0 out of play
    static int countdown;   // ticks to the next kick-off
    static final int[] score = new int[2];
    static final Random random = new Random();
    static boolean running;

    static final Side[] loops = { new Side(true, false, 0, 0), new Side(false, true, 1, 2) };
    /* 0 the user's player, 1 the computer's player, 2 the computer's goalkeeper */
    static final Actor[] actors = { new Actor(1, loops[0], 100, 2048), new Actor(1, loops[1], 80, 1536),
            new Actor(0, loops[1], 100, 1536) };
    static final Walker ball = new Walker();
    static int camX, camY;  // screen offset
    static final short[] spriteData = new short[6];  // the ball's record in the sprite table
    static int spriteIndex;
    static SpriteSheet spriteRenderer, shadowRenderer;

    static {
        for (int i = 0; i < 360; i++) {
            double a = Math.toRadians(i);
            cosTable[i] = (int) Math.floor(Math.cos(a) * 1024 + 0.5);
            sinTable[i] = (int) Math.floor(Math.sin(a) * 1024 + 0.5);
        }
    }

    Game() throws IOException {
        spriteRenderer = new SpriteSheet("/ball.png", 4);
        shadowRenderer = new SpriteSheet("/shadow.png", 2);
        kickOff();
    }

    /** 0 behind either goal line, -1 on the pitch. */
    static int tileHeight(int x, int y, int margin) {
        return x < leftEdge + margin || x > rightEdge - margin ? 0 : -1;
    }

    /** A goal for the side attacking that end. */
    static void hitBand() {
        score[ball.posX < midX ? 1 : 0]++;
        endPlay(3);
    }

    /** Out over a goal line. */
    static void hitWall() {
        endPlay(0);
    }

    /** Out over a touchline. */
    static void hitCeiling() {
        endPlay(0);
    }

    private static void endPlay(int phase) {
        terrain = phase;
        countdown = 50;
    }

    /** The ball on the centre spot, the actors on their spots, both loops running. */
    static void kickOff() {
        ball.setTarget(null);
        ball.dead = false;
        ball.spawn(midX, midY, 0);
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            a.posX = midX + ((i == 0 ? -40 : i == 1 ? 40 : 160) << 10);
            a.posY = midY;
            a.facing = i == 0 ? 1 : 0;
            a.stop();
        }
        terrain = 7;
        loops[0].start();
        loops[1].start();
    }

    /** Inclusive. */
    static int randRange(int a, int b) {
        return a + random.nextInt(b - a + 1);
    }

    /** Degrees 0..359 from (x, y) to (tx, ty): the table heading that points most that way. */
    static int angleTo(int x, int y, int tx, int ty) {
        long dx = tx - x, dy = ty - y, best = Long.MIN_VALUE;
        int angle = 0;
        for (int i = 0; i < 360; i++) {
            long d = dx * cosTable[i] + dy * sinTable[i];
            if (d > best) {
                best = d;
                angle = i;
            }
        }
        return angle;
    }

    static long distance(long x, long y, long tx, long ty) {
        return (long) Math.sqrt((tx - x) * (tx - x) + (ty - y) * (ty - y));
    }

    /** b within an actor's reach of a. */
    static boolean lineHit(int ax, int ay, int ah, int bx, int by, int bh) {
        return Math.abs(bx - ax) < 8 << 10 && Math.abs(by - ay) < 6 << 10 && Math.abs(bh - ah) < 24 << 10;
    }

    static void playSound(int ms) {
        try {
            Manager.playTone(84, ms, 60);
        } catch (Exception e) {
            // no sound
        }
    }

    public void run() {
        while (running) {
            tick();
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void tick() {
        if (countdown > 0 && --countdown == 0) kickOff();
        Actor player = actors[1], keeper = actors[2];
        if (loops[1].running) {
            if (ball.target == player) {
                /* runs at the left goal and shoots from within 100 pixels */
                player.pathX = leftEdge;
                player.pathY = midY;
                if (distance(player.posX, player.posY, leftEdge, midY) < 100 << 10) {
                    ball.setTarget(null);
                    ball.moveToward(leftEdge, midY, 7 << 10, 2, 60);
                }
            } else {
                player.pathX = ball.posX;
                player.pathY = ball.posY;
                if (player.state == 0 && ball.target == actors[0]
                        && distance(player.posX, player.posY, ball.posX, ball.posY) < 20 << 10) {
                    player.state = 5;
                }
            }
        }
        if (ball.target == keeper) {
            if (++keeper.flags[0] > 30) {
                ball.setTarget(null);
                ball.dead = false;
                ball.moveTo(midX, midY, 25, 1, 0);
            }
        } else {
            /* along its goal line, within the mouth, to where the ball will come */
            keeper.flags[0] = 0;
            int[] hit = ball.findHit(keeper.posX, keeper.posY, 0);
            if (hit == null) hit = ball.getPathPoint(0);
            keeper.pathY = Math.max(bandTop, Math.min(bandBottom, hit != null ? hit[1] : ball.posY));
        }
        for (int i = 0; i < actors.length; i++) actors[i].tick();
        ball.advance(false);
        /* contacts: not the holder, nor the last one to touch the ball while its flight lasts */
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            if (a == ball.target || a == ball.lastTarget && ball.step < ball.maxSteps || ball.dead
                    || !lineHit(a.posX, a.posY, 0, ball.posX, ball.posY, ball.height))
                continue;
            if (a.state == 5 && a.phase == 2) {
                /* the tackle takes the ball and pokes it loose */
                ball.setTarget(a);
                if (ball.target == a) {
                    ball.setTarget(null);
                    ball.bounce(0, 4);
                }
            } else if (ball.target == null) {
                ball.setTarget(a);
            }
        }
        /* the camera follows the ball, clamped to the map */
        camX = Math.max(getWidth() - mapW, Math.min(0, getWidth() / 2 - ball.tileX));
        camY = Math.max(getHeight() - mapH, Math.min(0, getHeight() / 2 - ball.tileY));
    }

    protected void keyPressed(int key) {
        Actor user = actors[0];
        int action = getGameAction(key);
        if (key == KEY_NUM1 && ball.target == user) {
            ball.setTarget(null);
            ball.moveTo(ball.posX + (user.facing == 0 ? -102400 : 102400), ball.posY, 24, 0, 0);
        } else if (action == FIRE) {
            if (ball.target == user) {
                ball.setTarget(null);
                ball.moveToward(rightEdge, midY, 8 << 10, 2, 70);
            } else if (user.state == 0) {
                user.state = 5;
            }
        } else if (action == LEFT || action == RIGHT) {
            user.pathX = action == LEFT ? 0 : mapW << 10;
            user.pathY = user.posY;
        } else if (action == UP || action == DOWN) {
            user.pathX = user.posX;
            user.pathY = action == UP ? minY << 10 : maxY << 10;
        }
    }

    protected void keyReleased(int key) {
        int action = getGameAction(key);
        if (action == LEFT || action == RIGHT || action == UP || action == DOWN) actors[0].hold();
    }

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        int l = (leftEdge >> 10) + camX, r = (rightEdge >> 10) + camX, t = (topEdge >> 10) + camY;
        int b = (bottomEdge >> 10) + camY, cx = (midX >> 10) + camX, cy = (midY >> 10) + camY;
        g.setColor(0x208020);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(l, t, r - l, b - t);
        g.drawLine(cx, t, cx, b);
        g.drawArc(cx - 30, cy - 30, 60, 60, 0, 360);
        g.fillRect(cx - 1, cy - 1, 3, 3);
        /* the goals: nets behind the lines and the posts */
        g.drawRect(l - 35, cy - 24, 35, 48);
        g.drawRect(r, cy - 24, 35, 48);
        for (int i = 0; i < 4; i++) g.fillRect((i < 2 ? l : r) - 1, cy + (i % 2 == 0 ? -25 : 23), 3, 3);

        ball.drawShadow(g);
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            g.setColor(a.side == loops[0] ? 0x2040FF : 0xE02020);
            g.fillRect((a.posX >> 10) + camX - 4, (a.posY >> 10) + camY - 12, 8, 12);
        }
        ball.draw(g);
        if (ball.dead) {
            /* in the keeper's hands */
            int x = (ball.target.posX >> 10) + camX, y = (ball.target.posY >> 10) + camY;
            Walker.drawShadowAt(g, x, y);
            Walker.drawSprite(g, x, y, 12, 0);
        }
        g.setColor(0xFFFFFF);
        g.drawString(score[0] + ":" + score[1], w / 2, 0, Graphics.TOP | Graphics.HCENTER);
        if (Notifier.state >= 5)
            g.drawString(Notifier.state == 5 ? "SMS sent (" + Notifier.sent + ")" : "SMS failed", w / 2, h,
                    Graphics.BOTTOM | Graphics.HCENTER);
    }
}
