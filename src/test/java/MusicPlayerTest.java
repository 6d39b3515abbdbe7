/*
 * Reads the first Player from MusicPlayer's private players array and checks its state: realized
 * after construction, started by play, and back to prefetched after stopAll.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MusicPlayerTest {

    @BeforeClass
    public static void startDevice() {
        Device.start();
    }

    private static Player player(MusicPlayer music) throws Exception {
        // The field is private, so it is read by reflection.
        Field players = MusicPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        return ((Player[]) players.get(music))[0];
    }

    @Test
    public void playStartsTheMusicAndStopAllStopsIt() throws Exception {
        MusicPlayer music = new MusicPlayer();
        Player player = player(music);
        assertEquals(Player.REALIZED, player.getState());
        music.play(0, -1);
        assertEquals(Player.STARTED, player.getState());
        music.stopAll();
        assertEquals(Player.PREFETCHED, player.getState());
    }
}
