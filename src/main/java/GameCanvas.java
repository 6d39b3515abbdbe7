import java.util.Vector;

/**
 * 游戏画面类
 * 保存剧情脚本读写的画面状态
 */
public final class GameCanvas {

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

    /**
     * 显示消息，直到下一条消息
     *
     * @param text 消息
     */
    public static void showMessage(String text) {
        message = text;
    }
}
