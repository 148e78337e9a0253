/*
 * Draws a tile map larger than the screen from a wrap-around off-screen image a little bigger than
 * the view. setMap installs the tileset and the id and transform grids, then fills the buffer.
 * scrollBy clamps the scroll, and updateTiles redraws one buffer column or row when the scroll
 * leaves the margin. paintMap copies the visible window out in up to four pieces. mapOffsetX and
 * mapOffsetY hold the map pixel position of the buffer's first column and row, and they stay
 * tile-aligned.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingMap {
    private final int bufferWidth;
    private final int bufferHeight;
    private final int bufferCols;
    private final int bufferRows;
    private final int viewWidth;
    private final int viewHeight;
    /**
     * The margin is two tiles of extra map kept beyond the view.
     */
    private final int margin;
    private int tileSize;
    private Image buffer;
    private Graphics bufferGraphics;
    private int tilesPerRow;
    private int mapCols;
    private int mapRows;
    /**
     * The largest scroll values are the map size in pixels minus the view size.
     */
    private int maxScrollX;
    private int maxScrollY;
    public int scrollX;
    public int scrollY;
    public int mapOffsetX;
    public int mapOffsetY;
    private Image tileset;
    private byte[][] tileIds;
    private byte[][] tileAttrs;

    public ScrollingMap(int viewWidth, int viewHeight, int tileSize) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.tileSize = tileSize;
        this.margin = this.tileSize * 2;
        // Each buffer side is the view side rounded up to whole tiles, plus the margin; for
        // example, a 176x204 view with 16-pixel tiles gives a 208x240 buffer of 13 by 15 tiles.
        int w = 0;
        while (w < this.viewWidth) {
            w += this.tileSize;
        }
        this.bufferWidth = this.margin + w;
        int h = 0;
        while (h < this.viewHeight) {
            h += this.tileSize;
        }
        this.bufferHeight = this.margin + h;
        this.bufferCols = this.bufferWidth / this.tileSize;
        this.bufferRows = this.bufferHeight / this.tileSize;
        this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
        this.bufferGraphics = this.buffer.getGraphics();
    }

    public final void setMap(Image tileset, byte[][] tileIds, byte[][] tileAttrs) {
        this.tileset = tileset;
        this.tileIds = tileIds;
        this.tileAttrs = tileAttrs;
        this.mapRows = this.tileIds.length;
        // The grid needs at least one row, and the first row's length is taken as the column
        // count. Scroll and offsets are not reset here.
        this.mapCols = this.tileIds[0].length;
        this.maxScrollX = this.mapCols * this.tileSize - this.viewWidth;
        this.maxScrollY = this.mapRows * this.tileSize - this.viewHeight;
        // Tile ids count across the tileset row by row, so its width sets how many tiles fit in a
        // row.
        this.tilesPerRow = tileset.getWidth() / this.tileSize;
        this.renderAll();
    }

    /**
     * Fills buffer cell (row, col) from map tile (row, col), which matches the buffer only while
     * both offsets are zero. Cells with tile id 0 keep their old pixels.
     */
    private void renderAll() {
        int n = 0;
        for (int row = 0; row < this.bufferRows; ++row) {
            for (int col = 0; col < this.bufferCols; ++col) {
                int sx = this.getTileSrcX(row, col);
                int sy = this.getTileSrcY(row, col);
                int attr = this.getTileAttr(row, col);
                int dx = col * this.tileSize;
                int dy = row * this.tileSize;
                if (sx >= 0) {
                    this.bufferGraphics.drawRegion(this.tileset, sx, sy, this.tileSize, this.tileSize, attr, dx, dy, 0);
                }
            }
        }
    }

    public final void paintMap(Graphics g, int x, int y) {
        // The buffer wraps around, so it is drawn in four pieces.
        int srcX = this.scrollX % this.bufferWidth;
        int srcY = this.scrollY % this.bufferHeight;
        // The scroll maps onto the ring buffer by modulo. For example, with a 208-pixel buffer and
        // a 176-pixel view, scrollX 100 copies 108 pixels from buffer x 100 and then 68 pixels
        // from buffer x 0.
        int widthA = this.bufferWidth - srcX;
        int heightA = this.bufferHeight - srcY;
        this.drawClipped(g, this.buffer, srcX, srcY, widthA, heightA, 0, x, y, 0);
        this.drawClipped(g, this.buffer, 0, srcY, this.viewWidth - widthA, heightA, 0, x + widthA, y, 0);
        this.drawClipped(g, this.buffer, srcX, 0, widthA, this.viewHeight - heightA, 0, x, y + heightA, 0);
        this.drawClipped(g, this.buffer, 0, 0, this.viewWidth - widthA, this.viewHeight - heightA, 0, x + widthA, y + heightA, 0);
    }

    public final void scrollBy(int dx, int dy) {
        int newScrollX = dx + this.scrollX;
        int newScrollY = dy + this.scrollY;
        // Each axis is held between 0 and its largest scroll before the buffer is updated.
        if (newScrollX < 0) {
            newScrollX = 0;
        }
        if (newScrollY < 0) {
            newScrollY = 0;
        }
        if (newScrollX > this.maxScrollX) {
            newScrollX = this.maxScrollX;
        }
        if (newScrollY > this.maxScrollY) {
            newScrollY = this.maxScrollY;
        }
        this.updateTiles(newScrollX, newScrollY);
    }

    /**
     * The buffer shifts by at most one tile per axis per call. Going forward, the map column just
     * past the buffer's right edge is drawn into the slot of the column being dropped, and the
     * offset advances only after that; at the map's last column nothing changes. Going back, the
     * offset retreats first, so the redraw fills that slot with the new leftmost column. Rows
     * follow the same steps vertically.
     */
    private void updateTiles(int newScrollX, int newScrollY) {
        this.scrollX = newScrollX;
        this.scrollY = newScrollY;
        // For example, with 16-pixel tiles and a 208-pixel buffer, scrollX 33 at offset 0 draws
        // map column 13 at buffer x 0 and moves the offset to 16.
        if (newScrollX > this.mapOffsetX + this.margin) {
            int col = this.getEndColumn();
            if (col < this.mapCols) {
                this.redrawColumn(col, this.getTileRow(), this.getRowsBelow(), this.getPixelOffsetX(), this.getPixelOffsetY());
                this.mapOffsetX += this.tileSize;
            }
        }
        if (newScrollX < this.mapOffsetX) {
            this.mapOffsetX -= this.tileSize;
            this.redrawColumn(this.getTileColumn(), this.getTileRow(), this.getRowsBelow(), this.getPixelOffsetX(), this.getPixelOffsetY());
        }
        if (newScrollY > this.mapOffsetY + this.margin) {
            int row = this.getEndRow();
            if (row < this.mapRows) {
                this.redrawRow(this.getTileColumn(), row, this.getColsRight(), this.getPixelOffsetX(), this.getPixelOffsetY());
                this.mapOffsetY += this.tileSize;
            }
        }
        if (newScrollY < this.mapOffsetY) {
            this.mapOffsetY -= this.tileSize;
            this.redrawRow(this.getTileColumn(), this.getTileRow(), this.getColsRight(), this.getPixelOffsetX(), this.getPixelOffsetY());
        }
    }

    /**
     * A missing grid or an out-of-range cell gives transform 0; otherwise the stored byte is
     * passed to drawRegion as the transform.
     */
    private int getTileAttr(int row, int col) {
        if (this.tileAttrs == null) {
            return 0;
        }
        if (row < 0 || col < 0) {
            return 0;
        }
        if (row >= this.tileAttrs.length || col >= this.tileAttrs[0].length) {
            return 0;
        }
        return this.tileAttrs[row][col];
    }

    /**
     * Ids count from 1 and their sign is ignored; with 8 tiles per row and 16-pixel tiles, id 10
     * reads from (16, 16). Id 0 returns -1 so the cell is skipped, and outside the map both
     * getters return 0, which draws the tileset's first tile.
     */
    private int getTileSrcX(int row, int col) {
        if (this.tileIds == null) {
            return 0;
        }
        if (row < 0 || col < 0) {
            return 0;
        }
        if (row >= this.tileIds.length || col >= this.tileIds[0].length) {
            return 0;
        }
        int tileId = Math.abs(this.tileIds[row][col]);
        if (tileId == 0) {
            return -1;
        }
        return (tileId - 1) % this.tilesPerRow * this.tileSize;
    }

    private int getTileSrcY(int row, int col) {
        if (this.tileIds == null) {
            return 0;
        }
        if (row < 0 || col < 0) {
            return 0;
        }
        if (row >= this.tileIds.length || col >= this.tileIds[0].length) {
            return 0;
        }
        int tileId = Math.abs(this.tileIds[row][col]);
        if (tileId == 0) {
            return -1;
        }
        return (tileId - 1) / this.tilesPerRow * this.tileSize;
    }

    /**
     * Empty pieces are skipped and sizes are capped at the view, so no piece draws more than one
     * view.
     */
    private void drawClipped(Graphics g, Image image, int sx, int sy, int w, int h, int trans, int dx, int dy, int anchor) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (w > this.viewWidth) {
            w = this.viewWidth;
        }
        if (h > this.viewHeight) {
            h = this.viewHeight;
        }
        g.drawRegion(image, sx, sy, w, h, trans, dx, dy, anchor);
    }

    /**
     * Draws one map column at buffer x pixelOffsetX. Rows from startRow fill downward from
     * pixelOffsetY, and the rest wrap to the top. With a 240-pixel buffer, 16-pixel tiles and
     * pixelOffsetY 64, rowsBelow is 11, so the first 11 rows land at y 64 to 224 and the last 4 at
     * y 0 to 48.
     */
    private void redrawColumn(int col, int startRow, int rowsBelow, int pixelOffsetX, int pixelOffsetY) {
        int i = 0;
        for (i = 0; i < rowsBelow; ++i) {
            int sx = this.getTileSrcX(startRow + i, col);
            int sy = this.getTileSrcY(startRow + i, col);
            int attr = this.getTileAttr(startRow + i, col);
            int dy = i * this.tileSize + pixelOffsetY;
            if (sx >= 0) {
                this.bufferGraphics.drawRegion(this.tileset, sx, sy, this.tileSize, this.tileSize, attr, pixelOffsetX, dy, 0);
            }
        }
        i = rowsBelow;
        while (i < this.bufferRows) {
            int sx = this.getTileSrcX(startRow + i, col);
            int sy = this.getTileSrcY(startRow + i, col);
            int attr = this.getTileAttr(startRow + i, col);
            int dy = (i - rowsBelow) * this.tileSize;
            if (sx >= 0) {
                this.bufferGraphics.drawRegion(this.tileset, sx, sy, this.tileSize, this.tileSize, attr, pixelOffsetX, dy, 0);
            }
            ++i;
        }
    }

    /**
     * Uses the same wrap across one row: columns from startCol fill rightward from pixelOffsetX,
     * and the rest wrap to x 0.
     */
    private void redrawRow(int startCol, int row, int colsRight, int pixelOffsetX, int pixelOffsetY) {
        int i = 0;
        for (i = 0; i < colsRight; ++i) {
            int sx = this.getTileSrcX(row, startCol + i);
            int sy = this.getTileSrcY(row, startCol + i);
            int attr = this.getTileAttr(row, startCol + i);
            int dx = i * this.tileSize + pixelOffsetX;
            if (sx >= 0) {
                this.bufferGraphics.drawRegion(this.tileset, sx, sy, this.tileSize, this.tileSize, attr, dx, pixelOffsetY, 0);
            }
        }
        i = colsRight;
        while (i < this.bufferCols) {
            int sx = this.getTileSrcX(row, startCol + i);
            int sy = this.getTileSrcY(row, startCol + i);
            int attr = this.getTileAttr(row, startCol + i);
            int dx = (i - colsRight) * this.tileSize;
            if (sx >= 0) {
                this.bufferGraphics.drawRegion(this.tileset, sx, sy, this.tileSize, this.tileSize, attr, dx, pixelOffsetY, 0);
            }
            ++i;
        }
    }

    /**
     * Gives the map column of the buffer's first column.
     */
    private int getTileColumn() {
        return this.mapOffsetX / this.tileSize;
    }

    private int getTileRow() {
        return this.mapOffsetY / this.tileSize;
    }

    /**
     * Gives the position of that first column inside the ring buffer.
     */
    private int getPixelOffsetX() {
        return this.mapOffsetX % this.bufferWidth;
    }

    private int getPixelOffsetY() {
        return this.mapOffsetY % this.bufferHeight;
    }

    /**
     * Gives the first map column past the buffer's far edge, which is the next one brought in when
     * scrolling forward.
     */
    private int getEndColumn() {
        return (this.mapOffsetX + this.bufferWidth) / this.tileSize;
    }

    private int getEndRow() {
        return (this.mapOffsetY + this.bufferHeight) / this.tileSize;
    }

    /**
     * Counts the whole tiles from the first row's ring position down to the buffer bottom.
     */
    private int getRowsBelow() {
        return (this.bufferHeight - this.mapOffsetY % this.bufferHeight) / this.tileSize;
    }

    private int getColsRight() {
        return (this.bufferWidth - this.mapOffsetX % this.bufferWidth) / this.tileSize;
    }

    /**
     * Goes back to the map origin and refills the whole buffer, which is the state renderAll
     * assumes.
     */
    public final void reset() {
        this.scrollY = 0;
        this.scrollX = 0;
        this.mapOffsetY = 0;
        this.mapOffsetX = 0;
        this.renderAll();
    }
}
