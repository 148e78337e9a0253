package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 位图字体渲染器
 * 通过位图方式渲染文字
 */
public final class BitmapFont {

    /**
     * These fields are static, so every BitmapFont shares one font. Loading another font replaces
     * the glyphs for all instances.
     */
    static int charSize; // 字符大小
    static String charset; // 字符集
    static byte[][] glyphs; // 字形数据

    /**
     * 构造函数
     * @param fontPath 字体文件路径
     */
    public BitmapFont(String fontPath) {
        load(fontPath);
    }

    /**
     * 绘制字符串
     * @param g 图形上下文
     * @param text 要绘制的文本
     * @param x 起始X坐标
     * @param y 起始Y坐标
     */
    public final void drawString(Graphics g, String text, int x, int y) {
        int offset = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            drawChar(g, ch, x + offset, y);
            offset += charWidth(ch); // 使用实际字符宽度
        }
    }

    /**
     * 加载字体文件
     * @param fontPath 字体文件路径
     */
    private static void load(String fontPath) {
        byte[] data = GameScreen.readResource(fontPath);
        // A missing resource returns before the GameCanvas metrics below are set, so they keep
        // their previous values.
        if (data == null)
            return;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        // Any read error is swallowed. The metrics below are still set from whatever charSize was
        // read.
        try {
            // 读取字体头部信息
            charSize = dis.readInt();
            charset = dis.readUTF();

            // 读取字形数据
            glyphs = new byte[charset.length()][];

            for (int i = 0; i < charset.length(); i++) {
                // Each glyph is a 1-bit bitmap with rows packed back to back. For example,
                // charSize 16 gives 32 bytes and charSize 12 gives 18 bytes.
                glyphs[i] = new byte[charSize * charSize / 8];
                dis.read(glyphs[i]);
            }

        } catch (Exception e) { // 忽略异常
        }

        // 更新全局常量
        GameCanvas.charWidth = charSize;
        // With charSize 12, rowPadding is 12 + 2 = 14 and rowHeight is 12 + 3 = 15.
        GameCanvas.rowPadding = GameCanvas.charWidth + GameCanvas.charWidth / 6;
        GameCanvas.rowHeight = GameCanvas.charWidth + GameCanvas.charWidth / 4;
    }

    /**
     * 计算字符串宽度 (使用实际字符宽度)
     * @param str 字符串
     * @return 字符串宽度
     */
    public final int stringWidth(String str) {
        if (str == null)
            return 0;
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            width += charWidth(str.charAt(i));
        }
        return width;
    }

    /**
     * 获取单个字符的宽度
     * @param ch 字符
     * @return 字符宽度
     */
    public static int charWidth(char ch) {
        // Only 33..126 are half width. The space character (32) counts as full width.
        if (ch >= 33 && ch <= 126) {
            return charSize / 2; // ASCII可打印字符宽度为半角
        }
        return charSize; // 非ASCII字符使用全角
    }

    /**
     * 绘制单个字符
     * @param g 图形上下文
     * @param ch 要绘制的字符
     * @param x X坐标
     * @param y Y坐标
     */
    public final void drawChar(Graphics g, char ch, int x, int y) {
        // 查找字符在字符集中的位置
        int glyphIndex = charset.indexOf(ch);
        // A character missing from charset draws nothing, but drawString still advances by its
        // charWidth.
        if (glyphIndex == -1)
            return;

        int[] pixels = new int[charSize * charSize];
        int bitPos = 0; // 位位置
        int byteIndex = 0; // 字节索引
        int rgbPos = 0;
        int byteAlignPos = 0;

        // 获取当前颜色
        int currentColor = -16777216 + g.getColor();

        // 遍历字符的每一像素
        for (int row = 0; row < charSize; row++) {
            for (int col = 0; col < charSize; col++) {
                // Bits are taken MSB first. rgbPos runs across rows without resetting, so
                // byteIndex advances every 8 pixels regardless of row ends.
                bitPos = rgbPos % 8;

                // 检查像素是否开启
                int pixel;
                if ((pixel = bitValue(glyphs[glyphIndex][byteIndex], bitPos)) != 0) {
                    pixels[rgbPos] = currentColor;
                } else {
                    // 0xFFFFFF has alpha 0, so with processAlpha set in drawRGB this pixel is not
                    // drawn.
                    pixels[rgbPos] = 0xFFFFFF; // 透明像素
                }

                rgbPos++;

                // 字节对齐处理
                if (rgbPos % 8 == 0) {
                    byteIndex++;
                }
            }
        }

        // 绘制像素数组
        drawPixels(g, pixels, x, y);
    }

    /**
     * 绘制像素数组
     * @param g 图形上下文
     * @param pixels 像素数组
     * @param x X坐标
     * @param y Y坐标
     */
    private static void drawPixels(Graphics g, int[] pixels, int x, int y) {
        try {
            g.drawRGB(pixels, 0, charSize, x, y, charSize, charSize, true);
        } catch (Exception e) {
            // 忽略绘制异常
        }
    }

    /**
     * 获取数据按位置的值
     * @param data 数据
     * @param position 位置
     * @return 位值
     */
    private static int bitValue(byte data, int position) {
        // For position 0 the mask casts to -128, so the result can be negative. Callers must test
        // for != 0, not > 0.
        return (byte) (data & (byte) (128 >> position));
    }
}
