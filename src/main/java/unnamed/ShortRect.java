package unnamed;

/**
 * 短整型的矩形类
 */
public final class ShortRect {
	short left;
	short top;
	short right;
	short bottom;

	public ShortRect() {
	}

	public ShortRect(int l, int t, int r, int b) {
		this.left = (short) l;
		this.top = (short) t;
		this.right = (short) r;
		this.bottom = (short) b;
	}
}
