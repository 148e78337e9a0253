/*
 * Holds a rectangle as four 16-bit fields. The int constructor casts each value, so input outside
 * the short range wraps around.
 */
package unnamed;

/**
 * 短整型的矩形类
 */
public final class ShortRect {
	short left;
	short top;
	short width;
	short height;

	public ShortRect() {
	}

	public ShortRect(int l, int t, int w, int h) {
		this.left = (short) l;
		this.top = (short) t;
		this.width = (short) w;
		this.height = (short) h;
	}
}
