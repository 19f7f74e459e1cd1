/** An actor's animation: the id played (0 stand, 2 run, 3 run with the ball, 28 block, 42 header). */
final class Anim {
    int type, frame, ticks;  // frame 0..3, ticks left
    boolean loop;

    /** The frame advances every other tick, wraps when looping, else stops at 3. */
    void tick() {
        if ((--ticks & 1) == 0)
            frame = frame < 3 ? frame + 1 : loop ? 0 : 3;
        if (ticks <= 0) type = 0;
    }
}
