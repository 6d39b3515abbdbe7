/*
 * Writes a tiny sprite file by hand, reads it with SpriteData.readData, and checks the tables and
 * the pixels drawFrame draws. The file has two zero shorts, then a count-prefixed list of 4-byte
 * rectangles, 14-byte frames and pixel rows. Draw tests render frame 0 at (10,10) on a white 20x20
 * image. An unflipped piece lands at the anchor plus its offset, at (11,12). A flipped frame
 * mirrors around the anchor, so its pixels come out as the anchor minus the offset minus the piece
 * size.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteDataTest {

    @BeforeClass
    public static void startDevice() {
        Device.start();
    }

    /**
     * One 4x4 rectangle at (2,0), one frame drawing it at (+1,+2) with the piece flip bits flip,
     * and one row of two pixels. With trickle set, the stream gives one byte a read call.
     */
    private static SpriteData read(int flip, boolean trickle) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(1);
        out.write(new byte[] {2, 0, 4, 4});
        out.writeShort(1);
        // The last eight bytes come back through getOffset and getSize as signed values, so -3 and
        // -9 show that the bytes are sign-extended.
        out.write(new byte[] {0, 1, 0, (byte) flip, 1, 2, -3, 4, 5, 6, 7, 8, -9, 10});
        out.writeShort(1);
        // getPixel(0,0) must give 200 rather than -56, so this value is read unsigned. The row
        // holds two pixels, so index 2 or row 1 returns -1.
        out.write(new byte[] {6, 2, (byte) 200, 0, 7, 0, 3});
        SpriteData sprite = new SpriteData();
        InputStream in = new ByteArrayInputStream(bytes.toByteArray());
        if (trickle) {
            in = new FilterInputStream(in) {
                public int read(byte[] b, int off, int len) throws IOException {
                    return super.read(b, off, Math.min(len, 1));
                }
            };
        }
        sprite.readData(new DataInputStream(in));
        return sprite;
    }

    /** A 6x4 image: two white columns, then a 4x4 piece whose top row is red and the rest blue. */
    private static Image piece() {
        int[] rgb = new int[24];
        for (int i = 0; i < rgb.length; i++) {
            // Row 0 is indexes 0 to 5, so columns 2 to 5 of the top row are red, columns 0 and 1
            // stay white, and the piece at (2,0) has a red top row over blue.
            rgb[i] = i % 6 < 2 ? Device.WHITE : i < 6 ? Device.RED : Device.BLUE;
        }
        return Image.createRGBImage(rgb, 6, 4, false);
    }

    /** Draws frame 0 at (10, 10) on a white 20x20 image, with the given piece and frame flips. */
    private static Image draw(int flip, boolean flipH, boolean flipV) throws Exception {
        Image target = Image.createImage(20, 20);
        read(flip, false).drawFrame(target.getGraphics(), piece(), 10, 10, flipH, flipV, 0);
        return target;
    }

    @Test
    public void readDataFillsTheTablesFromAStreamThatGivesFewerBytesThanAsked() throws Exception {
        SpriteData sprite = read(0, true);
        assertEquals(200, sprite.getPixel(0, 0));
        assertEquals(7, sprite.getPixel(0, 1));
        assertEquals(-1, sprite.getPixel(0, 2));
        assertEquals(-1, sprite.getPixel(1, 0));
        assertArrayEquals(new int[] {-3, 4, 5, 6}, sprite.getOffset(0));
        assertArrayEquals(new int[] {7, 8, -9, 10}, sprite.getSize(0));
    }

    @Test
    public void drawFrameDrawsThePieceAtItsOffset() throws Exception {
        Image target = draw(0, false, false);
        // The 4x4 piece spans x 11 to 14 and y 12 to 15, so x = 10 and x = 15 on row 12 fall just
        // outside it.
        assertEquals(Device.RED, Device.pixel(target, 11, 12));
        assertEquals(Device.BLUE, Device.pixel(target, 14, 15));
        assertEquals(Device.WHITE, Device.pixel(target, 10, 12));
        assertEquals(Device.WHITE, Device.pixel(target, 15, 12));
    }

    @Test
    public void drawFrameMirrorsAFlippedFrameAroundItsX() throws Exception {
        Image target = draw(0, true, false);
        // Mirrored around x = 10, the left edge is 10 - 1 - 4 = 5, so the piece spans x 5 to 8 and
        // x = 9 stays white.
        assertEquals(Device.RED, Device.pixel(target, 5, 12));
        assertEquals(Device.RED, Device.pixel(target, 8, 12));
        assertEquals(Device.WHITE, Device.pixel(target, 9, 12));
    }

    @Test
    public void drawFrameTurnsAVerticallyFlippedFrameUpsideDown() throws Exception {
        Image target = draw(0, false, true);
        // Flipped vertically, the top is 10 - 2 - 4 = 4, so the piece spans y 4 to 7 with blue at
        // the top, the red row at y = 7 and y = 8 white.
        assertEquals(Device.BLUE, Device.pixel(target, 11, 4));
        assertEquals(Device.RED, Device.pixel(target, 11, 7));
        assertEquals(Device.WHITE, Device.pixel(target, 11, 8));
    }

    @Test
    public void drawFrameKeepsAPieceWithItsOwnFlipOnItsOffset() throws Exception {
        // Setting the piece's own flip bit does not move it: it still starts at (11,12), and when
        // the frame is also flipped it still spans x 5 to 8.
        Image target = draw(1, false, false);
        assertEquals(Device.RED, Device.pixel(target, 11, 12));
        assertEquals(Device.WHITE, Device.pixel(target, 10, 12));
        target = draw(1, true, false);
        assertEquals(Device.RED, Device.pixel(target, 5, 12));
        assertEquals(Device.WHITE, Device.pixel(target, 9, 12));
    }
}
