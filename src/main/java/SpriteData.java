import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 精灵类
 * 用于管理游戏中的精灵图像数据
 */
public final class SpriteData {

    /** 精灵数据索引 */
    public byte[] indexes;
    
    /** 每行像素数 */
    public byte[] rowCounts;
    
    /** 每行像素数据 */
    public byte[][] pixelData;
    
    /** 偏移数据 */
    public short[] extraData;
    
    /** 源矩形数据 */
    public short[] sourceRects;
    
    /** 偏移量数组 */
    public byte[] offsets;
    
    /** 大小数组 */
    public byte[] sizes;
    
    /** 帧数据 */
    public byte[][] frames;

    /**
     * 读取精灵数据
     * 
     * @param input 数据输入流
     * @throws Exception 异常
     */
    public final void readData(DataInputStream input) throws Exception {
        // The layout is two ignored shorts, then the rectangle table, the frame table and the row
        // table. Each rectangle is four unsigned bytes: x, y, width and height, as drawFrame reads
        // them.
        input.readUnsignedShort();
        input.readUnsignedShort();
        int length = input.readUnsignedShort();
        sourceRects = new short[length * 4];
        for (int i = 0; i < length; i++) {
            sourceRects[i * 4] = (short) (input.readByte() & 255);
            sourceRects[i * 4 + 1] = (short) (input.readByte() & 255);
            sourceRects[i * 4 + 2] = (short) (input.readByte() & 255);
            sourceRects[i * 4 + 3] = (short) (input.readByte() & 255);
        }

        length = input.readUnsignedShort();
        offsets = new byte[(length << 2)];
        sizes = new byte[(length << 2)];
        frames = new byte[length][];

        for (int i = 0; i < length; i++) {
            // Each frame has one ignored byte, a piece count n, 4n piece bytes, then 4 offset
            // bytes and 4 size bytes.
            input.readUnsignedByte();
            int pieceCount = input.readUnsignedByte();
            frames[i] = new byte[pieceCount << 2];
            input.readFully(frames[i], 0, pieceCount << 2);
            input.readFully(offsets, i << 2, 4);
            input.readFully(sizes, i << 2, 4);
        }

        length = input.readUnsignedShort();
        rowCounts = new byte[length];
        pixelData = new byte[length][];
        indexes = new byte[length];
        extraData = new short[length << 2];

        for (int i = 0; i < length; i++) {
            int rowSize = input.readUnsignedByte();
            int count = input.readUnsignedByte();
            rowCounts[i] = (byte) count;
            pixelData[i] = new byte[count << 1];
            input.readFully(pixelData[i], 0, count << 1);
            indexes[i] = (byte) input.readUnsignedByte();
            // The leftover bytes hold shorts: with rowSize=12 and count=3 there are (11-6-1)/2=2.
            // extraData has four slots per row, so at most four fit. Each keeps only its high
            // byte, sign-extended.
            count = ((rowSize - 1) - (count << 1) - 1) / 2;

            for (int j = 0; j < count; j++) {
                extraData[(i << 2) + j] = (short) (input.readShort() >> 8);
            }
        }
        // Closes the caller's stream.
        input.close();
    }

    /**
     * 获取指定行指定列的像素值
     * 
     * @param row 行索引
     * @param col 列索引
     * @return 像素值
     */
    public final int getPixel(int row, int col) {
        // Returns the first byte of the pair at col as 0..255, or -1 when either index is out of
        // range.
        if (row >= 0 && row < rowCounts.length)
            if (col >= 0 && col < rowCounts[row])
                return pixelData[row][col << 1] & 255;
            else
                return -1;
        else
            return -1;
    }

    /**
     * 获取指定帧的偏移量
     * 
     * @param frame 帧索引
     * @return 偏移量数组
     */
    public final int[] getOffset(int frame) {
        int[] offset = new int[4];
        for (int i = 0; i < 4; i++) {
            // Values are signed bytes, -128..127. A new array is returned on each call.
            offset[i] = this.offsets[(frame << 2) + i];
        }
        return offset;
    }

    /**
     * 获取指定帧的大小
     * 
     * @param frame 帧索引
     * @return 大小数组
     */
    public final int[] getSize(int frame) {
        int[] size = new int[4];
        for (int i = 0; i < 4; i++) {
            size[i] = this.sizes[(frame << 2) + i];
        }
        return size;
    }

    /**
     * 绘制指定帧
     * 
     * @param g 图形对象
     * @param image 图片
     * @param x 绘制位置X坐标
     * @param y 绘制位置Y坐标
     * @param flipH 是否水平翻转
     * @param flipV 是否垂直翻转
     * @param frame 帧索引
     */
    public final void drawFrame(Graphics g, Image image, int x, int y,
                                boolean flipH, boolean flipV, int frame) {
        byte[] buffer = frames[frame];

        int width, height, drawX, drawY, srcX, srcY;
        boolean fh, fv;

        // Each piece is 4 bytes: rectangle index, flip bits, and signed x and y offsets.
        for (int i = 0; i < buffer.length; i += 4) {
            int index = (buffer[i] & 255) << 2;
            int transform = buffer[i + 1] & 255;

            srcX = sourceRects[index];
            srcY = sourceRects[index + 1];
            width = sourceRects[index + 2];
            height = sourceRects[index + 3];
            // != binds tighter than ^, so the piece's own flip bit toggles the frame flip. A
            // flipped piece in a flipped frame is drawn unflipped.
            fh = flipH ^ (transform & 1) != 0;
            fv = flipV ^ (transform & 2) != 0;

            drawY = y;
            drawX = x;

            if (flipH) drawX -= buffer[i + 2];
            else drawX += buffer[i + 2];
            if (flipV) drawY -= buffer[i + 3];
            else drawY += buffer[i + 3];

            // In a flipped frame a piece is shifted by its own size so its offset marks its far
            // edge, whatever its own flip bit. At x=100 with dx=5 and width 10, it spans 105..115
            // normally and 85..95 when the frame is flipped.
            drawX -= flipH ? width : 0;
            drawY -= flipV ? height : 0;

            int op = getTransform(fh, fv);

            g.drawRegion(image, srcX, srcY, width, height, op, drawX, drawY, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * 获取变换类型
     * 
     * @param flipH 是否水平翻转
     * @param flipV 是否垂直翻转
     * @return 变换类型
     */
    private static int getTransform(boolean flipH, boolean flipV) {
        if (!flipH && !flipV) return Sprite.TRANS_NONE;
        else if (flipH && !flipV) return Sprite.TRANS_MIRROR;
        else if (!flipH && flipV) return Sprite.TRANS_MIRROR_ROT180;
        else return Sprite.TRANS_ROT180;
    }
}
