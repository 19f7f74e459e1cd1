/** One team: the x range it plays in, its actors in Game.actors and whether its loop (its AI) runs. */
final class Side {
    final boolean stacked;   // its actor is driven by the keys
    final boolean mirrored;  // attacks the left goal
    final int leftLimit = Game.leftEdge, rightLimit = Game.rightEdge;
    final int firstActor, lastActor;  // inclusive
    boolean running;

    Side(boolean stacked, boolean mirrored, int firstActor, int lastActor) {
        this.stacked = stacked;
        this.mirrored = mirrored;
        this.firstActor = firstActor;
        this.lastActor = lastActor;
    }

    void start() { running = true; }

    void stop() { running = false; }
}
