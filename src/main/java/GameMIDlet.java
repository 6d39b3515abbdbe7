/*
 * Builds the canvas once, shows it and starts its game loop on a new thread; pausing or destroying
 * only stops the music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏MIDlet
 * 创建游戏画面并启动游戏循环
 */
public final class GameMIDlet extends MIDlet {

    /** 游戏画面 */
    private GameCanvas canvas;

    protected void startApp() {
        // The null check stops a resumed MIDlet from building a second canvas and loop thread.
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
        canvas.music.stopAll();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.music.stopAll();
    }
}
