/*
 * Holds two ShortRect objects made at construction and an integer grid that stays null until it is
 * assigned.
 */
package unnamed;

public final class TwinBuffer {
    ShortRect primary;
    ShortRect secondary;
    int[][] grid;

    public TwinBuffer() {
        this.primary = new ShortRect();
        this.secondary = new ShortRect();
    }
}
