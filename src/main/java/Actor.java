/** A player: position and path end in 10-bit fixed point, what it is doing and its animation. */
final class Actor implements Movable {
    int kind;      // 0 goalkeeper, 1 outfield
    int state;     // 0 on its feet, 5 sliding tackle
    int phase;     // 0 idle, 1 running, 6 running with the ball; in a slide 1, 2 (the reach), 3
    int health;
    int facing;    // 0 left, 1 right
    final Side side;
    final int[] flags = new int[3];  // flags[0]: ticks of a slide, or of the keeper holding the ball
    int posX, posY, pathX, pathY, speed;
    final Anim anim = new Anim();

    Actor(int kind, Side side, int health, int speed) {
        this.kind = kind;
        this.side = side;
        this.health = health;
        this.speed = speed;
    }

    void clearPath() {
        pathX = posX;
        pathY = posY;
    }

    void hold() {
        clearPath();
        phase = 0;
    }

    void stop() {
        hold();
        state = 0;
        flags[0] = 0;
        play(0, true, Integer.MAX_VALUE);
    }

    /** Faces the given way and is knocked that far that way. */
    void turn(int speed, int facing) {
        this.facing = facing;
        posX += facing == 0 ? -speed : speed;
    }

    void play(int id, boolean loop, int ticks) {
        anim.type = id;
        anim.loop = loop;
        anim.ticks = ticks;
        anim.frame = 0;
    }

    void tick() {
        Walker ball = Game.ball;
        if (state == 5) {
            /* a slide glides 3 pixels a tick through phases 1-3, 4 ticks each */
            posX += facing == 0 ? -3072 : 3072;
            phase = 1 + flags[0]++ / 4;
            if (phase > 3) stop();
        } else {
            int dx = pathX - posX, dy = pathY - posY;
            posX += Math.max(-speed, Math.min(speed, dx));
            posY += Math.max(-speed, Math.min(speed, dy));
            if (dx != 0) facing = dx < 0 ? 0 : 1;
            phase = dx == 0 && dy == 0 ? 0 : ball.target == this ? 6 : 1;
            int id = phase == 0 ? 0 : phase == 6 ? 3 : 2;
            /* a one-shot animation plays to its last frame first */
            if (anim.type != id && (anim.loop || anim.frame == 3))
                play(id, true, Integer.MAX_VALUE);
        }
        anim.tick();
        if (ball.target == this) {
            ball.posX = posX + (facing == 0 ? -6144 : 6144);
            ball.posY = posY;
        }
    }
}
