/*
 * Reads a script resource of semicolon-terminated commands, picks the command at position
 * blockIndex, splits it into a type number and string tokens, and runs it. Running a command
 * updates this object's fields or static state in GameCanvas, GameData and EventState. Each
 * successful loadScript call runs one command and advances the static blockIndex, so repeated
 * calls step through the script in order. Many commands also set GameCanvas.scriptState to the
 * next phase number. initStage applies a preset for stageId once, until command 14 clears
 * initialized.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 剧情加载类
 * 用于加载和执行游戏剧情脚本
 */
public final class ScriptLoader {

    /** 类型归属 */
    public static int commandType;
    
    /** 参数容器 */
    public static Vector tokens;
    
    /** 当前块索引 */
    public static int blockIndex;
    
    /** 图片对象 */
    public Image image;
    
    /** 文本数据 */
    public String textData;
    
    /** 剧情长度 */
    public int stageLimit;
    
    /** 绘图块行数 */
    public int rows;
    
    /** 绘图块列数 */
    public int cols;
    
    /** 绘图偏移X */
    public int offsetX;
    
    /** 绘图偏移Y */
    public int offsetY;
    
    /** 背景偏移X */
    public int originX;
    
    /** 背景偏移Y */
    public int originY;
    
    /** 背景偏移Z */
    public int originZ;
    
    /** 场景转换步骤 */
    public int step;

    /** 人物初始X */
    public int spawnX;
    
    /** 人物初始Y */
    public int spawnY;
    
    /** 是否显示人物 */
    public boolean visible;
    
    /** 时间 */
    public int timer;

    /** 结束事件类型 */
    public int actionType;
    
    /** 结束事件参数数组 */
    public int[] params;
    
    /** 结束事件参数 */
    public int level;
    
    /** 目标索引 */
    public int targetIndex;
    
    /** 目标值 */
    public int targetValue;

    public int extra;
    
    /** 等待时间 */
    public int waitTime;

    /** 是否需要消息显示 */
    public boolean hasMessage;
    
    /** 消息内容 */
    public String message;

    /** 启动剧情块ID */
    public static int stageId;
    
    /** 状态 */
    public static boolean initialized;

    /** 是否启用音效 */
    public static boolean soundEnabled;

    /** 描述文字 */
    public String caption;

    /** 人物参数数组 */
    public int[] stats;
    
    public int count;
    
    public int unitSize;

    /**
     * 构造函数
     * 初始化参数
     */
    public ScriptLoader() {
        // tokens is static, so each new instance replaces the vector shared by every ScriptLoader.
        tokens = new Vector();
        params = new int[4];
        // Default end-event values, kept until a type 7 command with action type 0 or an initStage
        // preset replaces them.
        level = 10;
        params[0] = 0;
        params[1] = 0;
        params[2] = 30;
        params[3] = 500;
        // -1 means no target; only a type 7 command with action type 1 sets one.
        targetIndex = -1;
        stats = new int[8];
        // Every stat starts at 1 except index 1, which starts at 8.
        for (int i = 0; i < 8; i++) {
            stats[i] = 1;
        }
        stats[1] = 8;
    }

    /**
     * 加载关卡剧情文件
     * 
     * @param path 剧情文件路径
     */
    public final void loadScript(String path) {
        InputStream input = getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(input);
        int index = 0;
        int count = 0;
        char current;

        try {
            String temp = new String();
            // The first two bytes of the file are skipped; readChar then reads each character as
            // two big-endian bytes.
            stream.skip(2);
            boolean loop = true;
            // If blockIndex points past the last command, readChar hits the end of the stream and
            // throws EOFException. That is caught below, so nothing runs and blockIndex is
            // unchanged.
            while (loop) {
                switch (current = stream.readChar()) {
                    case 32: // 分隔符 空格
                        // Repeated spaces give an empty temp and are ignored. The first token
                        // becomes commandType; later ones are stored in order as strings.
                        if (temp.length() > 0) {
                            if (index == 0) { // 第一个参数是类型
                                commandType = Integer.parseInt(temp);
                                temp = "";
                                index++;
                                continue;
                            } else {
                                tokens.addElement(temp);
                                temp = "";
                                index++;
                            }
                        }
                        break;

                    case 59: // 分隔符 分号 ;
                        // For example, with blockIndex 2, commands 0 and 1 are tokenized and then
                        // discarded, and command 2 is kept. Its final token (the text before ';')
                        // is added, and blockIndex becomes 3 for the next call.
                        if (count == blockIndex) { // 指定剧情块加载则加入参数容器
                            tokens.addElement(temp);
                            temp = "";
                            index = 0;
                            loop = false;
                            count++;
                            blockIndex++;
                        } else {
                            count++;
                            temp = "";
                            index = 0;
                            // A skipped command's tokens are dropped so they don't mix with the
                            // selected command's tokens.
                            tokens.removeAllElements();

                            // 跳过本行剩余内容
                            while ((current = stream.readChar()) != '\n') {}
                        }
                        break;
                    default:
                        temp = temp + current;
                }
            }

            // Runs only when the selected command was fully read; a parse or index error inside it
            // is caught below.
            executeCommand();
            // Cleared so the next call starts with an empty token list.
            tokens.removeAllElements();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 执行当前剧情
     */
    private void executeCommand() {
        // Each case reads tokens by position. A missing token or a non-numeric one throws, which
        // loadScript catches, leaving the remaining steps of that case undone. Type 17 and unknown
        // types do nothing.
        switch (commandType) {
            case 0: {
                // A 1 enables sound and unlocks GameData. Any other value disables sound, locks
                // it, and resets actor 0's state and action.
                if (Integer.parseInt((String) tokens.elementAt(0)) == 1) {
                    soundEnabled = true;
                    GameData.locked = false;
                } else {
                    soundEnabled = false;
                    GameData.locked = true;
                    GameCanvas.actors[0].state = 0;
                    GameCanvas.actors[0].setAction(0, false);
                }
                GameCanvas.scriptState = 1;
                break;
            }
            case 1: {
                stageLimit = Integer.parseInt((String) tokens.elementAt(0));
                GameCanvas.scriptState = 2;
                break;
            }
            case 2: {
                this.rows = Integer.parseInt((String) tokens.elementAt(0));
                this.cols = Integer.parseInt((String) tokens.elementAt(1));
                this.offsetX = Integer.parseInt((String) tokens.elementAt(2));
                this.offsetY = Integer.parseInt((String) tokens.elementAt(3));
                GameCanvas.scriptState = 3;
                break;
            }
            case 3: {
                int x = Integer.parseInt((String) tokens.elementAt(0));
                int y = Integer.parseInt((String) tokens.elementAt(1));
                int z = Integer.parseInt((String) tokens.elementAt(2));
                this.originX = x;
                this.originY = y;
                this.originZ = z;
                GameCanvas.scriptState = 4;
                break;
            }
            case 4: {
                int x = Integer.parseInt((String) tokens.elementAt(0));
                int y = Integer.parseInt((String) tokens.elementAt(1));
                int visible = Integer.parseInt((String) tokens.elementAt(2));
                int time = Integer.parseInt((String) tokens.elementAt(3));
                spawnX = x;
                spawnY = y;
                if (visible == 0) {
                    this.visible = false;
                } else {
                    this.visible = true;
                }
                timer = time;
                GameCanvas.scriptState = 5;
                break;
            }
            case 5: {
                textData = (String) tokens.elementAt(0);

                GameCanvas.textLines.removeAllElements();
                int index, count;
                index = 0;
                // The text is split into lines of at most 8 characters. For 20 characters it gives
                // 0–8 and 8–16, then stops because 16+8 is not below 20, and the remainder 16–20
                // is added below. Empty text yields one empty line.
                count = 8;

                while (index + count < textData.length()) {
                    String temp = textData.substring(index, index + count);
                    GameCanvas.textLines.addElement(temp);
                    index = index + count;
                }

                // The end index works out to textData.length(), so this is the tail from index to
                // the end.
                String temp = textData.substring(index, index + (textData.length() - index));
                GameCanvas.textLines.addElement(temp);

                textData = null;

                GameCanvas.scriptState = 6;
                break;
            }
            case 6: {
                step = Integer.parseInt((String) tokens.elementAt(0));
                GameCanvas.scriptState = 7;

                break;
            }
            case 7: {
                this.actionType = Integer.parseInt((String) tokens.elementAt(0));

                // Action type 0 sets level and all four params, and type 1 sets target index and
                // value. Other values only change actionType. This case leaves scriptState as it
                // is.
                switch (actionType) {
                    case 0:
                        this.level = Integer.parseInt((String) tokens.elementAt(1));
                        params[0] = Integer.parseInt((String) tokens.elementAt(2));
                        params[1] = Integer.parseInt((String) tokens.elementAt(3));
                        params[2] = Integer.parseInt((String) tokens.elementAt(4));
                        params[3] = Integer.parseInt((String) tokens.elementAt(5));
                        break;
                    case 1:
                        targetIndex = Integer.parseInt((String) tokens.elementAt(1));
                        targetValue = Integer.parseInt((String) tokens.elementAt(2));
                }

                break;
            }
            case 8: {
                if (Integer.parseInt((String) tokens.elementAt(0)) != 0) {
                    // The cast keeps only the low 8 bits, so 300 becomes 44 and 200 becomes -56.
                    byte id = (byte) Integer.parseInt((String) tokens.elementAt(1));
                    EventState.enabled = true;
                    EventState.eventId = id;
                } else {
                    EventState.enabled = false;
                    EventState.eventId = 0;
                }
                break;
            }
            case 9: {
                if (Integer.parseInt((String) tokens.elementAt(0)) == 0) {
                    GameData.locked = false;
                } else {
                    GameData.locked = true;
                }
                break;
            }
            case 10: {
                int id = Integer.parseInt((String) tokens.elementAt(0));
                // The actor at that index is marked with state -1. The count is decremented but
                // held at 0, so removing more actors than are counted leaves it at 0.
                GameCanvas.actors[id].state = -1;
                GameData.actorCount--;
                if (GameData.actorCount < 0) {
                    GameData.actorCount = 0;
                }
                break;
            }
            case 11: {
                this.waitTime = Integer.parseInt((String) tokens.elementAt(0));
                GameCanvas.scriptState = 8;
                break;
            }
            case 12: {
                String path = (String) tokens.elementAt(0);
                this.caption = (String) tokens.elementAt(1);
                try {
                    // If loading fails, image keeps its previous value, and the caption is still
                    // split into lines.
                    image = Image.createImage(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                GameCanvas.textLines.removeAllElements();
                int index, count;
                index = 0;
                count = 8;

                // Same 8-character line splitting as type 5, applied to the caption.
                while (index + count < this.caption.length()) {
                    String temp = this.caption.substring(index, index + count);
                    GameCanvas.textLines.addElement(temp);
                    index = index + count;
                }

                String temp = this.caption.substring(index, index + (this.caption.length() - index));
                GameCanvas.textLines.addElement(temp);

                this.caption = null;

                GameCanvas.scriptState = 9;

                break;
            }
            case 13: {
                GameCanvas.scriptValue = Integer.parseInt((String) tokens.elementAt(0));
                break;
            }
            case 14: {
                // Clearing initialized lets the next initStage call apply the preset for this
                // stageId.
                stageId = Integer.parseInt((String) tokens.elementAt(0));
                initialized = false;
                break;
            }
            case 15: {
                int id = Integer.parseInt((String) tokens.elementAt(0));
                GameCanvas.eventHandler.handle(id);
                break;
            }
            case 16: {
                // Moves actor 0 relative to its current position by the two token values.
                GameCanvas.actors[0].x += Integer.parseInt((String) tokens.elementAt(0));
                GameCanvas.actors[0].y += Integer.parseInt((String) tokens.elementAt(1));
                break;
            }
            case 18: {
                if (Integer.parseInt((String) tokens.elementAt(0)) == 0) {
                    hasMessage = false;
                    message = "";
                } else {
                    hasMessage = true;
                    // When no message token follows the flag, message keeps its previous text.
                    if (tokens.size() > 1) {
                        message = (String) tokens.elementAt(1);
                    }
                }
                break;
            }
            case 19: {
                giveItem(Integer.parseInt((String) tokens.elementAt(0)));
                break;
            }
            case 20: {
                // Being the last case, it needs no break.
                GameData.runEvent(Integer.parseInt((String) tokens.elementAt(0)));
            }
        }
    }

    /**
     * 玩家获得物品
     * 
     * @param id 物品ID
     */
    private static void giveItem(int id) {
        // The item is marked owned and the count is incremented. Giving the same id twice leaves
        // items[id] at 1 but adds 2 to itemCount.
        GameCanvas.actors[0].items[id] = 1;
        GameCanvas.showMessage("获得" + GameData.itemNames[id]);
        GameCanvas.actors[0].itemCount += 1;
    }

    /**
     * 初始化剧情
     */
    public final void initStage() {
        // Runs once per stageId set by command 14, because later calls see initialized true.
        if (!initialized) {
            initialized = true;

            switch (stageId) {
                // Stages 0, 1 and 3 share the preset level 1 with params 80, 100, 100, 60. Stage 1
                // also gives item 1 and stage 3 gives item 2. Stages 4 and 7 set level to their
                // own id with params 0, 0, 500, 500.
                case 0: {
                    this.actionType = 0;
                    this.level = 1;
                    this.params[0] = 80;
                    this.params[1] = 100;
                    this.params[2] = 100;
                    this.params[3] = 60;
                    break;
                }
                case 1: {
                    this.actionType = 0;
                    this.level = 1;
                    this.params[0] = 80;
                    this.params[1] = 100;
                    this.params[2] = 100;
                    this.params[3] = 60;
                    giveItem(1);
                    break;
                }
                case 3: {
                    this.actionType = 0;
                    this.level = 1;
                    this.params[0] = 80;
                    this.params[1] = 100;
                    this.params[2] = 100;
                    this.params[3] = 60;
                    giveItem(2);
                    break;
                }
                case 4: {
                    this.actionType = 0;
                    this.level = 4;
                    this.params[0] = 0;
                    this.params[1] = 0;
                    this.params[2] = 500;
                    this.params[3] = 500;
                    break;
                }
                case 7: {
                    this.actionType = 0;
                    this.level = 7;
                    this.params[0] = 0;
                    this.params[1] = 0;
                    this.params[2] = 500;
                    this.params[3] = 500;
                    break;
                }
            }
            // Shown for every stageId, including ids with no preset case.
            GameCanvas.showMessage("任务完成");
        }
    }
}
