/*
 * Full-screen canvas that hosts the DungeonCanvas world: it creates the world, a Timer running a
 * FrameTask every 45 ms, and an InputHandler, and keeps the paused flag that the MIDlet toggles.
 * Painting clears the clip area to black and then lets the world draw; key events are translated
 * into codes for the world's setKeyPressed and setKeyReleased.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

class GameScreen extends FullCanvas {
    public DungeonCanvas world;
    GameMIDlet midlet;
    Display display;
    Timer timer;
    public FrameTask frameTask;
    int width;
    int height;
    boolean paused;
    public InputHandler input;

    public GameScreen( Display display ) {
        this.display = display;
        this.world = new DungeonCanvas();
        this.world.host = this;
        this.timer = new Timer();
        this.frameTask = new FrameTask(this);
        // Starts with no delay and a 45 ms period; pause() does not cancel it, it only sets the
        // flag.
        this.timer.schedule( this.frameTask, 0, 45 );
        this.width = this.getWidth();
        this.height = this.getHeight();
        // Starting paused lets the first resume call, from startApp, make this canvas current.
        this.paused = true;
        this.input = new InputHandler();
    }//GameScreen(Display)

    protected void paint( Graphics g ) {
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        g.setColor( 0 );
        g.fillRect( clipX, clipY, clipW, clipH );
        this.world.paint( g );
    }//paint(Graphics)

    public void keyPressed(int keyCode) {
    	// Key codes -7 and -6 are sent as the fixed codes 120 and 121 before any game-action
    	// lookup; other keys go as their MIDP game action when one exists, else as the raw key
    	// code if it is positive, and are dropped otherwise.
    	if(keyCode == -7){
    		world.setKeyPressed(120);
    		return;
    	}else if(keyCode == -6){
    		world.setKeyPressed(121);
    		return;
    	}
    	
        if (this.getGameAction( keyCode ) != 0) {
            world.setKeyPressed(getGameAction(keyCode));
        } else if (keyCode > 0) {
            world.setKeyPressed(keyCode);
        }
    }//keyPressed(int)

    
    public void keyReleased(int keyCode) {
    	if(keyCode == -7){
    		world.setKeyReleased(120);
    		return;
    	}else if(keyCode == -6){
    		world.setKeyReleased(121);
    		return;
    	}
        if (this.getGameAction( keyCode ) != 0) {
            world.setKeyReleased(getGameAction(keyCode));
        } else if (keyCode > 0) {
            world.setKeyReleased(keyCode);
        }        
    }//keyReleased(int)

    public void tick() {
    }//tick(void)

    public boolean isPaused() {
        return this.paused;
    }//isPaused(void)

    public void pause() {
        if ( !this.paused ) {
            this.paused = true;
        }
        this.repaint();
    }//pause(void)

    public void resume() {
        if ( this.paused ) {
            this.paused = false;
            this.display.setCurrent( this );
        }
    }//resume(void)

    // When hidden while in game state 8, mark the game paused and suspend it.
    protected void hideNotify() {
        if(this.world.gameState == 8){
            if(!(this.world.paused)) {
                this.world.paused = true;
            }
        	this.world.suspendGame();
        }
    }
}//GameScreen
