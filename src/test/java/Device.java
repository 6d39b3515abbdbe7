/*
 * Starts a headless emulator with in-memory record stores so tests can create images, and reads
 * back one ARGB pixel, alpha included.
 */
import javax.microedition.lcdui.Image;

/** The emulator's device for tests that make images, and what they read back. */
final class Device {

    static final int RED = 0xffff0000;
    static final int BLUE = 0xff0000ff;
    static final int WHITE = 0xffffffff;

    static void start() {
        org.microemu.app.Headless.main(new String[] {"--rms", "memory"});
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }
}
