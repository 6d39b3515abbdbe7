/*
 * Steps the story resource one block per loadScript call and checks the static game state each
 * block leaves. It also checks that a load past the end runs nothing and that initStage acts once
 * per stage.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ScriptLoaderTest {

    private ScriptLoader script;

    @Before
    public void setUp() {
        script = new ScriptLoader();
        // Static fields carry over between tests, so each test resets blockIndex, the actors and
        // actorCount. Actor 0 starts at state 5, action 1 and flipped, so the first block's reset
        // to 0, 0 and unflipped can be seen.
        ScriptLoader.blockIndex = 0;
        GameCanvas.actors = new Actor[] {new Actor(), new Actor(), new Actor()};
        GameCanvas.actors[0].state = 5;
        GameCanvas.actors[0].setAction(1, true);
        GameData.actorCount = 3;
    }

    @Test
    public void runsTheStoryBlockByBlock() {
        script.loadScript("/story.txt");
        assertFalse(ScriptLoader.soundEnabled);
        assertTrue(GameData.locked);
        assertEquals(0, GameCanvas.actors[0].state);
        assertEquals(0, GameCanvas.actors[0].action);
        assertFalse(GameCanvas.actors[0].flip);

        script.loadScript("/story.txt");
        assertEquals(2, GameCanvas.textLines.size());
        assertEquals("一二三四五六七八", GameCanvas.textLines.elementAt(0));
        assertEquals("九十", GameCanvas.textLines.elementAt(1));

        script.loadScript("/story.txt");
        assertEquals(1, GameCanvas.actors[0].items[1]);
        assertEquals(1, GameCanvas.actors[0].itemCount);
        assertEquals("获得" + GameData.itemNames[1], GameCanvas.message);

        script.loadScript("/story.txt");
        assertEquals(5, GameCanvas.actors[0].x);
        assertEquals(-3, GameCanvas.actors[0].y);

        script.loadScript("/story.txt");
        assertEquals(-1, GameCanvas.actors[2].state);
        assertEquals(2, GameData.actorCount);

        script.loadScript("/story.txt");
        assertTrue(EventState.enabled);
        // eventId is a byte, so the expected value is narrowed the same way: 300 wraps to 44.
        assertEquals((byte) 300, EventState.eventId);

        // "20 8" jumps over block 7 to "15 1", which jumps back to the text block.
        script.loadScript("/story.txt");
        assertEquals(8, ScriptLoader.blockIndex);
        script.loadScript("/story.txt");
        assertEquals(1, ScriptLoader.blockIndex);
        assertEquals(0, GameCanvas.actors[0].items[2]);
        // Clearing the lines before the reload proves block 1 adds its two lines again rather than
        // leaving old ones.
        GameCanvas.textLines.removeAllElements();
        script.loadScript("/story.txt");
        assertEquals(2, GameCanvas.textLines.size());
    }

    @Test
    public void endOfFileRunsNothing() {
        // Block 9 is past the story's end; an unchanged blockIndex is what GameCanvas.run takes as
        // the end of the script.
        ScriptLoader.blockIndex = 9;
        script.loadScript("/story.txt");
        assertEquals(9, ScriptLoader.blockIndex);
    }

    @Test
    public void initStageRunsOncePerStage() {
        // Resetting initialized makes stage 1 count as not yet set up.
        ScriptLoader.stageId = 1;
        ScriptLoader.initialized = false;
        script.initStage();
        assertEquals(1, script.level);
        assertArrayEquals(new int[] {80, 100, 100, 60}, script.params);
        assertEquals(1, GameCanvas.actors[0].items[1]);
        assertEquals("任务完成", GameCanvas.message);

        // A second call on the same stage gives no second item, so itemCount stays at 1.
        script.initStage();
        assertEquals(1, GameCanvas.actors[0].itemCount);
    }
}
