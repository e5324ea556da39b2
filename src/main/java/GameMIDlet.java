/*
 * Runs the game as a MIDlet: the constructor builds a GameScreen on this MIDlet's Display and
 * gives the screen a back reference, and the lifecycle callbacks forward to the screen's resume,
 * pause and tick. Command events are handled here: Stop/Go toggles the screen's paused flag, Help
 * pauses, and the two sound commands set the world's sound flag and swap themselves on the screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/** Main class. */
public class GameMIDlet extends MIDlet implements CommandListener {

    private Command exitCommand = new Command("Exit", Command.EXIT, 99);

    private Command stopGoCommand = new Command("Stop/Go", Command.SCREEN, 1);



    private Command soundOnCommand = new Command("Sound: ON", Command.SCREEN, 1);

    private Command soundOffCommand = new Command("Sound: OFF", Command.SCREEN, 1);

    private Command helpCommand = new Command("Help", Command.HELP, 2);

    private Command aboutCommand = new Command("About", Command.HELP, 30);

    GameScreen gameScreen;

    /**
     * Obtained during field initialisation, before the constructor body runs, so it is ready when
     * GameScreen receives it.
     */
    Display display = Display.getDisplay( this );

    public GameMIDlet() {
        gameScreen = new GameScreen(display);
        gameScreen.midlet = this;
    }

    public void startApp() {
        gameScreen.resume();
    }

    public void pauseApp() {
        gameScreen.pause();
    }

    public void destroyApp(boolean unconditional) {
        gameScreen.tick();
        notifyDestroyed();
    }

    public void commandAction(Command cmd, Displayable s) {

        if (cmd == stopGoCommand) {

            if (gameScreen.isPaused()) {
                gameScreen.resume();
            } else {
                gameScreen.pause();
            }
        } else if (cmd == helpCommand) {
            gameScreen.pause();
        } else if (cmd == exitCommand) {
            destroyApp(false);
            notifyDestroyed();

        } else if (cmd == aboutCommand) {
            // About has no action
        } else if (cmd == soundOnCommand) {            
            // Removing the pressed command and adding its opposite leaves one sound command on the
            // screen, labelled with the state a press would switch to.
            gameScreen.world.soundOn = true;
            gameScreen.removeCommand(soundOnCommand);
            gameScreen.addCommand(soundOffCommand);
        } else if (cmd == soundOffCommand) {            
            gameScreen.world.soundOn = false;
            gameScreen.removeCommand(soundOffCommand);
            gameScreen.addCommand(soundOnCommand);
        }
    }
}
