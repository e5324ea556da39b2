import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real GameMIDlet in headless MicroEmulator, stops its timer through pauseApp,
// then steps its frames and presses its keys by hand
public class GameHarness
{
    /**
     * Soft-key codes as the emulator sends them; Canvas defines no constants for soft keys.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int KEY_9 = 57;
    static int up, down, left, right, fire;
    static GameMIDlet midlet;
    static GameScreen screen;
    static DungeonCanvas world;
    static Graphics graphics;

    static void start (int width, int height) throws Exception
    {
        Headless.main (new String[] {"--usesystemclassloader", "--quiet", "--resizableDevice", "" + width, "" + height, "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet ();
        // The wait lets a frame the timer already began finish, so no timer frame runs alongside
        // those stepped here.
        midlet.pauseApp ();
        Thread.sleep (300);
        screen = midlet.gameScreen;
        world = screen.world;
        // Frames paint into this off-screen image; a test compares it with the game's own graphics
        // to tell timer frames from harness frames.
        graphics = Image.createImage (176, 208).getGraphics ();
        // Codes come from the canvas, so each game action maps as the device maps it.
        up = screen.getKeyCode (Canvas.UP);
        down = screen.getKeyCode (Canvas.DOWN);
        left = screen.getKeyCode (Canvas.LEFT);
        right = screen.getKeyCode (Canvas.RIGHT);
        fire = screen.getKeyCode (Canvas.FIRE);
    }

    static void frames (int count)
    {
        for (int i = 0; i < count; i++)
            screen.paint (graphics);
    }

    // A press completes on release, and the next frame sees it
    static void press (int keyCode)
    {
        screen.keyPressed (keyCode);
        screen.keyReleased (keyCode);
        frames (1);
    }

    // Each step: the key is held for the frame that starts it, then the step takes five frames
    static void walk (int keyCode, int steps)
    {
        for (int i = 0; i < steps; i++)
        {
            screen.keyPressed (keyCode);
            frames (1);
            screen.keyReleased (keyCode);
            frames (5);
        }
        frames (1);
    }

    static void mainMenu ()
    {
        // The old state is left before the new one is set and entered.
        world.leaveState (world.gameState);
        world.gameState = 4;
        world.enterState (4);
        frames (11);
    }

    // Play Game from the main menu, then New Game (0) or Load Game (1)
    static void playGame (int choice)
    {
        // A fixed seed repeats monster moves and random item kinds, which the exact positions in
        // the tests rely on.
        world.random = new Random (0);
        mainMenu ();
        press (fire);
        frames (11);
        if (choice == 1)
            press (down);
        press (fire);
        frames (11);
    }

    // From the start of level 1: down the left side, along row 8, onto the key and then the steps down
    static void finishLevelOne ()
    {
        walk (down, 5);
        walk (right, 8);
        walk (down, 1);
        frames (51);
        walk (right, 1);
        walk (down, 1);
    }

    // From the start of level 1 onto the wood beside the penned monster, until the battle menu takes keys
    static void meetPennedMonster ()
    {
        walk (down, 2);
        walk (right, 6);
        frames (36);
    }

    static void attack (int rounds)
    {
        // Stops once the battle state 11 is left, so spare rounds press nothing on the next
        // screen.
        for (int i = 0; i < rounds && world.gameState == 11; i++)
        {
            press (fire);
            frames (30);
        }
    }
}
