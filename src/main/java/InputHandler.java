import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Plays the game's sounds: sound n is the MIDI resource /Sounds/n.mid
public class InputHandler
{
    Player player;

    public void play (int sound)
    {
        // Any open player is closed first, so only one sound plays at a time; the argument to stop
        // is ignored.
        stop (99);
        try
        {
            player = Manager.createPlayer (getClass ().getResourceAsStream ("/Sounds/" + sound + ".mid"), "audio/midi");
            player.start ();
        }
        catch (Exception e)
        {
            // A sound that can't be played is skipped, its player closed
            stop (99);
        }
    }

    public void stop (int sound)
    {
        if (player != null)
        {
            player.close ();
            player = null;
        }
    }
}
