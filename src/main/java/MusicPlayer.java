/*
 * Loads every MIDI resource listed in resourcePaths into its own realized Player, with that
 * player's VolumeControl kept at the same index. play stops all players and then starts the chosen
 * one with a loop count, so at most one track is started at a time. A resource that is missing or
 * fails to load leaves a null slot, which play skips.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音乐播放器类
 * 用于管理游戏的音频播放
 */
public final class MusicPlayer {

    /** 音乐资源路径数组 */
    public final String[] resourcePaths = {
        "/music.mid",
    };

    /** 播放器数组 */
    private Player[] players;
    
    /** 音量控制器数组 */
    private VolumeControl[] volumeControls;
    
    /** 当前音量 */
    public static int volume;

    /**
     * 构造函数
     * 初始化所有音乐资源
     */
    public MusicPlayer() {
        // Static, so creating another MusicPlayer resets the shared volume to 70.
        volume = 70;
        players = new Player[resourcePaths.length];
        volumeControls = new VolumeControl[resourcePaths.length];
        
        for (int i = 0; i < players.length; i++) {
            InputStream stream;
            // getResourceAsStream returns null for a missing resource, leaving players[i] null.
            if ((stream = getClass().getResourceAsStream(resourcePaths[i])) != null) {
                try {
                    players[i] = Manager.createPlayer(stream, "audio/midi");
                    if (players[i] != null) {
                        // The player is realized before getControl is called, because MMAPI offers
                        // controls only from the realized state onward.
                        players[i].realize();
                        volumeControls[i] = (VolumeControl) players[i].getControl("VolumeControl");
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * 播放指定音乐
     * 
     * @param index 音乐索引
     * @param loopCount 循环次数
     */
    public final void play(int index, int loopCount) {
        try {
            if (players[index] != null) {
                // Stopping every player first keeps tracks from overlapping and moves the chosen
                // player out of the started state before setLoopCount, which MMAPI rejects on a
                // started player.
                stopAll();
                // In MMAPI, -1 loops without end; 1 plays once.
                players[index].setLoopCount(loopCount);
                players[index].start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止所有音乐
     */
    public final void stopAll() {
        if (players != null) {
            try {
                for (int i = 0; i < players.length; i++) {
                    players[i].stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
