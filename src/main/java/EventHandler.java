/**
 * 事件处理类
 * 一个事件就是一个剧情块
 */
public final class EventHandler {

    /**
     * 处理事件：下一次加载剧情时执行剧情块id
     *
     * @param id 事件ID
     */
    public final void handle(int id) {
        // Only moves the static index; the block runs on the next loadScript call.
        ScriptLoader.blockIndex = id;
    }
}
