/*
 * Tests that end their MIDlet, each booting a fresh one with start, so ending it leaves the shared
 * GameTest MIDlet alone.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Each test here ends its own MIDlet
public class QuitTest extends GameHarness
{
    @Test
    public void quitGameInTheMainMenuEndsTheMidlet () throws Exception
    {
        start (176, 208);
        mainMenu ();
        // Up wraps to the last entry; fire there replaces the current MIDlet.
        press (up);
        assertSame (midlet, MIDletBridge.getCurrentMIDlet ());
        press (fire);
        assertNotSame (midlet, MIDletBridge.getCurrentMIDlet ());
    }

    @Test
    public void onAnotherScreenSizeTheMidletEndsItselfAfterFiftyFrames () throws Exception
    {
        start (128, 160);
        world.gameState = 0;
        world.enterState (0);
        // At 128x160, fifty frames from state 0 leave it running; the 51st ends it.
        frames (50);
        assertSame (midlet, MIDletBridge.getCurrentMIDlet ());
        frames (1);
        assertNotSame (midlet, MIDletBridge.getCurrentMIDlet ());
    }
}
