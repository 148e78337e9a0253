/*
 * Decodes a packed animation blob as soon as it is constructed. One shared read cursor walks three
 * sections in a fixed order: node rectangles, then sprites, then frame sequences of indices. Each
 * sprite holds a primary rectangle, a secondary rectangle and a grid of four-value rows. Every
 * value, including each count, is a 16-bit big-endian signed integer, so the sections must follow
 * each other in exactly this order with no gaps.
 */
package unnamed;

/**
 * 动画数据
 */
public final class AnimationData {
    // 节点数组
    ShortRect[] nodes;
    // 精灵数组
    TwinBuffer[] sprites;
    // 帧序列
    AnimSequence[] frames;
    byte[] data;
    /**
     * Byte offset of the next value to read; readShort advances it by two on every call and it is
     * never rewound.
     */
    int pos;

    public AnimationData(byte[] src) {
        data = src;
        parse();
    }

    /**
     * 读取动画数据
     */
    private void parse() {
        // 读取节点数据
        short nodeCount = readShort();
        // A negative count makes this allocation throw NegativeArraySizeException, and a blob that
        // ends early makes readShort throw ArrayIndexOutOfBoundsException.
        nodes = new ShortRect[nodeCount];

        for (int i = 0; i < nodeCount; i++) {
            nodes[i] = new ShortRect();
            nodes[i].left = readShort();
            nodes[i].top = readShort();
            nodes[i].width = readShort();
            nodes[i].height = readShort();
        }

        // 读取精灵数据
        short spriteCount = readShort();
        sprites = new TwinBuffer[spriteCount];

        for (int i = 0; i < spriteCount; i++) {
            // 读取精灵矩形数据
            short rectCount = readShort();
            // Each sprite record begins with its grid row count, which is read before the two
            // rectangles even though the grid rows come after them.
            sprites[i] = new TwinBuffer();
            sprites[i].primary.left = readShort();
            sprites[i].primary.top = readShort();
            sprites[i].primary.width = readShort();
            sprites[i].primary.height = readShort();
            sprites[i].secondary.left = readShort();
            sprites[i].secondary.top = readShort();
            sprites[i].secondary.width = readShort();
            sprites[i].secondary.height = readShort();

            // 读取组数据
            sprites[i].grid = new int[rectCount][];
            for (int j = 0; j < rectCount; j++) {
                sprites[i].grid[j] = new int[4];
                sprites[i].grid[j][0] = readShort();
                sprites[i].grid[j][1] = readShort();
                sprites[i].grid[j][2] = readShort();
                sprites[i].grid[j][3] = readShort();
            }
        }

        // 读取帧序列数据
        short frameCount = readShort();
        frames = new AnimSequence[frameCount];

        for (int i = 0; i < frameCount; i++) {
            frames[i] = new AnimSequence();
            frames[i].frames = new int[readShort()];
            for (int j = 0; j < frames[i].frames.length; j++) {
                frames[i].frames[j] = readShort();
            }
        }
    }

    /**
     * 从字节流中读取短整型数据
     */
    private short readShort() {
        // Joins two bytes high byte first. Masking with 0xFF stops the low byte from
        // sign-extending, and the cast restores the sign: 0x01,0x2C gives 300 and 0xFF,0xFE gives
        // -2.
        int value = (data[pos] & 0xFF) << 8 | data[pos + 1] & 0xFF;
        pos += 2;
        return (short) value;
    }
}
