import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 图片处理工具类
 * 用于图片加载、颜色替换、图片绘制和图形变换等
 */
public final class ImageUtil {

    /** CRC32校验表，用于PNG文件处理 */
    public static int[] crcTable = new int[256];

    /**
     * 构造函数，初始化CRC表
     */
    public ImageUtil() {
        // crcTable is static and filled only here. crc32 reads it, so a recolored PNG gets a valid
        // checksum only after an ImageUtil has been constructed. Rebuilding it on each
        // construction yields the same values.
        buildCrcTable();
    }

    /**
     * 加载图片并替换指定颜色
     * 
     * @param path 图片路径
     * @param sourceColors 源颜色数组
     * @param targetColors 目标颜色数组
     * @return 处理后的图片对象，失败时返回null
     */
    public final Image loadImage(String path, int[] sourceColors, int[] targetColors) {
        try {
            // The resource is read twice because its size is not known up front. This first stream
            // is drained only to count bytes, and a fresh stream below fills the buffer. A missing
            // resource gives a null stream; the exception that follows is caught and null is
            // returned.
            InputStream input = getClass().getResourceAsStream(path);
            int count = 0;

            // 获取图片文件大小
            while (input.read() != -1) {
                count++;
            }
            input.close();

            byte[] buffer = new byte[count];
            input = getClass().getResourceAsStream(path);
            new DataInputStream(input).readFully(buffer);
            input.close();

            // 替换图片中的颜色
            for (int i = 0; i < sourceColors.length; i++) {
                // Each colour is 0xRRGGBB, so 0x336699 gives r=0x33, g=0x66, b=0x99. targetColors
                // needs at least as many entries as sourceColors. Replacements run in order on the
                // same buffer, so a later source colour can match a colour written by an earlier
                // one. If recolorPng returns null, the next step throws and loadImage returns
                // null.
                buffer = recolorPng(buffer, (sourceColors[i] >> 16) & 0xff, (sourceColors[i] >> 8) & 0xff,
                        sourceColors[i] & 0xff, (targetColors[i] >> 16) & 0xff, (targetColors[i] >> 8) & 0xff,
                        targetColors[i] & 0xff);
            }

            return Image.createImage(buffer, 0, buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 重新指定PNG文件的调色板颜色
     * 
     * @param png PNG文件数据
     * @param r1 源颜色R分量
     * @param g1 源颜色G分量
     * @param b1 源颜色B分量
     * @param r2 目标颜色R分量
     * @param g2 目标颜色G分量
     * @param b2 目标颜色B分量
     * @return 重置颜色后的PNG文件数据，失败时返回null
     */
    private byte[] recolorPng(byte[] png, int r1, int g1, int b1, int r2, int g2, int b2) {
        int i, j, matching, length;
        // Chunk types are compared as the lowercase hex text Integer.toHexString prints for each
        // byte. Negative bytes print as eight digits and never match.
        String[] IDATName = {"49", "44", "41", "54"};
        String[] PLTEName = {"50", "4c", "54", "45"};

        matching = 0;
        length = 0;

        // PNG文件签名检查
        if (png[1] != 80 || png[2] != 78 || png[3] != 71 || png[4] != 13 || png[5] != 10 || png[6] != 26 || png[7] != 10) {
            // Bytes 1 to 7 must equal the fixed PNG signature bytes, otherwise the data is
            // rejected.
            return null;
        }

        // matching counts how many type bytes in a row have matched so far. Any other byte resets
        // it. The scan stops at the first complete PLTE or IDAT type.
        for (i = 0; i < png.length; i++) {
            if (Integer.toHexString(png[i]).equals(PLTEName[matching])) {
                // 找到PLTE块
                if (++matching >= 4) {
                    // The four bytes before the type name hold the chunk length, big-endian. j=4
                    // reads png[i-7] with weight 2^24, down to j=1 reading png[i-4]. Bytes 00 00
                    // 00 0C give length 12, which is four RGB entries. Zero bytes add nothing and
                    // are skipped.
                    for (j = 4; j > 0; j--) {
                        if (png[i - j - 3] != 0) {
                            switch (j) {
                                case 1:
                                    length += (png[i - j - 3] < 0 ? png[i - j - 3] + 256 : png[i - j - 3]) * 1;
                                    break;
                                case 2:
                                    length += (png[i - j - 3] < 0 ? png[i - j - 3] + 256 : png[i - j - 3]) * 256;
                                    break;
                                case 3:
                                    length += (png[i - j - 3] < 0 ? png[i - j - 3] + 256 : png[i - j - 3]) * 65536;
                                    break;
                                case 4:
                                    length += (png[i - j - 3] < 0 ? png[i - j - 3] + 256 : png[i - j - 3]) * 16777216;
                                    break;
                            }
                        }
                    }
                    // Palette data starts right after the type name. If no entry equals the source
                    // colour, the whole image fails.
                    if (!replaceColor(png, length, i + 1, r1, g1, b1, r2, g2, b2)) {
                        return null;
                    }
                    break;
                }
            } else if (Integer.toHexString(png[i]).equals(IDATName[matching])) {
                // 先遇到IDAT块则没有可替换的调色板，失败
                if (++matching >= 4) {
                    return null;
                }
            } else {
                if (matching != 0) {
                    matching = 0;
                }
            }
        }

        // 重新计算CRC32校验码
        j = crc32(png, i - 3, length + 4);
        // The chunk CRC covers the type and the data, so it starts at i-3, spans length+4 bytes,
        // and is stored big-endian right after the data. With the type ending at i=40 and length
        // 12, the CRC is taken over png[37..52] and written to png[53..56].
        png[i + length + 4] = toByte(j >>> 0);
        png[i + length + 3] = toByte(j >>> 8);
        png[i + length + 2] = toByte(j >>> 16);
        png[i + length + 1] = toByte(j >>> 24);

        return png;
    }

    /**
     * 构建CRC32校验表
     */
    private static void buildCrcTable() {
        int previous;
        int index;

        // Standard CRC-32 table built from the reflected polynomial 0xedb88320. Each entry is its
        // index after eight shift-and-xor rounds.
        for (index = 0; index < 256; index++) {
            previous = index;
            for (int i = 0; i < 8; i++) {
                if ((previous & 1) == 1) {
                    previous = (previous >>> 1) ^ 0xedb88320;
                } else {
                    previous = previous >>> 1;
                }
                crcTable[index] = previous;
            }
        }
    }

    /**
     * 将颜色替换成指定颜色
     * 
     * @param png PNG数据
     * @param length 长度
     * @param start 开始位置
     * @param r1 源颜色R分量
     * @param g1 源颜色G分量
     * @param b1 源颜色B分量
     * @param r2 目标颜色R分量
     * @param g2 目标颜色G分量
     * @param b2 目标颜色B分量
     * @return 处理是否成功
     */
    private boolean replaceColor(byte[] png, int length, int start, int r1, int g1, int b1, int r2, int g2, int b2) {
        // Walks the palette in 3-byte RGB steps. Only the first entry equal to (r1,g1,b1) is
        // rewritten, and the method returns true right after it.
        int i = start;

        while ((i - start) <= length) {
            if (png[i] == toByte(r1) && png[i + 1] == toByte(g1) && png[i + 2] == toByte(b1)) {
                png[i] = toByte(r2);
                png[i + 1] = toByte(g2);
                png[i + 2] = toByte(b2);

                return true;
            }
            i += 3;
        }
        return false;
    }

    /**
     * 将整型转换为字节类型
     * 
     * @param n 整型值
     * @return 字节值
     */
    private static byte toByte(int n) {
        // Keeps the low 8 bits, so component 200 becomes byte -56, the same bit pattern as palette
        // byte 0xC8.
        if (n <= -1) {
            return (byte) (n + 256);
        } else {
            return (byte) n;
        }
    }

    /**
     * 计算CRC32校验码
     * 
     * @param x 源数据
     * @param offset 偏移量
     * @param length 长度
     * @return CRC32校验码
     */
    private static int crc32(byte[] x, int offset, int length) {
        // Standard CRC-32: the register starts as all ones and the result is inverted, as PNG
        // chunk checksums require.
        int crc = 0xffffffff;

        for (int i = 0; i < length; i++) {
            crc = crcTable[(crc ^ x[offset + i]) & 0xff] ^ (crc >>> 8);
        }
        return ~crc;
    }

    /**
     * 绘制图片
     * 
     * @param g 图形对象
     * @param img 图片
     * @param x 绘制位置X坐标
     * @param y 绘制位置Y坐标
     * @param imgx 图片X偏移
     * @param imgy 图片Y偏移
     * @param width 绘制宽度
     * @param height 绘制高度
     * @param hidden 为true时不绘制
     */
    public static void drawImage(Graphics g, Image img, int x, int y, int imgx, int imgy, int width, int height, boolean hidden) {
        // The caller's clip is saved and restored, because setClip replaces the clip rather than
        // narrowing it. The image is shifted so its point (imgx, imgy) lands at (x, y). When
        // hidden is true nothing is drawn, but the clip is still restored.
        int tx = g.getClipX();
        int ty = g.getClipY();
        int tw = g.getClipWidth();
        int th = g.getClipHeight();

        g.setClip(x, y, width, height);
        if (!hidden) {
            g.drawImage(img, x - imgx, y - imgy, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(tx, ty, tw, th);
    }

    /**
     * 绘制图片的不同状态
     * 
     * @param g 图形对象
     * @param img 图片
     * @param x 绘制位置X坐标
     * @param y 绘制位置Y坐标
     * @param imgx 图片X偏移
     * @param imgy 图片Y偏移
     * @param width 绘制宽度
     * @param height 绘制高度
     * @param flip 变换类型
     * @param degree 旋转角度
     */
    public final static void drawTransformed(Graphics g, Image img, int x, int y, int imgx, int imgy,
                                             int width, int height, int flip, int degree) {
        int tx = g.getClipX();
        int ty = g.getClipY();
        int tw = g.getClipWidth();
        int th = g.getClipHeight();

        // A 90 or 270 degree turn swaps the drawn width and height, so the clip swaps them too.
        // Any other nonzero degree draws nothing.
        if (degree != 0) {
            g.setClip(x, y, height, width);
        } else {
            g.setClip(x, y, width, height);
        }

        if (flip == 1) { // HL反射
            switch (degree) {
                case 0:
                    g.drawRegion(img, imgx, imgy, width, height, Sprite.TRANS_MIRROR, x, y,
                            Graphics.LEFT | Graphics.TOP);
                    break;
                case 90:
                    g.drawRegion(img, imgx, imgy, width, height, Sprite.TRANS_MIRROR_ROT90, x, y,
                            Graphics.LEFT | Graphics.TOP);
                    break;
                case 270:
                    g.drawRegion(img, imgx, imgy, width, height, Sprite.TRANS_MIRROR_ROT270, x, y,
                            Graphics.LEFT | Graphics.TOP);
                    break;
            }
        } else if (flip == 2) { // VL反射
            switch (degree) {
                case 0:
                    // A mirror plus a 180 degree rotation gives a vertical flip.
                    g.drawRegion(img, imgx, imgy, width, height, Sprite.TRANS_MIRROR_ROT180, x, y,
                            Graphics.LEFT | Graphics.TOP);
                    break;
                case 90:
                    g.drawRegion(img, imgx, imgy, width, height, Sprite.TRANS_MIRROR_ROT270, x, y,
                            Graphics.LEFT | Graphics.TOP);
                    break;
                case 270:
                    g.drawRegion(img, imgx, imgy, width, height, Sprite.TRANS_MIRROR_ROT90, x, y,
                            Graphics.LEFT | Graphics.TOP);
                    break;
            }
        } else { // 不翻转
            switch (degree) {
                case 0:
                    g.drawImage(img, x - imgx, y - imgy, Graphics.LEFT | Graphics.TOP);
                    break;
                case 90:
                    g.drawRegion(img, imgx, imgy, width, height, Sprite.TRANS_ROT90, x, y,
                            Graphics.LEFT | Graphics.TOP);
                    break;
                case 270:
                    g.drawRegion(img, imgx, imgy, width, height, Sprite.TRANS_ROT270, x, y,
                            Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }
        g.setClip(tx, ty, tw, th);
    }

    /**
     * 判断矩形是否相交
     * 
     * @param x 矩形1的X坐标
     * @param y 矩形1的Y坐标
     * @param w 矩形1的宽度
     * @param h 矩形1的高度
     * @param tx 矩形2的X坐标
     * @param ty 矩形2的Y坐标
     * @param tw 矩形2的宽度
     * @param th 矩形2的高度
     * @return 是否相交
     */
    public final static boolean intersects(int x, int y, int w, int h, int tx, int ty, int tw, int th) {
        // Comparisons are inclusive, so rectangles that only share an edge count as intersecting:
        // (0,0,10,10) and (10,0,5,5) return true.
        if (ty + th >= y && ty <= y + h && tx + tw >= x && tx <= x + w) {
            return true;
        }

        return false;
    }
}
