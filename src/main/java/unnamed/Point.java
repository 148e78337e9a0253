/*
 * A mutable pair of integer x and y coordinates with package access.
 */
package unnamed;

public final class Point {
    int x;
    int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
