/**
 * 游戏数据类
 * 保存剧情脚本读写的全局游戏状态
 */
public final class GameData {

    /** 玩家输入是否锁定 */
    public static boolean locked;

    /** 场上人物数量 */
    public static int actorCount;

    /** 物品名称 */
    public static String[] itemNames = {"物品0", "物品1", "物品2", "物品3"};

    /**
     * 执行事件
     *
     * @param id 事件ID
     */
    public static void runEvent(int id) {
        // Goes through the canvas's shared handler, which only sets ScriptLoader.blockIndex for
        // the next script load.
        GameCanvas.eventHandler.handle(id);
    }
}
