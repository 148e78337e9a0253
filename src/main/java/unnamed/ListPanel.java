/*
 * A framed text panel that scrolls. The constructor wraps the text once through ScrollText and
 * keeps the resulting lines and per-character colours. paint is called each frame to draw the
 * visible slice of lines. onKey only moves scrollIndex, and paint clamps it to the text on each
 * call. An optional opening animation grows the panel from the centre over three frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 可滚动的文本窗口
 */
public final class ListPanel {
    // 滚动显示的文字
    String[] lines;
    String header;
    String footerLeft;
    String footerRight;
    // 滚动起始行
    int scrollIndex;
    int x;
    int y;
    int width;
    int height;
    int maxWidth;
    int maxHeight;
    byte frameStyle;
    // 文字颜色 [行][列]
    int[][] lineColors;
    boolean showFrame;
    boolean showScrollbar;
    // 窗口打开动画
    boolean animating;
    /**
     * Sets the size of each animated frame. The divisor steps 4, 3, 2, giving a quarter size, then
     * a third, then full size, because reaching 1 snaps to the maximum.
     */
    int animDivisor;

    public ListPanel(String text, String data, int x, int y, int width, int height, int animate) {
        showFrame = true;
        showScrollbar = true;
        animDivisor = 4;
        // 显示标题
        header = text;
        maxWidth = width;
        maxHeight = height;

        if (animate == 1) {
            animating = true;
        }

        // 文本分行
        ScrollText scrollText = new ScrollText(data, width - GameCanvas.charWidth * 2);
        lines = scrollText.lines;
        lineColors = scrollText.colors;

        // 窗口坐标
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        // A value of -1 for x or y centres the panel on screen along that axis.
        if (this.x == -1) {
            this.x = (GameCanvas.screenWidth - this.width) / 2;
        }

        if (this.y == -1) {
            this.y = (GameCanvas.screenHeight - this.height) / 2;
        }
    }

    /**
     * 显示信息
     */
    public final void paint(Graphics g) {
        // 窗口打开动画
        if (animating) {
            // 窗口扩大
            width = maxWidth / animDivisor;
            height = maxHeight / animDivisor;
            animDivisor--;

            if (animDivisor <= 1) {
                animDivisor = 1;
                width = maxWidth;
                height = maxHeight;
                animating = false;
            }

            // While animating, the panel is recentred every frame, which overrides any x and y
            // given to the constructor.
            x = (GameCanvas.screenWidth - width) / 2;
            y = (GameCanvas.screenHeight - height) / 2;
        }

        int heightLineCount = 0;
        int bx = 0;
        int by = 0;
        // A header pushes the text down by one row.
        if (header != null) {
            bx = x + GameCanvas.charWidth / 2;
            by = y + GameCanvas.rowHeight;
        } else {
            bx = x + GameCanvas.charWidth / 2;
            by = y;
        }

        if (showFrame) {
            GameScreen.drawPanelFrame(g, x, y, width, height);
        }

        // The header and text are clipped 3 pixels in from each side until resetClip is called.
        g.setClip(x + 3, y, width - 6, height);

        if (header != null) {
            GameScreen.drawLabel(g, header, x + (width - GameScreen.measureString(header)) / 2, y + 2, 0xffff);
        }

        // Finds the smallest row count that covers the height minus one row. Height 100 with
        // rowHeight 15 gives 6, since 6*15=90 is at least 85.
        while (heightLineCount * GameCanvas.rowHeight < height - GameCanvas.rowHeight) {
            heightLineCount++;
        }

        // The upper clamp runs first and the lower clamp second, so text shorter than the panel
        // always ends at index 0.
        if (scrollIndex >= lines.length - heightLineCount) {
            scrollIndex = lines.length - heightLineCount;
        }
        if (scrollIndex <= 0) {
            scrollIndex = 0;
        }

        // Row i is drawn at by plus (i - scrollIndex) rows, so the first visible line sits at by.
        for (int i = this.scrollIndex; i < this.scrollIndex + heightLineCount; i++) {

            if (i < lines.length) {
                g.setColor(0);

                if (i < lines.length) {
                    int charX = 0;
                    for (int j = 0; j < lines[i].length(); j++) {
                        char ch = lines[i].charAt(j);

                        if (this.lineColors != null) {
                            // lineColors is indexed [line][char] and needs an entry for every
                            // character of every line.
                            g.setColor(this.lineColors[i][j]);
                        }

                        GameScreen.drawChar(
                                g, ch, bx + charX, by + i * GameCanvas.rowHeight - this.scrollIndex
                                        * GameCanvas.rowHeight,
                                0);
                        // The x position advances by each character's own width.
                        charX += GameScreen
                                .measureChar(ch);
                    }
                }
            }
        }

        GameScreen.resetClip(g);

        if (showScrollbar) {
            // 滚动条
            GameScreen.menuSprite.drawPart(g, x + 2, y + height - GameScreen.menuSprite.getRect(27).height - 2, 42, 0);
            GameScreen.menuSprite.drawPart(g, x + width - GameScreen.menuSprite.getRect(27).width - 2, y + height
                    - GameScreen.menuSprite.getRect(27).height - 2, 43, 0);
            int scrollX = x + width / 2 - GameScreen.menuSprite.getRect(10).height / 2;
            int scrollY = y + height - GameScreen.menuSprite.getRect(10).width;

            // The arrows appear only when the full text is at least as tall as the panel: frame 5
            // when more text lies below, frame 7 when the view is scrolled down.
            if (lines.length * GameCanvas.rowHeight >= height) {
                if (this.scrollIndex < lines.length - heightLineCount) {
                    GameScreen.menuSprite.drawPart(g, scrollX, scrollY - 2, 45, 5);
                }

                if (this.scrollIndex > 0) {
                    GameScreen.menuSprite.drawPart(g, scrollX, scrollY
                            - GameScreen.menuSprite.getRect(10).width - 2, 45, 7);
                }
            }
        } else {
            // Footers are drawn only when the scrollbar is off, one aligned left and one aligned
            // right along the bottom.
            if (footerLeft != null) {
                GameScreen.drawString(g, footerLeft, x + 2, (y + height) - GameCanvas.rowPadding - 3, 0);
            }

            if (this.footerRight != null) {
                GameScreen.drawString(g, this.footerRight, this.x + this.width
                        - GameScreen.measureString(this.footerRight) - 2,
                        this.y + this.height - GameCanvas.rowPadding - 3, 0);
            }
        }
    }

    /**
     * 按键事件
     */
    public final boolean onKey(int keyCode) {
        // Up and down each have two key codes. Scrolling is not bounded here and is clamped on the
        // next paint. Returns false only for code 7.
        switch (keyCode) {
            case 1:
            case 50:// 上
                scrollIndex--;
                break;
            case 2:
            case 56:// 下
                scrollIndex++;
                break;
            case 7:
                return false;
        }
        return true;
    }
}
