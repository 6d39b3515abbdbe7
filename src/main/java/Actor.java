/**
 * 人物类
 * 保存人物的位置、状态、动作和物品
 */
public final class Actor {

    /** 位置X */
    public int x;

    /** 位置Y */
    public int y;

    /** 状态：-1 已移除，0 站立 */
    public int state;

    /** 物品，每个物品名称一格 */
    public int[] items = new int[GameData.itemNames.length];

    /** 物品数量 */
    public int itemCount;

    /** 动作，即绘制的精灵帧 */
    public int action;

    /** 是否镜像绘制 */
    public boolean flip;

    /**
     * 设置动作
     *
     * @param action 动作
     * @param flip 是否镜像
     */
    public final void setAction(int action, boolean flip) {
        // Only records the frame index and mirroring; GameCanvas.paint passes them to
        // SpriteData.drawFrame as the frame and the horizontal flip.
        this.action = action;
        this.flip = flip;
    }
}
