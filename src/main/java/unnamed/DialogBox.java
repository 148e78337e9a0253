/*
 * Lays out a message box anchored to the bottom of the screen, with an optional title bar and a
 * portrait that slides in from the right edge. Its wrapped text is revealed line by line through
 * TypewriterText objects. layout runs once from the constructors and fixes the geometry and the
 * colour codes for each line. After that, draw is called each frame and advance on each key press,
 * moving a two-line window through the text. isAllRevealed reports when every line has finished
 * revealing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 对话框显示类
 */
public final class DialogBox {
	String title;
	String[] lines;
	TypewriterText[] textLines;
	int kind;
	int x;
	int y;
	int right;
	int height;
	/**
	 * Number of text rows visible at once. draw shows currentLine and the line after it, and the
	 * box height is sized from this value.
	 */
	int rowCount = 2;
	int currentLine;
	int padding = 8;
	int[] charCodes;
	/**
	 * Left edge of the portrait image. It starts at the screen's right edge and drawPortrait moves
	 * it left on each frame.
	 */
	int textX = GameCanvas.screenWidth;
	// 图片动画
	int arrowWidth = -1;

	public DialogBox() {
	}

	public DialogBox(String text) {
		layout(null, text, 0, 0);
	}

	public DialogBox(String title, String content, int width, int type) {
		layout(title, content, width, type);
	}

	/**
	 * 设置窗口
	 */
	private void layout(String title, String content,
			int width, int type) {
		// 初始化数据
		this.title = title;
		int usableWidth;
		int paddedWidth;
		// usableWidth ends as the screen width minus one character and both paddings, and
		// alignedWidth reserves two characters for every whole character that fits. Example with a
		// 240-pixel screen and 12-pixel characters: 240-12-16=212, then 212/12*2=34, so text wraps
		// at 178 pixels.
		int alignedWidth = (usableWidth = (usableWidth = GameCanvas.screenWidth - GameCanvas.charWidth)
				- padding * 2)
				/ GameCanvas.charWidth * 2;
		int remainingWidth = usableWidth - alignedWidth;

		charCodes = GameScreen.buildColorMap(content);
		lines = GameScreen.wrapText(content, remainingWidth);

		for (int i = 0; i < lines.length; i++) {
			lines[i] = GameScreen.appendAfterDelimiter(lines[i], '|', "");
		}

		textLines = new TypewriterText[lines.length];
		// j runs across all lines, so charCodes must hold at least as many entries as the wrapped
		// lines have characters in total. Entries are consumed in line order; if there are too
		// few, the copy throws.
		int j = 0;

		for (int i = 0; i < this.textLines.length; i++) {
			int[] lineCharCodes = new int[lines[i].length()];

			for (int k = 0; k < lineCharCodes.length; k++) {
				lineCharCodes[k] = charCodes[j];
				j++;
			}

			this.textLines[i] = new TypewriterText(lines[i], lineCharCodes);
		}

		// 设置窗口
		kind = type;
		this.right = paddedWidth = GameCanvas.screenWidth;
		height = this.rowCount * GameCanvas.rowHeight
				+ this.padding * 2;
		this.x = 0;
		// The box sits flush with the bottom of the screen; the title bar and portrait are drawn
		// above y.
		this.y = GameCanvas.screenHeight - this.height;
	}

	/**
	 * 绘制立绘
	 */
	private int drawPortrait(Graphics g) {
		// 查找图片ID
		int portraitId;
		if ((portraitId = Actor.scriptData.indexOfString(this.title)) == -1) {
			return -1;
		}

		// 绘制图片
		Actor tempActor;
		if ((tempActor = GameScreen.findActorById(portraitId)) != null && tempActor.imageA != null) {
			// The first step is half the portrait width. Each frame moves textX by the step and
			// then halves it, so an 80-pixel image travels 40+20+10+5+2+1=78 pixels and stays put
			// once the step reaches 0.
			if (arrowWidth == -1) {
				arrowWidth = tempActor.imageA.getWidth() / 2;
			}

			// 绘制图片
			int portraitX = this.textX;
			int portraitY = this.y - tempActor.imageA.getHeight();
			g.drawImage(tempActor.imageA, portraitX, portraitY, 0);

			// 更新动画
			this.textX -= arrowWidth;
			if (arrowWidth > 0) {
				arrowWidth /= 2;
			}
		}
		// Returns -1 only when the title is not found among the script strings. An id is still
		// returned when no matching actor or image exists.
		return portraitId;
	}

	/**
	 * 绘制对话框
	 */
	public final void draw(Graphics g) {
		int portraitResult = drawPortrait(g);

		// 绘制窗口背景
		GameScreen.drawAnimatedBar(g, this.x, this.y, this.right,
				this.height, 0);

		if (this.title != null) {
			int titleX = this.x;
			int titleY = this.y - (GameCanvas.rowPadding * 2);
			int titleWidth = GameScreen.measureString(this.title)
					+ (GameCanvas.charWidth * 2);
			int titleHeight = GameCanvas.rowPadding * 2;

			// When kind is above 6 and the title was found, the title bar is right-aligned against
			// the box's right edge; otherwise it sits at the left.
			if (this.kind > 6 && portraitResult != -1) {
				GameScreen.drawAnimatedBar(g, this.
						right
								- titleWidth,
						titleY, titleWidth, titleHeight, 0);
				GameScreen.drawLabel(
						g,
						this.title,
						(this.right
								- titleWidth + this.x + GameCanvas.charWidth),
						(this.y - GameCanvas.rowPadding) - GameCanvas.rowPadding / 2,
						0xb3e2ff);
			} else {
				GameScreen
						.drawAnimatedBar(g, titleX, titleY, titleWidth,
								titleHeight, 0);
				GameScreen
						.drawLabel(
								g,
								this.title,
								this.x + GameCanvas.charWidth,
								(this.y - GameCanvas.rowPadding)
										- GameCanvas.rowPadding / 2,
								0xb3e2ff);
			}
		}

		// 绘制对话文字
		if (this.currentLine < this.textLines.length - 1) {
			// The second visible line is drawn only once the first has finished, so the two lines
			// reveal one after the other.
			this.textLines[this.currentLine].draw(
					g, this.x + this.padding,
					this.y + this.padding);
			if (this.textLines[this.currentLine].finished) {
				this.textLines[this.currentLine + 1].draw(
						g, this.x + this.padding,
						(this.y + this.padding)
								+ GameCanvas.rowPadding);
			}

			if (this.textLines[this.currentLine].finished
					&& this.textLines[this.currentLine + 1].finished) {
				drawNextArrow(g);
			}

		} else if (this.textLines.length == 1) {
			// A dialog with a single line has no following line to pair with, so it is handled on
			// its own.
			this.textLines[this.currentLine].draw(
					g, this.x + this.padding,
					this.y + this.padding);
			if (this.textLines[this.currentLine].finished) {
				drawNextArrow(g);
			}
		}
	}

	private static void drawNextArrow(Graphics g) {
		if (GameScreen.menuSprite != null) {
			// The arrow bobs because animTick mod 3 is subtracted from its y, cycling through 0, 1
			// and 2 pixels upward.
			GameScreen.menuSprite.drawPart(
					g,
					GameCanvas.screenWidth
							- GameScreen.menuSprite.getRect(
									10).height,
					GameCanvas.screenHeight - GameScreen.menuSprite.getRect(10).width
							- (GameScreen.animTick % 3), 45, 5);
		}
	}

	/**
	 * 检查文字是否全部显示完成
	 */
	public final boolean isAllRevealed() {
		// An empty line array counts as fully revealed.
		for (int i = 0; i < this.textLines.length; i++) {
			if (!this.textLines[i].finished) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 向前推进对话内容
	 */
	public final void advance() {
		// Each call does one step: finish the current line, else finish the next line, else scroll
		// down by one line. With three lines, the fifth call leaves currentLine at 2.
		if (this.currentLine < this.textLines.length - 1) {
			if (!this.textLines[this.currentLine].finished) {
				this.textLines[this.currentLine].finish();
			} else if (!this.textLines[this.currentLine + 1].finished) {
				this.textLines[this.currentLine + 1].finish();
			} else {
				this.currentLine++;
			}
		} else if (this.textLines.length == 1) {
			this.textLines[this.currentLine].finish();
		}
	}
}
