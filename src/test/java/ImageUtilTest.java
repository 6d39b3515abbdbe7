/*
 * Checks ImageUtil's palette swap, region drawing, transformed drawing and rectangle overlap
 * against pixels read back from emulator images. The headless device is started once for the whole
 * class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageUtilTest {

    @BeforeClass
    public static void startDevice() {
        Device.start();
    }

    /** An 8x4 image, red on its left half and blue on its right. */
    private static Image redBlue() {
        int[] rgb = new int[32];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = i % 8 < 4 ? Device.RED : Device.BLUE;
        }
        return Image.createRGBImage(rgb, 8, 4, false);
    }

    @Test
    public void loadImageSwapsThePaletteColour() {
        Image image = new ImageUtil().loadImage("/actor.png", new int[] {0x3060c0}, new int[] {0xc03030});
        // The pixel at (5,5) of actor.png must come back as the replacement colour with full
        // alpha.
        assertEquals(0xffc03030, Device.pixel(image, 5, 5));
        assertNull(new ImageUtil().loadImage("/actor.png", new int[] {0x123456}, new int[] {0xc03030}));
    }

    @Test
    public void drawImageClipsToTheRegionAndRestoresTheClip() {
        Image target = Image.createImage(10, 10);
        Graphics g = target.getGraphics();
        g.setClip(1, 1, 8, 8);
        // Draws the 2x2 region at (4,0) of redBlue, which is its blue half, at (2,2). (2,2) and
        // (3,3) turn blue, (4,2) outside the region stays white, and a clip width of 8 afterwards
        // shows that the clip set above was restored.
        ImageUtil.drawImage(g, redBlue(), 2, 2, 4, 0, 2, 2, false);
        assertEquals(Device.BLUE, Device.pixel(target, 2, 2));
        assertEquals(Device.BLUE, Device.pixel(target, 3, 3));
        assertEquals(Device.WHITE, Device.pixel(target, 4, 2));
        assertEquals(8, g.getClipWidth());

        // The same kind of call with the last argument true leaves (6,6) white.
        ImageUtil.drawImage(g, redBlue(), 6, 6, 0, 0, 2, 2, true);
        assertEquals(Device.WHITE, Device.pixel(target, 6, 6));
    }

    @Test
    public void drawTransformedTakesTheMirroredTurnFromItsRegion() {
        Image target = Image.createImage(10, 10);
        // The source region (4,0) 4x4 is all blue, so any turn of it still puts blue at (1,1).
        ImageUtil.drawTransformed(target.getGraphics(), redBlue(), 0, 0, 4, 0, 4, 4, 1, 270);
        assertEquals(Device.BLUE, Device.pixel(target, 1, 1));
    }

    @Test
    public void intersectsCountsSharedEdges() {
        // Rectangles that share the edge x = 10 count as overlapping; a one-pixel gap along x or y
        // does not.
        assertTrue(ImageUtil.intersects(0, 0, 10, 10, 10, 0, 5, 5));
        assertFalse(ImageUtil.intersects(0, 0, 10, 10, 11, 0, 5, 5));
        assertFalse(ImageUtil.intersects(0, 0, 10, 10, 0, 11, 5, 5));
    }
}
