/** Something that moves on the pitch. */
interface Movable {
}
