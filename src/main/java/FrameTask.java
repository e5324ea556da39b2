import java.util.TimerTask;

// The game loop: each tick repaints the screen, and GameScreen.paint runs the game, unless the screen is paused
public class FrameTask extends TimerTask
{
    GameScreen screen;

    public FrameTask (GameScreen screen)
    {
        this.screen = screen;
    }

    public void run ()
    {
        if (!screen.isPaused ())
            screen.repaint ();
    }
}
