/**
 * 事件状态类
 * 记录剧情命令8设置的待触发事件
 */
public final class EventState {

    /** 是否启用事件 */
    public static boolean enabled;

    /** 事件ID */
    public static byte eventId;
}
