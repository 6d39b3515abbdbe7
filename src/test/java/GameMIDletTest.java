/*
 * Boots the real MIDlet in the headless emulator and polls until the story has removed an actor.
 * It then checks the message, text line, actor positions and removed state that the last blocks
 * leave, all within a 30-second limit.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameMIDletTest {

    @Test(timeout = 30000)
    public void theShippedStoryRunsToItsEnd() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        // The canvas puts 3 actors on stage and the story's last block removes one.
        while (GameData.actorCount != 2) {
            Thread.sleep(100);
        }
        assertEquals("获得" + GameData.itemNames[0], GameCanvas.message);
        assertEquals("这是村庄的地图", GameCanvas.textLines.elementAt(0));
        assertEquals(GameCanvas.actors[1].y - 8, GameCanvas.actors[0].y);
        assertEquals(-1, GameCanvas.actors[2].state);
        assertEquals(2, GameData.actorCount);
    }
}
