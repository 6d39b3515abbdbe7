/*
 * Builds the stage and drives the game. The constructor loads the sprite tables and both actor
 * images and places three actors. run() then advances the script about ten times a second,
 * switches music on or off when ScriptLoader.soundEnabled changes, and repaints. Script commands
 * change the static actors, textLines and message, and paint() reads them on the display thread.
 * Because actors is static and the script code reaches it through GameCanvas, the constructor must
 * fill it before any script block moves or removes an actor.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画面类
 * 运行剧情脚本，绘制人物、图片和文字，播放音乐
 */
public final class GameCanvas extends Canvas implements Runnable {

    /** 人物，0 为玩家 */
    public static Actor[] actors;

    /** 剧情阶段 */
    public static int scriptState;

    /** 剧情数值 */
    public static int scriptValue;

    /** 显示的文字行 */
    public static Vector textLines = new Vector();

    /** 事件处理 */
    public static EventHandler eventHandler = new EventHandler();

    /** 显示的消息 */
    public static String message;

    /** 剧情 */
    public ScriptLoader script;

    /** 音乐 */
    public MusicPlayer music;

    /** 精灵数据 */
    public SpriteData sprite;

    /** 玩家图片 */
    public Image playerImage;

    /** 换色后的其他人物图片 */
    public Image otherImage;

    /**
     * 构造函数
     * 加载剧情、音乐、精灵和图片，放置人物
     */
    public GameCanvas() {
        script = new ScriptLoader();
        music = new MusicPlayer();
        ImageUtil imageUtil = new ImageUtil();
        sprite = new SpriteData();
        try {
            // The sprite tables and the player image share one try, so if readData throws,
            // playerImage is never created.
            sprite.readData(new DataInputStream(getClass().getResourceAsStream("/actor.dat")));
            playerImage = Image.createImage("/actor.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A second copy of the same sheet with pixels of 0x3060c0 changed to 0xc03030, so
        // non-player actors are drawn in another colour.
        otherImage = imageUtil.loadImage("/actor.png", new int[] {0x3060c0}, new int[] {0xc03030});

        actors = new Actor[3];
        for (int i = 0; i < actors.length; i++) {
            actors[i] = new Actor();
            // Actors sit at the quarter points across the screen, all on the vertical middle: a
            // width of 240 gives x = 60, 120 and 180.
            actors[i].x = getWidth() * (i + 1) / 4;
            actors[i].y = getHeight() / 2;
            // i % 2 gives frames 0, 1, 0, and only actor 2 is mirrored.
            actors[i].setAction(i % 2, i == 2);
        }
        // Starts at the array length; script commands that remove an actor lower it, and
        // GameMIDletTest waits for it to drop to 2.
        GameData.actorCount = actors.length;
    }

    /**
     * 显示消息，直到下一条消息
     *
     * @param text 消息
     */
    public static void showMessage(String text) {
        message = text;
    }

    /**
     * 游戏循环，每秒约十次
     */
    public void run() {
        // Once set, loadScript is never called again, but the wait countdown and music checks keep
        // running.
        boolean ended = false;
        boolean playing = false;
        while (true) {
            // Called on every tick; ScriptLoaderTest shows it acts only once per stage.
            script.initStage();
            // A positive waitTime holds the script for that many 100 ms ticks before the next
            // block loads.
            if (script.waitTime > 0) {
                script.waitTime--;
            } else if (!ended) {
                // A call that leaves blockIndex where it was has reached the end of the script.
                int block = ScriptLoader.blockIndex;
                script.loadScript("/script.txt");
                ended = ScriptLoader.blockIndex == block;
            }
            // playing remembers the last applied sound state, so play or stopAll runs only when
            // the flag changes, not on every tick.
            if (ScriptLoader.soundEnabled != playing) {
                playing = ScriptLoader.soundEnabled;
                if (playing) {
                    music.play(0, -1);
                } else {
                    music.stopAll();
                }
            }
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Interrupting the game thread is the only way out of the loop.
                return;
            }
        }
    }

    /**
     * 绘制画面
     *
     * @param g 图形对象
     */
    protected void paint(Graphics g) {
        // Clears the whole screen to white each frame before drawing.
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        Image image = script.image;
        if (image != null) {
            // Centred horizontally, 4 px from the top, with the whole image as the source region.
            ImageUtil.drawImage(g, image, (getWidth() - image.getWidth()) / 2, 4, 0, 0,
                    image.getWidth(), image.getHeight(), false);
        }

        for (int i = 0; i < actors.length; i++) {
            // State -1 marks a removed actor, which is not drawn.
            if (actors[i].state != -1) {
                // Actor 0 uses the original sheet and the others use the recoloured copy; vertical
                // flip is always off.
                sprite.drawFrame(g, i == 0 ? playerImage : otherImage, actors[i].x, actors[i].y,
                        actors[i].flip, false, actors[i].action);
            }
        }

        g.setColor(0x000000);
        int lineHeight = g.getFont().getHeight();
        // The script thread refills textLines; holding its lock keeps the lines whole while drawn.
        synchronized (textLines) {
            // Bottom-aligns the text and leaves the last line for the message. With a height of
            // 320, a line height of 16 and 2 lines, y = 320 - 48 = 272, so the lines sit at 272
            // and 288 and the message at 304.
            int y = getHeight() - lineHeight * (textLines.size() + 1);
            for (int i = 0; i < textLines.size(); i++) {
                g.drawString((String) textLines.elementAt(i), 4, y + i * lineHeight, Graphics.LEFT | Graphics.TOP);
            }
        }
        // The message stays on screen until showMessage replaces it.
        if (message != null) {
            g.drawString(message, 4, getHeight() - lineHeight, Graphics.LEFT | Graphics.TOP);
        }
    }
}
