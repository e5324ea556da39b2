import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all state in package-visible or protected fields shared by every method; counters such as
 * frameCounter, menuIndex and animTimer are reused by several screens, so a handler can only rely
 * on a starting value that enterState or its own caller reset.
 */
public class DungeonCanvas
{
    /**
     * Current screen, as dispatched by paint: 0 checks the display size, 2 and 3 show start
     * images, 4 main menu, 5 options, 6 help, 7 new or load, 8 the dungeon, 9 level complete, 10
     * game over, 11 battle, 12 inventory, 13 map, 14 win screen, 15 loading; 1 or any other value
     * draws nothing.
     */
    int gameState;
    /**
     * Per-state frame count that timed screens and menu input delays compare against; enterState
     * zeroes it, so each screen's timers start from 0.
     */
    int frameCounter;
    /**
     * Highlighted row of whichever menu is showing; setMenuItemColor compares it to each row's
     * index, and the hand pointer is drawn 15 pixels lower per step.
     */
    int menuIndex;
    /**
     * Page passed to helpScreen.drawHelp; updateInstructions keeps it between 0 and 14.
     */
    int helpPage;
    /**
     * Frame counter for the walk and battle animations; updateMove, drawBattlePlayer and
     * drawBattleMonster each advance it, and in battle phase 3 two of them advance it in the same
     * frame.
     */
    int animTimer;
    int screenWidth;
    int screenHeight;
    /**
     * Screen size halves, cached by checkScreenSize with a shift by 1; every centred image and
     * text subtracts half its own width from halfScreenWidth.
     */
    int halfScreenWidth;
    int halfScreenHeight;
    /**
     * Pulse value stepped by 32 in several draw routines and wrapped to 0 past 255, so it cycles
     * 0, 32, ..., 224; it drives highlight and warning colours.
     */
    int colorPhase;
    /**
     * When false, no method calls host.input; the options menu flips it and saveMenu.saveOptions
     * is called after a change.
     */
    boolean soundOn;
    /**
     * While true, updateGame hands the whole frame to saveMenu.runMenu and the world neither draws
     * nor updates.
     */
    boolean paused = false;
    long lastTimeMillis;
    /**
     * Indexed by key code 0 to 127: 1 while held, -1 from release until the end of the frame, 0
     * otherwise.
     */
    private int[] keyStates;
    private int[] unusedInts;
    /**
     * Passing 999 to isKeyDown or isKeyPressed asks about all 128 key codes at once.
     */
    final int KEY_ANY = 999;
    /**
     * Set at the start of each paint; every drawing helper reads it, so they only make sense when
     * called from within paint.
     */
    protected Graphics graphics;
    /**
     * Supplies the screen size, sound through its input field, and the midlet that closes the
     * application.
     */
    protected GameScreen host;
    HelpScreen helpScreen;
    /**
     * Seeded with 0 in the constructor, so the same sequence of rolls follows every launch for the
     * same inputs; randomScaled is its only reader.
     */
    Random random;
    SaveMenu saveMenu;
    /**
     * Screen images loaded by enterState or the game start methods and set back to null by
     * leaveState or releaseLevel; if a load throws IOException the field keeps its old value,
     * which after leaveState is null.
     */
    Image backgroundImage;
    Image handImage;
    Image overlayImage;
    Image menuBackImage;
    /**
     * Read by drawLoadingScreen to choose between startNewGame and startSavedGame.
     */
    boolean loadSavedGame = false;
    /**
     * Sprites indexed by tile code 0 to 53, filled by loadTileImages; codes 50 to 53 are only
     * drawn as the random overlay on tile 33, because drawWorld reaches monster cells through the
     * monsters array instead.
     */
    Sprite[] tileImages;
    /**
     * Player sprites: 0 to 11 are walking frames, three per facing at the bases 0, 3, 6 and 9 used
     * by playerDirection, 12 to 17 battle poses, 18 the speaker under message boxes, 21 and 22 the
     * death images.
     */
    Sprite[] playerImages;
    /**
     * Monster sprites for the current level: 0 to 11 walking, 12 to 15 battle poses, and 16 to 19
     * the smoke frames used when either side dies.
     */
    Sprite[] monsterImages;
    /**
     * Screen position of map cell column 63, row 0 in drawWorld; each slide frame moves it 4
     * across and 2 down or up so the map slides under a player drawn at a fixed spot. With the
     * starting values 998 and -432, cell column 2, row 3 lands at (70, 80), next to the player's
     * anchor (70, 81).
     */
    int scrollX;
    int scrollY;
    /**
     * One field per level map class; loadLevel creates only the one levelNumber selects, copies
     * its tiles into tileMap and nulls it again, so outside loadLevel they are all null.
     */
    LevelMapA levelMapA;
    LevelMapL levelMapL;
    LevelMap levelMap;
    LevelMapK levelMapK;
    LevelMapB levelMapB;
    LevelMapC levelMapC;
    LevelMapN levelMapN;
    LevelMapI levelMapI;
    LevelMapJ levelMapJ;
    LevelMapM levelMapM;
    LevelMapF levelMapF;
    LevelMapG levelMapG;
    LevelMapH levelMapH;
    LevelMapD levelMapD;
    LevelMapE levelMapE;
    /**
     * Set when the player steps on the key; while it is true, movement, pause and inventory are
     * blocked and updateDungeon shows the message for 51 frames, counted in foundKeyTimer.
     */
    boolean showFoundKey;
    int foundKeyTimer;
    /**
     * 0 to 100; useItem caps it at 100 and the HUD shows it as a percentage of maxHealth.
     */
    int playerHealth;
    int unusedScore;
    /**
     * Spent one per step and per attack by spendStamina, and capped at 500 by useItem.
     */
    int playerStamina;
    int maxHealth;
    int maxStamina;
    int unusedCount;
    /**
     * Current level, 1 to 15; drawLevelComplete raises it to 16 after the last level to start the
     * win screen.
     */
    int levelNumber;
    /**
     * Player column; the grid is read as tileMap[playerY][playerX].
     */
    int playerX;
    int playerY;
    int playerAnimFrame;
    /**
     * Facing as a sprite base: 0 after a move right, 3 up, 6 down, 9 left; the pickup messages
     * also set it to 6.
     */
    int playerDirection;
    /**
     * True during the slide between cells; handleMovementKeys starts it and updateMove ends it.
     */
    boolean moving;
    /**
     * True when the move changes the player's cell at the end of the slide, by stepX and stepY,
     * rather than at its start.
     */
    boolean stepPending;
    /**
     * Scroll frames left in the slide; it counts from 4 down to -1, and updateDungeon only checks
     * for monsters while it is 0 or below.
     */
    int moveSteps;
    /**
     * Per-frame change to scrollX and scrollY during a slide; four frames of 4 and 2 add up to the
     * 16 by 8 pixel offset between neighbouring cells.
     */
    int stepDx;
    int stepDy;
    int stepX;
    int stepY;
    /**
     * Inclusive cell window that drawWorld considers, set by updateViewBounds around the player
     * and clamped to 0 to 63.
     */
    int viewMaxX;
    int viewMinX;
    int viewMaxY;
    int viewMinY;
    /**
     * Ground tile code of the current level, set by loadLevel to 1, 4 or 7; it refills cells that
     * lose their contents, backs object and monster tiles in drawWorld, and is drawn under the
     * fighters in battle.
     */
    int floorTile;
    /**
     * Cell of the exit, found by loadLevel as code 48; handleTileArrival changes it to 21 when the
     * key is taken, and drawLevelStatus reads it to pick the hint.
     */
    int exitY;
    int exitX;
    /**
     * Level grid indexed [row][col]: 0 is empty, 1 to 11 ground drawn alone, 12 to 49 objects
     * drawn over floorTile, and 50 plus n marks monster n; codes 1 to 30 can be walked on.
     */
    int[][] tileMap;
    /**
     * Enables the map key in updateGame once the map pickup has been stepped on; cleared at each
     * new level.
     */
    boolean showFoundMap;
    /**
     * Frames left of the found-map message, 30 at pickup; while it is above 0, movement, pause and
     * inventory are blocked.
     */
    int gotMapTimer;
    /**
     * Fixed pool of 15; loadLevel places monsterCount of them, and tileMap codes 50 to 64 point
     * into it.
     */
    Monster[] monsters;
    byte monsterCount;
    /**
     * Shared walk clock: every third dungeon frame monsterWalkFrame steps through 0 to 3, an index
     * into walkFrames for animated monsters.
     */
    byte monsterWalkTimer;
    byte monsterWalkFrame;
    /**
     * Index into monsters of the one being fought, taken as the grid code minus 50.
     */
    int battleMonsterIndex;
    /**
     * Which of four sprite sets loadMonsterSprites uses up to level 12, from 1 to 4.
     */
    int monsterType;
    /**
     * 1 choosing from the battle menu, 2 player attack, 3 monster attack, 4 monster dead, 5 player
     * dead.
     */
    int battlePhase;
    /**
     * Frames of battle warning left before gameState becomes 11; checkMonsterEncounter sets it to
     * 30.
     */
    int encounterTimer;
    boolean inBattle;
    /**
     * Set by monsterHitsPlayer so drawBattlePlayer shows the hit pose; monsterWasHit likewise
     * picks the monster's hurt frame in phase 2.
     */
    boolean playerWasHit;
    boolean monsterWasHit;
    /**
     * Damage shown as floating text over the player; while it is above 0 drawBattleMessage keeps
     * drawing it, and it returns to 0 when the text fades out or falls to y 140.
     */
    int damageToPlayer;
    int damageToMonster;
    /**
     * Fade level, vertical speed and y of the two floating damage texts; the speed starts at -10
     * and rises by one a frame, so the text climbs, stops and falls.
     */
    int playerDamageAlpha;
    int monsterDamageAlpha;
    int playerDamageDrift;
    int playerDamageY;
    int monsterDamageDrift;
    int monsterDamageY;
    /**
     * Which notice drawBattleMessage shows: 1 weapon, 2 helmet, 3 shield, 4 armour, 0 none;
     * brokenMessageAlpha fades it from 255 by 4 a frame.
     */
    int brokenItemKind;
    int brokenMessageAlpha;
    /**
     * Shown for 50 frames after fleeing a battle; while it is true updateDungeon skips the monster
     * check, so a monster still beside the player cannot start a battle again at once.
     */
    boolean showRunMessage;
    int runMessageTimer;
    /**
     * Added to a direction base to choose a sprite: 0, 1, 0, 2 make a four-step walk cycle out of
     * three images per direction.
     */
    byte[] walkFrames = { 0, 1, 0, 2 };
    /**
     * Player battle idle frames, indexed by playerAnimFrame 0 to 3.
     */
    byte[] attackFrames = { 12, 12, 12, 13 };
    /**
     * Monster battle idle frames, indexed by the monster's animFrame 0 to 3; entry 0 is also the
     * monster standing over a dead player.
     */
    byte[] monsterBattleFrames = { 9, 9, 12, 12 };
    /**
     * 32 slots: 0 to 14 and 24 to 31 hold items lying on the floor, 15 to 22 the player's items,
     * and 23 the item being picked up or dropped. swapItem lets slot 15 take only kinds 9 and up,
     * 16 only kind 8, 17 kinds 6 and 7, 18 kinds 4 and 5, and 19 to 22 any kind.
     */
    Item[] items;
    /**
     * Count of floor items placed while loading; placeItem increments it before using it as the
     * slot, so loaded items occupy slots 1 to 14.
     */
    byte itemCount = 0;
    /**
     * Inventory slot under the selector, 15 to 22 with wrap-around; set to 22 when the inventory
     * closes.
     */
    byte inventoryCursor = 22;
    /**
     * Set when the inventory is asked for on a tile that does not allow it; the message stays for
     * 21 frames, counted in cantDoTimer.
     */
    boolean showCantDo;
    int cantDoTimer;

    /**
     * Sets up the front end only: the grid and the monster and item arrays are allocated, but
     * their elements stay null until createMonsters and createItems run at game start. host is not
     * assigned here, yet checkScreenSize, the handler of the starting state 0, reads it, so it has
     * to be set before the first paint.
     */
    public DungeonCanvas() 
    {
        colorPhase = 0;
        random = new Random (0L);
        helpScreen = new HelpScreen ();
        helpPage = 1;
        soundOn = true;
        menuIndex = 0;
        frameCounter = 0;
        lastTimeMillis = 0L;
        keyStates = new int[128];
        unusedInts = new int[32];
        backgroundImage = null;
        saveMenu = new SaveMenu (this);
        saveMenu.reset ();
        // soundOn is given its default above, before this call, so anything loadOptions sets takes
        // precedence over that default.
        saveMenu.loadOptions ();
        menuBackImage = null;
        handImage = null;
        levelNumber = 1;
        // Allocated once and reused for every level; only their contents change from level to
        // level.
        tileMap = new int[64][64];
        monsters = new Monster[15];
        items = new Item[32];
        // State 0 loads nothing, but enterState still zeroes the counters and key table.
        gameState = 0;
        enterState (gameState);
    }
    
    /**
     * Prepares a screen after gameState has been set to it: zeroes frameCounter and menuIndex,
     * clears every key so a press from the previous screen is not read again, then loads the
     * images that state draws. Entering 8 starts a brand new game, which is why code returning to
     * the dungeon from an overlay sets gameState to 8 without calling this.
     */
    public void enterState (int state)
    {
        frameCounter = 0;
        menuIndex = 0;
        clearKeyStates();
        switch (state)
        {
            case 0:
                break;
                
            case 2:
                try
                {
                    backgroundImage = Image.createImage("/BGLogo.PNG");
                }
                catch (IOException ioexception)
                {
                }
                break;
                
            case 3:
                try
                {
                    backgroundImage = Image.createImage("/Title.PNG");
                }
                catch (IOException ioexception)
                {
                }
                break;
                
            // Each image is loaded in its own try block, so one failed load does not stop the
            // others; states 4, 5, 7, 14 and 15 all load the same three images.
            case 4:
                try
                {
                    backgroundImage = Image.createImage("/Logo.PNG");
                }
                catch (IOException ioexception)
                {
                }
                try
                {
                    handImage = Image.createImage("/Hand.PNG");
                }
                catch (IOException ioexception)
                {
                }
                try
                {
                    menuBackImage = Image.createImage("/MenuBack.PNG");
                }
                catch (IOException ioexception)
                {
                }
                // States 4 and 14 also start sound through host.input, on every entry, when
                // soundOn is true.
                if (soundOn)
                {
                    host.input.play(5);
                }
                break;
                
            case 5:
                try
                {
                    backgroundImage = Image.createImage("/Logo.PNG");
                }
                catch (IOException ioexception)
                {
                }
                try
                {
                    handImage = Image.createImage("/Hand.PNG");
                }
                catch (IOException ioexception)
                {
                }
                try
                {
                    menuBackImage = Image.createImage("/MenuBack.PNG");
                }
                catch (IOException ioexception)
                {
                }
                break;
                
            case 6:
                // Help reopens at page 0 each time it is entered, whatever page was shown last.
                helpPage = 0;
                try
                {
                    menuBackImage = Image.createImage("/MenuBack.PNG");
                }
                catch (IOException ioexception)
                {
                }
                break;
                
            case 7:
                try
                {
                    backgroundImage = Image.createImage("/Logo.PNG");
                }
                catch (IOException ioexception)
                {
                }
                try
                {
                    handImage = Image.createImage("/Hand.PNG");
                }
                catch (IOException ioexception)
                {
                }
                try
                {
                    menuBackImage = Image.createImage("/MenuBack.PNG");
                }
                catch (IOException ioexception)
                {
                }
                break;
                
            // frameCounter is zeroed above as well; animTimer is reset here before startNewGame
            // builds level 1.
            case 8:
                frameCounter = 0;
                animTimer = 0;
                startNewGame();
                break;
                
            case 9:
                frameCounter = 0;
                // Monster sprites are dropped while the level-complete screen shows; that screen
                // only draws player and tile sprites, and drawLevelComplete loads the next monster
                // set before play resumes.
                releaseMonsterSprites();
                if (soundOn)
                {
                    host.input.stop(99);
                    host.input.play(8);
                }
                break;
                
            case 10:
                frameCounter = 0;
                try
                {
                    overlayImage = Image.createImage("/gameover.png");
                }
                catch (IOException ioexception)
                {
                }
                break;
                
            case 11:
                break;
                
            // Opening the inventory on an item tile, codes 12 to 17, moves that floor item into
            // slot 23 through pickUpItem; on any other tile slot 23 is emptied so it starts blank.
            case 12:
                try
                {
                    overlayImage = Image.createImage("/inv.PNG");
                }
                catch (IOException ioexception)
                {
                }
                if (tileMap[playerY][playerX] >= 12 && 
                    tileMap[playerY][playerX] <= 17)
                {
                    pickUpItem();
                    break;
                }
                items[23].kind = 0;
                items[23].size = 0;
                items[23].strength = 0;
                items[23].row = 0;
                items[23].col = 0;
                break;
                
            case 13:
                try
                {
                    overlayImage = Image.createImage("/Map.PNG");
                }
                catch (IOException ioexception)
                {
                }
                break;
                
            case 14:
                try
                {
                    backgroundImage = Image.createImage("/Logo.PNG");
                }
                catch (IOException ioexception)
                {
                }
                try
                {
                    handImage = Image.createImage("/Hand.PNG");
                }
                catch (IOException ioexception)
                {
                }
                try
                {
                    menuBackImage = Image.createImage("/MenuBack.PNG");
                }
                catch (IOException ioexception)
                {
                }
                if (soundOn)
                {
                    host.input.play(5);
                }
                break;
                
            case 15:
                try
                {
                    backgroundImage = Image.createImage("/Logo.PNG");
                }
                catch (IOException ioexception)
                {
                }
                try
                {
                    handImage = Image.createImage("/Hand.PNG");
                }
                catch (IOException ioexception)
                {
                }
                try
                {
                    menuBackImage = Image.createImage("/MenuBack.PNG");
                }
                catch (IOException ioexception)
                {
                }
                break;
                
            case 1:
            default:
                break;
        }
    }
    
    /**
     * Per-frame entry point: stores graphics for the helpers, runs the handler for the current
     * state, then advances key states. A handler may change gameState mid-frame, but the switch
     * has already chosen, so the new state's handler first runs on the next call.
     */
    public void paint (Graphics graphics)
    {
        this.graphics = graphics;
        clearFrame();
        switch (gameState)
        {
            case 0:
                checkScreenSize();
                break;
                
            case 2:
                drawSplash();
                break;
                
            case 3:
                drawPressAnyKey();
                break;
                
            case 4:
                updateMainMenu();
                break;
                
            case 5:
                updateOptionsMenu();
                break;
                
            case 6:
                updateInstructions();
                break;
                
            case 7:
                updateLoadMenu();
                break;
                
            case 8:
                updateGame(); 
                break;
                
            case 9:
                drawLevelComplete();
                break;
                
            case 10:
                updateGameOver();
                break;
                
            case 11:
                drawBattle();
                break;
                
            case 12:
                drawInventory();
                break;
                
            case 13:
                drawMinimap();
                break;
                
            case 14:
                drawWinScreen();
                break;
                
            case 15:
                drawLoadingScreen();
                break;
                
            case 1:
            default:
                break;
        }
        // Runs after the handler so that a released key reads as pressed for exactly one handler
        // call.
        advanceKeyStates();
    }
    
    /**
     * Drops what enterState or the game loaded for a state, before gameState moves on. Leaving 8
     * frees the whole level through releaseLevel, so dungeon overlays never call this for 8;
     * updateGameOver does so itself when the game ends. States 0, 1, 9 and 11 have nothing to
     * drop.
     */
    public void leaveState (int state)
    {
        switch (state)
        {
            case 0:
            case 11:
                break;
                
            case 2:
                backgroundImage = null;
                frameCounter = 0;
                break;
                
            case 3:
                backgroundImage = null;
                break;
                
            case 4:
                menuIndex = 0;
                menuBackImage = null;
                handImage = null;
                backgroundImage = null;
                frameCounter = 0;
                break;
                
            case 5:
                menuIndex = 0;
                menuBackImage = null;
                backgroundImage = null;
                handImage = null;
                frameCounter = 0;
                break;
                
            case 6:
                menuBackImage = null;
                break;
                
            case 7:
                menuIndex = 0;
                menuBackImage = null;
                backgroundImage = null;
                handImage = null;
                frameCounter = 0;
                break;
                
            case 8:
                releaseLevel();
                break;
                
            case 10:
                overlayImage = null;
                break;
                
            case 12:
                overlayImage = null;
                break;
                
            case 13:
                overlayImage = null;
                break;
                
            case 14:
                menuIndex = 0;
                menuBackImage = null;
                handImage = null;
                backgroundImage = null;
                frameCounter = 0;
                break;
                
            case 15:
                menuIndex = 0;
                menuBackImage = null;
                handImage = null;
                backgroundImage = null;
                frameCounter = 0;
                break;
                
            case 1:
            case 9:
            default:
                break;
        }
    }

    /**
     * Accepts only a 176 by 208 display: on a match it moves to the splash screen on the first
     * frame, otherwise it waits until frameCounter passes 50 and then closes the application
     * through host.midlet. It also caches the screen size and its halves, which every later screen
     * reads.
     */
    public void checkScreenSize()
    {
        int fit = 0;
        screenHeight = host.getHeight ();
        halfScreenHeight = host.getHeight () >> 1;
        screenWidth = host.getWidth ();
        halfScreenWidth = host.getWidth () >> 1;
        if (screenWidth != 176 || screenHeight != 208)
            fit = 1;
        if (++frameCounter > 50 || fit == 0)
        {
            if (fit == 0)
            {
                leaveState (gameState);
                gameState = 2;
                enterState (gameState);
            }
            else
            {
                leaveState (gameState);
                host.midlet.destroyApp (false);
            }
        }
    }

    /**
     * Draws backgroundImage centred and moves to state 3 after 51 frames; for an image 100 pixels
     * wide on the 176-pixel screen, x is 88 - 50 = 38.
     */
    public void drawSplash ()
    {
        Graphics graphics1 = graphics;
        Image image = backgroundImage;
        int i = halfScreenWidth - (backgroundImage.getWidth () >> 1);
        int j = halfScreenHeight - (backgroundImage.getHeight () >> 1);
        // The anchor 4 | 16 is Graphics.LEFT | Graphics.TOP, so x and y give the image's top-left
        // corner; the same anchor is used throughout.
        int k = 4 | 16;
        graphics1.drawImage(image, i, j, k);
        if (++frameCounter > 50)
        {
            leaveState (gameState);
            gameState = 3;
            enterState (gameState);
        }
    }

    /**
     * Shows the title image and, from the 21st frame, a flashing prompt. Once the prompt shows,
     * frameCounter is incremented twice per frame, so after frame n it holds 2n - 20 and the
     * automatic move to the main menu comes at frame 161; any key released after the prompt
     * appears moves on sooner.
     */
    public void drawPressAnyKey ()
    {
        graphics.setColor (0, 0, 0);
        graphics.fillRect (0, 0, screenWidth, screenHeight);
        Graphics graphics1 = graphics;
        Image image = backgroundImage;
        int i = halfScreenWidth - (backgroundImage.getWidth () >> 1);
        int j = halfScreenHeight - (backgroundImage.getHeight () >> 1);
        int k = 4 | 16;
        graphics1.drawImage(image, i, j, k);
        if (++frameCounter > 20)
        {
            drawCenteredText ("Press Any Key", 1);
            if (++frameCounter > 300 || isKeyPressed (KEY_ANY))
            {
                leaveState (gameState);
                gameState = 4;
                enterState (gameState);
            }
        }
    }
    
    /**
     * Draws the four-item main menu and acts on one key per frame: down and up move menuIndex with
     * wrap-around, and a select key only counts once frameCounter passes 10, counted on frames
     * without an up or down press. Play Game goes to the new or load menu (7), Options to 5,
     * Instructions to 6, and Quit Game closes the application.
     */
    public void updateMainMenu ()
    {
        colorPhase += 32;
        if (colorPhase > 255)
            colorPhase = 0;
        drawMenuBackdrop ();
        Graphics graphics1 = graphics;
        Image image = backgroundImage;
        int i = halfScreenWidth - 37;
        int j = 4 | 16;
        graphics1.drawImage(image, i, 10, j);
        drawSelectLabel ();
        drawMenuItem (0, "Play Game", 55, 100);
        drawMenuItem (1, "Options", 55, 115);
        drawMenuItem (2, "Instructions", 55, 130);
        drawMenuItem (3, "Quit Game", 55, 145);
        Graphics graphics4 = graphics;
        Image image1 = handImage;
        int k = 10;
        // The hand follows the rows: item n is drawn at y 100 + 15n and the hand 3 pixels higher,
        // so with Options selected it sits at 112.
        int l = 97 + menuIndex * 15;
        int i1 = 4 | 16;
        graphics4.drawImage(image1, k, l, i1);
        // Key codes 6 or 56 move down and 1 or 50 move up; every list in the class uses the same
        // pairs.
        if (isKeyPressed (6) || isKeyPressed (56))
        {
            if (++menuIndex > 3)
                menuIndex = 0;
        }
        else
        if (isKeyPressed (1) || isKeyPressed (50))
        {
            if (--menuIndex < 0)
                menuIndex = 3;
        }
        else
        if (++frameCounter > 10 && (isKeyPressed (53) || isKeyPressed (8) || isKeyPressed (121)))
            switch (menuIndex)
            {
                case 0:
                    leaveState (gameState);
                    gameState = 7;
                    enterState (gameState);
                    break;
                    
                case 1:
                    leaveState (gameState);
                    gameState = 5;
                    enterState (gameState);
                    break;
                    
                case 2:
                    leaveState (gameState);
                    gameState = 6;
                    enterState (gameState);
                    break;
                    
                case 3:
                    leaveState (gameState);
                    host.midlet.destroyApp (false);
                    break;
            }
    }

    /**
     * Same layout and key rules as the main menu with two rows. Selecting the first row toggles
     * soundOn and stops or starts sound to match, and the label changes on the next frame; Back,
     * or key 120, calls saveMenu.saveOptions and returns to the main menu.
     */
    public void updateOptionsMenu ()
    {
        colorPhase += 32;
        if (colorPhase > 255)
            colorPhase = 0;
        drawMenuBackdrop ();
        Graphics graphics1 = graphics;
        Image image = backgroundImage;
        int i = halfScreenWidth - 37;
        int j = 4 | 16;
        graphics1.drawImage(image, i, 10, j);
        drawSelectLabel ();
        drawBackLabel ();
        if (soundOn)
            drawMenuItem (0, "Sound On", 55, 100);
        else
            drawMenuItem (0, "Sound Off", 55, 100);
        drawMenuItem (1, "Back", 55, 115);
        Graphics graphics4 = graphics;
        Image image1 = handImage;
        int k = 10;
        int l = 97 + menuIndex * 15;
        int i1 = 4 | 16;
        graphics4.drawImage(image1, k, l, i1);
        if (isKeyPressed (6) || isKeyPressed (56))
        {
            if (++menuIndex > 1)
                menuIndex = 0;
        }
        else
        if (isKeyPressed (1) || isKeyPressed (50))
        {
            if (--menuIndex < 0)
                menuIndex = 1;
        }
        else
        if (++frameCounter > 10)
            if (isKeyPressed (53) || isKeyPressed (8) || isKeyPressed (121))
            {
                switch (menuIndex)
                {
                    case 0:
                        if (soundOn)
                        {
                            host.input.stop (99);
                            soundOn = false;
                        }
                        else
                        {
                            host.input.play (5);
                            soundOn = true;
                        }
                        break;
                        
                    case 1:
                        saveMenu.saveOptions ();
                        leaveState (gameState);
                        gameState = 4;
                        enterState (gameState);
                        break;
                }
            }
            else
            if (isKeyPressed (120))
            {
                saveMenu.saveOptions ();
                leaveState (gameState);
                gameState = 4;
                enterState (gameState);
            }
    }

    /**
     * Shows one help page and pages with the down and up keys, stopping at 0 and 14 rather than
     * wrapping; select, 8 or 120 returns to the main menu with no frame delay.
     */
    public void updateInstructions ()
    {
        drawMenuBackdrop ();
        drawBackLabel ();
        helpScreen.drawHelp (graphics, helpPage);
        if (isKeyPressed (6) || isKeyPressed (56))
        {
            if (++helpPage > 14)
                helpPage = 14;
        }
        else
        if (isKeyPressed (1) || isKeyPressed (50))
        {
            if (--helpPage < 0)
                helpPage = 0;
        }
        else
        if (isKeyPressed (53) || isKeyPressed (8) || isKeyPressed (120))
        {
            leaveState (gameState);
            gameState = 4;
            enterState (gameState);
        }
    }
    
    /**
     * Three rows, same rules as the main menu. New Game and Load Game both go to the loading
     * screen, state 15, and differ only in loadSavedGame; Back, or key 120, returns to the main
     * menu.
     */
    public void updateLoadMenu ()
    {
        colorPhase += 32;
        if (colorPhase > 255)
            colorPhase = 0;
        drawMenuBackdrop ();
        Graphics graphics1 = graphics;
        Image image = backgroundImage;
        int i = halfScreenWidth - 37;
        int j = 4 | 16;
        graphics1.drawImage(image, i, 10, j);
        drawSelectLabel ();
        drawBackLabel ();
        drawMenuItem (0, "New Game", 55, 100);
        drawMenuItem (1, "Load Game", 55, 115);
        drawMenuItem (2, "Back", 55, 130);
        Graphics graphics4 = graphics;
        Image image1 = handImage;
        int k = 10;
        int l = 97 + menuIndex * 15;
        int i1 = 4 | 16;
        graphics4.drawImage(image1, k, l, i1);
        if (isKeyPressed (6) || isKeyPressed (56))
        {
            if (++menuIndex > 2)
                menuIndex = 0;
        }
        else
        if (isKeyPressed (1) || isKeyPressed (50))
        {
            if (--menuIndex < 0)
                menuIndex = 2;
        }
        else
        if (++frameCounter > 10)
            if (isKeyPressed (53) || isKeyPressed (8) || isKeyPressed (121))
            {
                switch (menuIndex)
                {
                    case 0:
                        if (soundOn)
                        {
                            host.input.stop (99);
                            host.input.play (7);
                        }
                        loadSavedGame = false;
                        leaveState (gameState);
                        gameState = 15;
                        enterState (gameState);
                        break;
                        
                    case 1:
                        if (soundOn)
                        {
                            host.input.stop (99);
                            host.input.play (7);
                        }
                        loadSavedGame = true;
                        leaveState (gameState);
                        gameState = 15;
                        enterState (gameState);
                        break;
                        
                    case 2:
                        leaveState (gameState);
                        gameState = 4;
                        enterState (gameState);
                        break;
                }
            }
            else
            if (isKeyPressed (120))
            {
                leaveState (gameState);
                gameState = 4;
                enterState (gameState);
            }
    }
    
    /**
     * One dungeon frame. While paused, only the pause menu runs. Otherwise updateDungeon draws and
     * steps the world, then one key may open the pause menu, the inventory or the map. Each is
     * refused while a battle is pending or a message is up; pause and inventory also need the
     * player alive, and the map needs showFoundMap. Inventory and map are entered by setting
     * gameState without leaveState(8), so the level stays loaded.
     */
    public void updateGame ()
    {
        if (paused)
        {
            // runMenu returning 1 resumes play and 2 quits to the main menu, freeing the level
            // through leaveState(8); any other value keeps the pause screen up.
            int i = saveMenu.runMenu (graphics);
            if (i == 1)
                paused = !paused;
            if (i == 2)
            {
                leaveState (gameState);
                gameState = 4;
                enterState (gameState);
            }
            return;
        }
      
        updateDungeon(); 
        if (isKeyPressed (120) && !inBattle && !showFoundKey && !showCantDo && 
            gotMapTimer <= 0 && playerHealth > 0)
        {
            
            paused = !paused;
            if (paused)
            {
                if (soundOn)
                {
                    host.input.stop (99);
                }
                saveMenu.reset ();
            }
        }
        else
        if (isKeyPressed (121) && !inBattle && !showFoundKey && !showCantDo && 
            gotMapTimer <= 0 && playerHealth > 0)
        {
            // The inventory opens only on cells with codes up to 17, which covers ground, wood and
            // item tiles; standing on codes 18 to 30 shows the can't-do message instead.
            if (tileMap[playerY][playerX] <= 17)
            {
                gameState = 12;
                enterState (gameState);
            }
            else
            {
                showCantDo = true;
            }
        }
        else
        if (isKeyPressed (12) && !inBattle && !showFoundKey && !showCantDo && 
            gotMapTimer <= 0 && showFoundMap)
        {
            // The map overlay is loaded by enterState(13); drawMinimap returns to 8 directly.
            gameState = 13;
            enterState (gameState);
        }
    }

    // Called when the game is hidden and paused: as the pause key does, stop the sound and reset the pause menu
    public void suspendGame ()
    {
        if (soundOn)
        {
            host.input.stop (99);
        }
        saveMenu.reset ();
    }
    
    /**
     * Shows the finished level and, if one remains, the next level's number for 101 frames. Then
     * it raises levelNumber: past 15 it moves to the win screen; otherwise it resets scroll,
     * movement and messages, clears monsters and floor items but keeps the inventory, loads the
     * next monster set and map, and resumes play by setting gameState to 8 directly, because
     * enterState(8) would start a new game.
     */
    public void drawLevelComplete ()
    {
        Font font = Font.getFont (32, 1, 16);
        graphics.setFont (font);
        graphics.setColor (0, 0, 0);
        graphics.fillRect (0, 0, screenWidth, screenHeight);
        graphics.setColor (255, 0, 0);
        String i = (new StringBuffer ()).append ("Level ").append (levelNumber).toString ();
        int j = halfScreenWidth - (font.stringWidth (i) >> 1);
        Graphics graphics1 = graphics;
        int k = 4 | 16;
        graphics1.drawString (i, j, 10, k);
        String s = "Completed";
        int l = halfScreenWidth - (font.stringWidth (s) >> 1);
        Graphics graphics4 = graphics;
        int i1 = 4 | 16;
        graphics4.drawString (s, l, 27, i1);
        playerImages[17].drawBottomAlignedLow (70, 81, graphics); 
        tileImages[15].drawAnchored (87, 61, graphics);
        if (levelNumber + 1 <= 15)
        {
            String s1 = "Get Ready For";
            int j1 = halfScreenWidth - (font.stringWidth (s1) >> 1);
            Graphics graphics7 = graphics;
            int k1 = 4 | 16;
            graphics7.drawString (s1, j1, 110, k1);
            String s2 = (new StringBuffer ()).append ("Level ").append (levelNumber + 1).toString ();
            int l1 = halfScreenWidth - (font.stringWidth (s2) >> 1);
            Graphics graphics10 = graphics;
            int i2 = 4 | 16;
            graphics10.drawString (s2, l1, 130, i2);
        }
        if (++frameCounter > 100)
        {
            levelNumber++;
            if (levelNumber > 15)
            {
                leaveState (gameState);
                gameState = 14;
                enterState (gameState);
                if (soundOn)
                {
                    host.input.stop (99);
                    host.input.play (10);
                }
            }
            else
            {
                // Same starting scroll and position as a new game; loadLevel below overwrites
                // playerX and playerY from the map's start tile.
                scrollX = 998;
                scrollY = -432;
                showRunMessage = false;
                runMessageTimer = 0;
                showFoundMap = false;
                gotMapTimer = 0;
                moveSteps = 0;
                moving = false;
                stepDx = 0;
                stepDy = 0;
                stepX = 0;
                stepY = 0;
                playerX = 2;
                playerY = 3;
                playerAnimFrame = 0;
                playerDirection = 0;
                // Monsters are reset before loadLevel places the new ones, and resetMonsterTiles
                // runs after it because it needs the new level's floorTile.
                resetMonsters ();
                clearFloorItems ();
                // false advances monsterType, so each level up to 12 gets the next of the four
                // sprite sets.
                loadMonsterSprites (false);
                loadLevel ();
                resetMonsterTiles ();
                leaveState (gameState);
                gameState = 8;
            }
        }
    }

    /**
     * Keeps drawing the dungeon, where drawPlayer shows the death image and smoke because
     * gameState is no longer 8, adds the game-over image from frame 56, and after 121 frames
     * leaves both this state and the dungeon state, freeing the level, before returning to the
     * main menu.
     */
    public void updateGameOver ()
    {
        drawWorld ();
        drawHud ();
        drawLevelStatus ();
        if (frameCounter > 55)
        {
            graphics.drawImage (overlayImage, halfScreenWidth - 42, 20, 4 | 16);
        }
        if (++frameCounter > 120)
        {
            leaveState (gameState);
            leaveState (8);
            gameState = 4;
            enterState (gameState);
        }
    }

    /**
     * Right-aligns the label 5 pixels from the right edge and 15 above the bottom; Select takes
     * the opposite corner at the same height.
     */
    public void drawBackLabel ()
    {
        Font font = Font.getFont (32, 1, 8);
        graphics.setFont (font);
        graphics.setColor (255, 255, 255);
        int j = screenWidth - (font.stringWidth ("Back") + 5);
        graphics.drawString ("Back", j, screenHeight - 15, 4 | 16);
    }

    /**
     * Left corner label for menus, 5 pixels in, at the same height as Back.
     */
    public void drawSelectLabel ()
    {
        Font font = Font.getFont (32, 1, 8);
        graphics.setFont (font);
        graphics.setColor (255, 255, 255);
        graphics.drawString ("Select", 5, screenHeight - 15, 4 | 16);
    }

    /**
     * Highlights the row equal to menuIndex in the pulsing colorPhase colour. The battle screen
     * passes 98 and 99 for its two message lines, which menuIndex (0 to 2) never equals, so those
     * lines always draw in the dim colour.
     */
    public void setMenuItemColor (int item)
    {
        // In-game menus use red highlights, the front end uses yellow
        if (gameState > 7 && !paused)
        {
            if (menuIndex == item)
                graphics.setColor (colorPhase, 0, 0);
            else
                graphics.setColor (100, 100, 100);
        }
        else
        if (menuIndex == item)
            graphics.setColor (colorPhase, colorPhase, 0);
        else
            graphics.setColor (176, 175, 171);
    }

    /**
     * Centres text horizontally 4 pixels above the bottom edge; outlined == 1 first stamps it in
     * black at the four diagonal one-pixel offsets to give an outline. It advances colorPhase
     * itself, so a second call in the same frame doubles the pulse rate.
     */
    public void drawCenteredText (String text, int outlined)
    {
        colorPhase += 32;
        if (colorPhase > 255)
            colorPhase = 0;
        Font font = Font.getFont (32, 1, 16);
        graphics.setFont (font);
        int x = halfScreenWidth - (font.stringWidth (text) >> 1);
        int y = screenHeight - (font.getHeight () + 4);
        if (outlined == 1)
        {
            graphics.setColor (0, 0, 0);
            graphics.drawString (text, x - 1, y - 1, 4 | 16);
            graphics.drawString (text, x - 1, y + 1, 4 | 16);
            graphics.drawString (text, x + 1, y - 1, 4 | 16);
            graphics.drawString (text, x + 1, y + 1, 4 | 16);
        }
        // The blue channel follows colorPhase, so the text cycles between yellow and white.
        graphics.setColor (255, 255, colorPhase);
        graphics.drawString (text, x, y, 4 | 16);
    }

    /**
     * Every menu row uses the same bold small font; the colour comes from setMenuItemColor.
     */
    public void drawMenuItem (int item, String text, int x, int y)
    {
        Font font = Font.getFont (32, 1, 8);
        graphics.setFont (font);
        setMenuItemColor (item);
        graphics.drawString (text, x, y, 4 | 16);
    }

    /**
     * Called at the start of every paint but draws nothing; screens that need a cleared background
     * fill it themselves.
     */
    public void clearFrame ()
    {
    }

    // Returns a random value from 0 to range - 1
    public int randomScaled (int range)
    {
        // (range * byte) >> 8 maps the low 8 random bits onto 0 to range - 1: for range 5 a byte
        // of 255 gives 1275 >> 8 = 4 and a byte of 51 gives 255 >> 8 = 0; range 0 always yields 0.
        return range * (random.nextInt () & 0xff) >> 8;
    }

    // A key state of -1 is a press completed this frame; it is cleared after each frame
    int advanceKeyStates ()
    {
        for (int i = 0; i < 128; i++)
        {
            if (keyStates[i] == -1)
                keyStates[i] = 0;
        }
        // The return value is always 1 and paint ignores it.
        return 1;
    }

    /**
     * Forgets every held and released key; enterState and the start of a battle call it so input
     * from the previous screen is not acted on.
     */
    public void clearKeyStates ()
    {
        for (int i = 0; i < 128; i++)
            keyStates[i] = 0;
    }

    /**
     * Marks a key held; the code must be 0 to 127 to index the table. A key still held when
     * clearKeyStates runs reads as not held afterwards, but its release still counts as a press.
     */
    public void setKeyPressed (int key)
    {
        keyStates[key] = 1;
    }

    /**
     * Release is what isKeyPressed reports, so menu choices act when a key is let go, not when it
     * goes down.
     */
    public void setKeyReleased (int key)
    {
        keyStates[key] = -1;
    }

    /**
     * Used for walking, which has to repeat while a key stays down; menus use isKeyPressed
     * instead.
     */
    public boolean isKeyDown (int key)
    {
        // Each of the 128 codes is checked in turn and the first held one ends the search.
        if (key == KEY_ANY)
        {
            for (int i = 0; i < 128; i++)
            {
                if (isKeyDown (i))
                    return true;
            }
            return false;
        }
        if (keyStates[key] == 1)
            return true;
        return false;
    }

    /**
     * True only in the frame after the key was released, since advanceKeyStates turns -1 back to 0
     * after each paint.
     */
    public boolean isKeyPressed (int key)
    {
        if (key == KEY_ANY)
        {
            for (int i = 0; i < 128; i++)
            {
                if (isKeyPressed (i))
                    return true;
            }
            return false;
        }
        if (keyStates[key] == -1)
            return true;
        return false;
    }

    /**
     * Builds a game the way startNewGame does, then calls saveMenu.loadGame once the item and
     * monster tables, the player and a map exist. Monster sprites load afterwards with restore set
     * to true, so the monsterType in place at that point picks the set without advancing it.
     * resetPlayer runs before loadLevel here, so the map's start tile sets the position.
     */
    public void startSavedGame ()
    {
        levelNumber = 1;
        monsterType = 1;
        showFoundMap = false;
        gotMapTimer = 0;
        showRunMessage = false;
        runMessageTimer = 0;
        scrollX = 998;
        scrollY = -432;
        try
        {
            backgroundImage = Image.createImage ("/scroll.PNG");
        }
        catch (IOException ioexception)
        {
        }
        resetPlayer ();
        createItems ();
        resetItems ();
        createMonsters ();
        resetMonsters ();
        loadTileImages ();
        loadPlayerImages ();
        loadLevel ();
        saveMenu.loadGame ();
        loadMonsterSprites (true);
        resetMonsterTiles ();
        inBattle = false;
        showCantDo = false;
        cantDoTimer = 0;
    }

    /**
     * Starts level 1: resets counters, loads the image that drawHud draws at the top left, builds
     * fresh items with the starting kit, creates and clears monsters, loads tile, player and
     * monster sprites, loads the map, and gives monsters the new floorTile. resetPlayer runs last,
     * so its position (2, 3), full health and full stamina replace whatever came before, including
     * the position loadLevel took from the start tile.
     */
    public void startNewGame ()
    {
        levelNumber = 1;
        // loadMonsterSprites(false) advances monsterType before using it, so starting from 1 the
        // first level of a new game shows set 2.
        monsterType = 1;
        showFoundMap = false;
        gotMapTimer = 0;
        showRunMessage = false;
        runMessageTimer = 0;
        scrollX = 998;
        scrollY = -432;
        try
        {
            backgroundImage = Image.createImage ("/scroll.PNG");
        }
        catch (IOException ioexception)
        {
        }
        createItems ();
        resetItems ();
        createMonsters ();
        resetMonsters ();
        loadTileImages ();
        loadPlayerImages ();
        loadMonsterSprites (false);
        loadLevel ();
        resetMonsterTiles ();
        inBattle = false;
        showCantDo = false;
        cantDoTimer = 0;
        resetPlayer ();
    }

    /**
     * One frame of play: draws the world and HUD, runs each active countdown (battle warning, run,
     * map, key and can't-do messages), advances the monster walk clock, checks for monsters and
     * reads movement when the player stands still or continues a slide, and finally switches to
     * game over once health has reached 0.
     */
    public void updateDungeon ()
    {
        drawWorld ();
        drawHud ();
        drawLevelStatus ();
        drawPauseLabel ();
        if (inBattle)
        {
            drawBattleWarning ();
            // After 30 frames of warning the battle screen takes over; it clears keys and counters
            // here itself because it changes gameState without enterState, which keeps the level
            // loaded.
            if (--encounterTimer <= 0)
            {
                brokenItemKind = 0;
                brokenMessageAlpha = 255;
                clearKeyStates ();
                frameCounter = 0;
                menuIndex = 0;
                battlePhase = 1;
                gameState = 11;
            }
        }
        if (showRunMessage)
        {
            drawRunMessage ();
            if (--runMessageTimer <= 0)
                showRunMessage = false;
        }
        if (gotMapTimer > 0)
        {
            gotMapTimer--;
            drawFoundMapMessage ();
        }
        if (showFoundKey)
        {
            drawFoundKeyMessage ();
            if (++foundKeyTimer > 50)
            {
                foundKeyTimer = 0;
                showFoundKey = false;
            }
        }
        if (showCantDo)
        {
            drawCantDoMessage ();
            if (++cantDoTimer > 20)
            {
                cantDoTimer = 0;
                showCantDo = false;
            }
        }
        if (++monsterWalkTimer >= 3)
        {
            monsterWalkTimer = 0;
            if (++monsterWalkFrame > 3)
                monsterWalkFrame = 0;
        }
        if (!moving)
        {
            // The monster check waits for a finished slide and a quiet screen; because
            // showRunMessage is part of the test, fleeing gives 50 frames before a monster can
            // start another battle.
            if (moveSteps <= 0 && !inBattle && !showFoundKey && !showCantDo && 
                !showRunMessage && gotMapTimer <= 0 && playerHealth > 0)
                checkMonsterEncounter ();
            // Walking is allowed while the run message shows, so the player can move away during
            // those frames.
            if (!inBattle && !showFoundKey && !showCantDo && gotMapTimer <= 0)
                handleMovementKeys ();
        }
        else
        {
            updateMove ();
        }
        // Health reaches 0 from a battle, a run penalty or steps taken with no stamina left; it is
        // set to exactly 0 so the HUD never shows a negative percentage.
        if (playerHealth <= 0)
        {
            if (soundOn)
            {
                host.input.stop (99);
                host.input.play (10);
            }
            playerAnimFrame = 0;
            playerHealth = 0;
            // The dungeon stays loaded for the game-over screen, which keeps drawing it;
            // updateGameOver frees it afterwards.
            gameState = 10;
            enterState (gameState);
        }
    }

    /**
     * Empties floor slots 0 to 14 and 24 to 31 and resets itemCount, leaving slots 15 to 23 so the
     * inventory carries into the next level.
     */
    public void clearFloorItems ()
    {
        itemCount = 0;
        for (int j = 0; j <= 14; j++)
        {
            items[j].kind = 0;
            items[j].size = 0;
            items[j].strength = 0;
            items[j].row = 0;
            items[j].col = 0;
        }
        for (int j = 24; j <= 31; j++)
        {
            items[j].kind = 0;
            items[j].size = 0;
            items[j].strength = 0;
            items[j].row = 0;
            items[j].col = 0;
        }
    }

    /**
     * Draws the shared message box: a filled 60 by 29 panel at (68, 28), a one-pixel border drawn
     * as four lines just outside it, the speaker sprite anchored beneath, and two text lines at y
     * 30 and 44. The other message methods repeat this layout with their own text.
     */
    public void drawRunMessage ()
    {
        Font font = Font.getFont (32, 0, 8);
        graphics.setFont (font);
        graphics.setColor (255, 222, 173);
        graphics.fillRect (68, 28, 60, 29);
        graphics.setColor (181, 148, 82);
        graphics.drawLine (67, 28, 67, 56);
        graphics.drawLine (127, 28, 127, 56);
        graphics.drawLine (68, 27, 126, 27);
        graphics.drawLine (68, 57, 126, 57);
        playerImages[18].drawAnchored (95, 56, graphics);
        graphics.setColor (0, 0, 0);
        graphics.drawString ("Run for", 70, 30, 4 | 16);
        graphics.drawString ("your life!", 70, 44, 4 | 16);
    }

    public void drawFoundMapMessage ()
    {
        Font font = Font.getFont (32, 0, 8);
        graphics.setFont (font);
        graphics.setColor (255, 222, 173);
        graphics.fillRect (68, 28, 60, 29);
        graphics.setColor (181, 148, 82);
        graphics.drawLine (67, 28, 67, 56);
        graphics.drawLine (127, 28, 127, 56);
        graphics.drawLine (68, 27, 126, 27);
        graphics.drawLine (68, 57, 126, 57);
        playerImages[18].drawAnchored (95, 56, graphics);
        graphics.setColor (0, 0, 0);
        graphics.drawString ("Found the", 70, 30, 4 | 16);
        graphics.drawString ("level map!", 70, 44, 4 | 16);
    }

    public void drawFoundKeyMessage ()
    {
        Font font = Font.getFont (32, 0, 8);
        graphics.setFont (font);
        graphics.setColor (255, 222, 173);
        graphics.fillRect (68, 28, 60, 29);
        graphics.setColor (181, 148, 82);
        graphics.drawLine (67, 28, 67, 56);
        graphics.drawLine (127, 28, 127, 56);
        graphics.drawLine (68, 27, 126, 27);
        graphics.drawLine (68, 57, 126, 57);
        playerImages[18].drawAnchored (95, 56, graphics);
        graphics.setColor (0, 0, 0);
        graphics.drawString ("Found The", 70, 30, 4 | 16);
        graphics.drawString ("Gold Key!", 70, 44, 4 | 16);
    }

    public void drawCantDoMessage ()
    {
        Font font = Font.getFont (32, 0, 8);
        graphics.setFont (font);
        graphics.setColor (255, 222, 173);
        graphics.fillRect (68, 28, 60, 29);
        graphics.setColor (181, 148, 82);
        graphics.drawLine (67, 28, 67, 56);
        graphics.drawLine (127, 28, 127, 56);
        graphics.drawLine (68, 27, 126, 27);
        graphics.drawLine (68, 57, 126, 57);
        playerImages[18].drawAnchored (95, 56, graphics);
        graphics.setColor (0, 0, 0);
        graphics.drawString ("Cant Do", 70, 30, 4 | 16);
        graphics.drawString ("that here!", 70, 44, 4 | 16);
    }

    /**
     * Drops every per-game sprite table, the monster and item pools and the HUD image. Afterwards
     * the pools hold null, so the dungeon cannot be drawn again until the create and load methods
     * have run.
     */
    public void releaseLevel ()
    {
        releaseMonsterSprites ();
        releasePlayerImages ();
        releaseTileImages ();
        releaseMonsters ();
        releaseItems ();
        backgroundImage = null;
    }

    /**
     * Shown during the 30-frame countdown before the battle screen.
     */
    public void drawBattleWarning ()
    {
        Font font = Font.getFont (32, 0, 8);
        graphics.setFont (font);
        graphics.setColor (255, 222, 173);
        graphics.fillRect (68, 28, 60, 29);
        graphics.setColor (181, 148, 82);
        graphics.drawLine (67, 28, 67, 56);
        graphics.drawLine (127, 28, 127, 56);
        graphics.drawLine (68, 27, 126, 27);
        graphics.drawLine (68, 57, 126, 57);
        playerImages[18].drawAnchored (95, 56, graphics);
        graphics.setColor (0, 0, 0);
        graphics.drawString ("Prepare ", 70, 30, 4 | 16);
        graphics.drawString ("for battle!", 70, 44, 4 | 16);
    }

    // A monster on any of the eight tiles around the player starts a battle
    public void checkMonsterEncounter ()
    {
        // All nine cells are checked, the player's own included; when more than one holds a
        // monster, the last one found, scanning columns left to right and rows top to bottom
        // within each, is the one fought.
        for (int col = playerX - 1; col <= playerX + 1; col++)
        {
            for (int row = playerY - 1; row <= playerY + 1; row++)
            {
                if (tileMap[row][col] >= 50)
                {
                    inBattle = true;
                    encounterTimer = 30;
                    battleMonsterIndex = tileMap[row][col] - 50;
                    if (soundOn)
                    {
                        host.input.stop (99);
                        host.input.play (1);
                    }
                }
            }
        }
    }

    /**
     * Puts every pooled monster back to its reset state and empties the count, ready for loadLevel
     * to place new ones.
     */
    public void resetMonsters ()
    {
        for (int j = 0; j < 15; j++)
            monsters[j].reset ();
        monsterCount = 0;
    }

    /**
     * Must run before resetMonsters or any other use of the pool, since its 15 entries start as
     * null.
     */
    public void createMonsters ()
    {
        for (int j = 0; j < 15; j++)
            monsters[j] = new Monster ();
    }

    public void releaseMonsters ()
    {
        for (int j = 0; j < 15; j++)
            monsters[j] = null;
    }

    /**
     * Builds tileMap for levelNumber in one pass. It creates the matching map object, copies its
     * 64 by 64 tiles, and handles special codes as they are copied: the start and exit are
     * recorded, and monsters and items are registered up to their pool limits, with any surplus
     * cells turned to floor. The map object is released at the end, and a level outside 1 to 15
     * leaves the grid all zero.
     */
    public void loadLevel ()
    {
        itemCount = 0;
        monsterCount = 0;
        switch (levelNumber)
        {
            case 1:
                levelMapA = new LevelMapA ();
                break;
                
            case 2:
                levelMapL = new LevelMapL ();
                break;
                
            case 3:
                levelMap = new LevelMap ();
                break;
                
            case 4:
                levelMapK = new LevelMapK ();
                break;
                
            case 5:
                levelMapB = new LevelMapB ();
                break;
                
            case 6:
                levelMapC = new LevelMapC ();
                break;
                
            case 7:
                levelMapN = new LevelMapN ();
                break;
                
            case 8:
                levelMapI = new LevelMapI ();
                break;
                
            case 9:
                levelMapJ = new LevelMapJ ();
                break;
                
            case 10:
                levelMapM = new LevelMapM ();
                break;
                
            case 11:
                levelMapF = new LevelMapF ();
                break;
                
            case 12:
                levelMapG = new LevelMapG ();
                break;
                
            case 13:
                levelMapH = new LevelMapH ();
                break;
                
            case 14:
                levelMapD = new LevelMapD ();
                break;
                
            case 15:
                levelMapE = new LevelMapE ();
                break;
                
            default:
                break;
        }
        for (int row = 0; row < 64; row++)
        {
            for (int col = 0; col < 64; col++)
                tileMap[row][col] = 0;
        }
        for (int row = 0; row < 64; row++)
        {
            for (int col = 0; col < 64; col++)
            {
                switch (levelNumber)
                {
                    case 1:
                        tileMap[row][col] = levelMapA.tiles[row][col];
                        // floorTile depends only on the level but is set on every cell, so it is
                        // already in place when the first special cell below needs it.
                        floorTile = 4;
                        break;
                        
                    case 2:
                        tileMap[row][col] = levelMapL.tiles[row][col];
                        floorTile = 1;
                        break;
                        
                    case 3:
                        tileMap[row][col] = levelMap.tiles[row][col];
                        floorTile = 7;
                        break;
                        
                    case 4:
                        tileMap[row][col] = levelMapK.tiles[row][col];
                        floorTile = 1;
                        break;
                        
                    case 5:
                        tileMap[row][col] = levelMapB.tiles[row][col];
                        floorTile = 1;
                        break;
                        
                    case 6:
                        tileMap[row][col] = levelMapC.tiles[row][col];
                        floorTile = 7;
                        break;
                        
                    case 7:
                        tileMap[row][col] = levelMapN.tiles[row][col];
                        floorTile = 1;
                        break;
                        
                    case 8:
                        tileMap[row][col] = levelMapI.tiles[row][col];
                        floorTile = 7;
                        break;
                        
                    case 9:
                        tileMap[row][col] = levelMapJ.tiles[row][col];
                        floorTile = 7;
                        break;
                        
                    case 10:
                        tileMap[row][col] = levelMapM.tiles[row][col];
                        floorTile = 1;
                        break;
                        
                    case 11:
                        tileMap[row][col] = levelMapF.tiles[row][col];
                        floorTile = 7;
                        break;
                        
                    case 12:
                        tileMap[row][col] = levelMapG.tiles[row][col];
                        floorTile = 7;
                        break;
                        
                    case 13:
                        tileMap[row][col] = levelMapH.tiles[row][col];
                        floorTile = 1;
                        break;
                        
                    case 14:
                        tileMap[row][col] = levelMapD.tiles[row][col];
                        floorTile = 4;
                        break;
                        
                    case 15:
                        tileMap[row][col] = levelMapE.tiles[row][col];
                        floorTile = 7;
                        break;
                        
                    default:
                        break;
                }
                // 30 marks the start, 48 the exit, 50 a monster, 12 to 17 an item
                if (tileMap[row][col] == 30)
                {
                    playerX = col;
                    playerY = row;
                    // The start cell becomes plain floor, so only playerX and playerY keep its
                    // position.
                    tileMap[row][col] = floorTile;
                }
                else
                if (tileMap[row][col] == 48)
                {
                    // The exit keeps code 48, which cannot be walked on, until taking the key
                    // changes it to 21.
                    exitY = row;
                    exitX = col;
                }
                else
                if (tileMap[row][col] == 50)
                {
                    // Cells beyond the fifteenth monster become floor, so each 50-plus code in the
                    // grid has a pooled monster behind it.
                    if (monsterCount < 15)
                        placeMonster (row, col);
                    else
                        tileMap[row][col] = floorTile;
                }
                else
                if (tileMap[row][col] >= 12 && tileMap[row][col] <= 17)
                {
                    // Item cells past the floor limit become floor rather than being registered.
                    if (itemCount <= 14)
                    {
                        // Code 15 stays on the map without an item record; handleTileArrival deals
                        // with it when it is stepped on.
                        if (tileMap[row][col] != 15)
                            placeItem (row, col);
                    }
                    else
                    {
                        tileMap[row][col] = floorTile;
                    }
                }
            }
        }
        switch (levelNumber)
        {
            case 1:
                levelMapA = null;
                break;
                
            case 2:
                levelMapL = null;
                break;
                
            case 3:
                levelMap = null;
                break;
                
            case 4:
                levelMapK = null;
                break;
                
            case 5:
                levelMapB = null;
                break;
                
            case 6:
                levelMapC = null;
                break;
                
            case 7:
                levelMapN = null;
                break;
                
            case 8:
                levelMapI = null;
                break;
                
            case 9:
                levelMapJ = null;
                break;
                
            case 10:
                levelMapM = null;
                break;
                
            case 11:
                levelMapF = null;
                break;
                
            case 12:
                levelMapG = null;
                break;
                
            case 13:
                levelMapH = null;
                break;
                
            case 14:
                levelMapD = null;
                break;
                
            case 15:
                levelMapE = null;
                break;
                
            default:
                break;
        }
    }

    /**
     * Registers the item on an item tile. The kind comes from the tile code: 12 gives kind 2, 17
     * kind 3, 14 kind 1, 13 a roll of kinds 4 to 8 and 16 a roll of kinds 9 to 15. The size is 10
     * to 99, and strength is then rolled for that kind.
     */
    public void placeItem (int row, int col)
    {
        // itemCount is raised first and used as the slot, so the first item lands in slot 1; a
        // call that raises it to 15 returns without filling any slot.
        if (++itemCount > 14)
            return;
        if (tileMap[row][col] == 12)
            items[itemCount].kind = 2;
        else
        if (tileMap[row][col] == 17)
            items[itemCount].kind = 3;
        else
        if (tileMap[row][col] == 13)
            items[itemCount].kind = 4 + randomScaled (5);
        else
        if (tileMap[row][col] == 16)
            items[itemCount].kind = 9 + randomScaled (7);
        else
        if (tileMap[row][col] == 14)
            items[itemCount].kind = 1;
        items[itemCount].row = row;
        items[itemCount].col = col;
        items[itemCount].size = 10 + randomScaled (90);
        // Must come after the kind is set, since rollItemStrength reads items[itemCount].kind.
        rollItemStrength ();
    }

    /**
     * Sets strength for the item just placed: fixed for some kinds and rolled for others, e.g.
     * kind 11 gets 2 + randomScaled(3), so 2 to 4; kinds below 4, which are the consumables, get
     * 0.
     */
    public void rollItemStrength ()
    {
        switch (items[itemCount].kind)
        {
            case 4:
                items[itemCount].strength = 1;
                break;
                
            case 5:
                items[itemCount].strength = 1 + randomScaled (3);
                break;
                
            case 6:
                items[itemCount].strength = 1;
                break;
                
            case 7:
                items[itemCount].strength = 1 + randomScaled (2);
                break;
                
            case 8:
                items[itemCount].strength = 1;
                break;
                
            case 9:
                items[itemCount].strength = 1;
                break;
                
            case 10:
                items[itemCount].strength = 1 + randomScaled (3);
                break;
                
            case 11:
                items[itemCount].strength = 2 + randomScaled (3);
                break;
                
            case 12:
                items[itemCount].strength = 2;
                break;
                
            case 13:
                items[itemCount].strength = 1 + randomScaled (3);
                break;
                
            case 14:
                items[itemCount].strength = 1 + randomScaled (3);
                break;
                
            case 15:
                items[itemCount].strength = 2 + randomScaled (3);
                break;
                
            default:
                items[itemCount].strength = 0;
                break;
        }
    }

    // The map cell holds 50 plus the monster's index
    public void placeMonster (int row, int col)
    {
        tileMap[row][col] += monsterCount;
        // The starting direction is 0, 3, 6 or 9, the sprite bases for the four facings.
        monsters[monsterCount].spawn (col, row, randomScaled (4) * 3);
        // Health and attack rise in tiers of three levels. On level 2 health is 8 +
        // randomScaled(4), so 8 to 11 with attack 0; from level 13 it is 30 plus up to levelNumber
        // - 1, with attack 8.
        if (levelNumber <= 3)
        {
            monsters[monsterCount].health = 8 + randomScaled (2 * levelNumber);
            monsters[monsterCount].attack = 0;
        }
        else
        if (levelNumber <= 6)
        {
            monsters[monsterCount].health = 12 + randomScaled (levelNumber);
            monsters[monsterCount].attack = 1;
        }
        else
        if (levelNumber <= 9)
        {
            monsters[monsterCount].health = 16 + randomScaled (levelNumber);
            monsters[monsterCount].attack = 2;
        }
        else
        if (levelNumber <= 12)
        {
            monsters[monsterCount].health = 22 + randomScaled (levelNumber);
            monsters[monsterCount].attack = 4;
        }
        else
        {
            monsters[monsterCount].health = 30 + randomScaled (levelNumber);
            monsters[monsterCount].attack = 8;
        }
        // Incremented last because it served above both as the pool index and as the offset added
        // to the grid code.
        monsterCount++;
    }

    /**
     * Draws the HUD image at the top left, then health and stamina as percentages over it; a value
     * of 10% or less is drawn in pulsing red. The percentages use integer division, so stamina 54
     * of 500 shows 10% and flashes while 55 shows 11%.
     */
    public void drawHud ()
    {
        // Only the dungeon advances colorPhase here; the battle screen also calls drawHud but its
        // menu advances the pulse.
        if (gameState == 8)
        {
            colorPhase += 32;
            if (colorPhase > 255)
                colorPhase = 0;
        }
        Font font = Font.getFont (32, 1, 8);
        graphics.setFont (font);
        // Drawn before the text so the numbers land on top of it.
        graphics.drawImage (backgroundImage, 0, 0, 4 | 16);
        int healthPercent = 100 * playerHealth / maxHealth;
        int staminaPercent = 100 * playerStamina / maxStamina;
        if (healthPercent > 10)
            graphics.setColor (0, 0, 0);
        else
            graphics.setColor (colorPhase, 0, 0);
        String s = (new StringBuffer ()).append (healthPercent).append ("%").toString ();
        graphics.drawString (s, 31, 157, 4 | 16);
        if (staminaPercent > 10)
            graphics.setColor (0, 0, 0);
        else
            graphics.setColor (colorPhase, 0, 0);
        String s1 = (new StringBuffer ()).append (staminaPercent).append ("%").toString ();
        graphics.drawString (s1, 31, 173, 4 | 16);
    }

    /**
     * Shows the level number and a hint; an exit cell holding 21 means the key has been taken.
     */
    public void drawLevelStatus ()
    {
        Font font = Font.getFont (32, 0, 8);
        graphics.setFont (font);
        graphics.setColor (0, 0, 0);
        String s = (new StringBuffer ()).append ("Level ").append (levelNumber).toString ();
        graphics.drawString (s, 85, 155, 4 | 16);
        if (tileMap[exitY][exitX] == 21)
            graphics.drawString ("Find The Exit!", 85, 171, 4 | 16);
        else
            graphics.drawString ("Find The Key!", 85, 171, 4 | 16);
    }

    /**
     * Advances a slide by one frame. While moveSteps counts down from 4 the scroll and walk frame
     * move each frame. On the frame it goes negative, the step is paid for, any deferred cell
     * change is applied, moving ends, and the new cell's tile is acted on. A step therefore takes
     * five frames, four of them scrolling.
     */
    public void updateMove ()
    {
        if (--moveSteps >= 0)
        {
            scrollX += stepDx;
            scrollY += stepDy;
            // animTimer is at least 1 after the increment, so the walk frame changes on every
            // scroll frame.
            if (++animTimer >= 1)
            {
                animTimer = 0;
                if (++playerAnimFrame > 3)
                    playerAnimFrame = 0;
            }
        }
        else
        {
            spendStamina ();
            if (stepPending)
            {
                playerX += stepX;
                playerY += stepY;
            }
            moving = false;
            // Runs after the position is final so it sees the tile the player now stands on.
            handleTileArrival ();
        }
    }

    /**
     * Acts on the tile just entered. Code 15 removes the key and shows the pickup pose; 21 starts
     * the level-complete screen; 24 removes the map pickup, enables the map screen and shows its
     * message for 30 frames.
     */
    public void handleTileArrival ()
    {
        if (tileMap[playerY][playerX] == 15)
        {
            // The key turns the exit trapdoor into steps down
            tileMap[playerY][playerX] = floorTile;
            tileMap[exitY][exitX] = 21;
            playerDirection = 6;
            showFoundKey = true;
            foundKeyTimer = 0;
            if (soundOn)
            {
                host.input.stop (99);
                host.input.play (7);
            }
        }
        else
        if (tileMap[playerY][playerX] == 21)
        {
            // The level-complete screen is entered without leaving state 8, so the player and tile
            // sprites it draws are still loaded.
            gameState = 9;
            enterState (gameState);
        }
        else
        if (tileMap[playerY][playerX] == 24)
        {
            tileMap[playerY][playerX] = floorTile;
            playerDirection = 6;
            showFoundMap = true;
            gotMapTimer = 30;
            if (soundOn)
            {
                host.input.stop (99);
                host.input.play (4);
            }
        }
    }

    /**
     * Reads held keys in a fixed priority (down, up, left, right), so only one direction acts per
     * step. Each key sets the facing even when blocked, then starts a four-frame slide whose
     * scroll deltas cancel the new cell's screen offset. For a move to a higher row or a lower
     * column the cell changes at once, otherwise at the end of the slide, so during the slide
     * playerX and playerY name whichever of the two cells drawWorld draws later.
     */
    public void handleMovementKeys ()
    {
        if (isKeyDown (6) || isKeyDown (56))
        {
            playerDirection = 6;
            if (isWalkable (playerX, playerY + 1))
            {
                moving = true;
                moveSteps = 4;
                stepDx = -4;
                stepDy = -2;
                stepPending = false;
                playerY++;
            }
        }
        else
        if (isKeyDown (1) || isKeyDown (50))
        {
            playerDirection = 3;
            if (isWalkable (playerX, playerY - 1))
            {
                moving = true;
                moveSteps = 4;
                stepDx = 4;
                stepDy = 2;
                stepX = 0;
                stepY = -1;
                stepPending = true;
            }
        }
        else
        if (isKeyDown (2) || isKeyDown (52))
        {
            playerDirection = 9;
            if (isWalkable (playerX - 1, playerY))
            {
                moving = true;
                moveSteps = 4;
                stepDx = 4;
                stepDy = -2;
                stepPending = false;
                playerX--;
            }
        }
        else
        if (isKeyDown (5) || isKeyDown (54))
        {
            playerDirection = 0;
            if (isWalkable (playerX + 1, playerY))
            {
                moving = true;
                moveSteps = 4;
                stepDx = -4;
                stepDy = 2;
                stepX = 1;
                stepY = 0;
                stepPending = true;
            }
        }
        else
        {
            // With no direction held the walk frame returns to 0 so the player stands still.
            playerAnimFrame = 0;
        }
    }

    /**
     * Codes 1 to 30 can be walked on; 0, objects from 31 and monster cells from 50 block. Both
     * coordinates must lie inside the grid.
     */
    boolean isWalkable (int x, int y)
    {
        int tile = tileMap[y][x];
        if (tile > 0 && tile <= 30)
            return true;
        return false;
    }

    // Draws the visible part of the map as isometric tiles, far column first
    public void drawWorld ()
    {
        int originX = scrollX;
        int originY = scrollY;
        // The window is rebuilt each frame from the player's cell, so at most 11 columns by 10
        // rows are considered.
        updateViewBounds ();
        int col = 63;
        do
        {
            for (int row = 0; row <= 63; row++)
            {
                if (col >= viewMinX && col <= viewMaxX && row >= viewMinY && row <= viewMaxY)
                {
                    int tile = tileMap[row][col];
                    // Each row adds 16 and 8 pixels, and each column step below moves the origin
                    // 16 left and 8 down, so cell (col, row) sits at x = scrollX + 16(row + col -
                    // 63), y = scrollY + 8(row - col + 63). Later cells are lower on screen, so
                    // they overlap earlier ones.
                    int px = originX + (row << 4);
                    int py = originY + (row << 3);
                    // Cells at y 138 or more or x 170 or more are not drawn, but the player test
                    // below still runs for them.
                    if (py < 138 && px < 170)
                    {
                        if (tile != 0)
                        {
                            if (tile <= 11)
                            {
                                tileImages[tile].draw (px, py, graphics);
                            }
                            else
                            if (tile >= 12 && tile <= 49)
                            {
                                // Tile 33 sits on the sprite two above floorTile (Floor_Light when
                                // floorTile is 1) and gets a random one of sprites 50 to 53 over
                                // it each frame, so its top changes from frame to frame.
                                if (tile == 33)
                                {
                                    tileImages[floorTile + 2].draw (px, py, graphics);
                                    tileImages[tile].drawObject (px, py, graphics);
                                    tileImages[50 + randomScaled (4)].drawObject (px - 1, py - 30, graphics);
                                }
                                else
                                {
                                    tileImages[floorTile].draw (px, py, graphics);
                                    tileImages[tile].drawObject (px, py, graphics);
                                }
                            }
                            else
                            if (tile >= 50)
                            {
                                // A monster's cell shows the tile it stands on, kept in its tile
                                // field: ground codes are drawn directly, anything else over
                                // floorTile.
                                if (monsters[tile - 50].tile <= 11)
                                {
                                    tileImages[monsters[tile - 50].tile].draw (px, py, graphics);
                                }
                                else
                                {
                                    tileImages[floorTile].draw (px, py, graphics);
                                    tileImages[monsters[tile - 50].tile].drawObject (px, py, graphics);
                                }
                                // Monsters move only from here, so only those inside the window
                                // and on screen move; the rest wait until the player comes near.
                                updateMonster (tile, px, py);
                            }
                        }
                    }
                    // The player is drawn right after its own cell in the back-to-front order, so
                    // cells drawn later can overlap it.
                    if (playerX == col && playerY == row)
                        drawPlayer ();
                }
            }
            col--;
            originX -= 16;
            originY += 8;
        }
        while (col >= 0);
    }

    /**
     * Draws the player at the fixed anchor (70, 81). In the dungeon state it shows the pickup pose
     * holding the key or map while those messages are up, and otherwise the walk sprite for
     * playerDirection and playerAnimFrame. In any other state, such as game over, it shows the
     * death image with 12 frames of smoke, advancing playerAnimFrame itself.
     */
    public void drawPlayer ()
    {
        // Twelve frames map onto smoke sprites 16 to 19, each held for three frames.
        int[] smokeFrames = { 16, 16, 16, 17, 17, 17, 18, 18, 18, 19, 19, 19 };
        if (gameState == 8)
        {
            if (showFoundKey)
            {
                playerImages[17].drawBottomAlignedLow (70, 81, graphics);
                tileImages[15].drawAnchored (87, 61, graphics);
            }
            else
            if (gotMapTimer > 0)
            {
                playerImages[17].drawBottomAlignedLow (70, 81, graphics);
                tileImages[24].drawAnchored (87, 61, graphics);
            }
            else
            {
                // For example, facing 6 on walk frame 3 uses sprite 6 + walkFrames[3] = 8.
                playerImages[playerDirection + walkFrames[playerAnimFrame]].drawBottomAlignedLow (70, 81, graphics);
            }
        }
        else
        {
            playerImages[21].drawBottomAlignedLow (70, 81, graphics);
            if (playerAnimFrame <= 11)
            {
                monsterImages[smokeFrames[playerAnimFrame]].drawBottomAlignedLow (70, 81, graphics);
                playerAnimFrame++;
            }
        }
    }

    /**
     * Moves and draws one monster cell during drawWorld. Unless a battle is pending, moveTimer
     * counts down and every 16th call tries one cell in the current direction. A move puts back
     * the tile the monster stood on, remembers the new cell's tile and writes the monster's code
     * there; a blocked move turns it 3 further, with 9 wrapping to 0. Each call also has a 2 in
     * 100 chance of picking a random new direction.
     */
    public void updateMonster (int tile, int x, int y)
    {
        int index = tile - 50;
        byte frame = 0;
        if (!inBattle)
        {
            // Monsters whose animated flag is false hold frame 0 instead of walking.
            if (monsters[index].animated)
                frame = monsterWalkFrame;
            else
                frame = 0;
            if (--monsters[index].moveTimer <= 0)
            {
                monsters[index].moveTimer = 16;
                if (monsters[index].direction == 6)
                {
                    if (canMonsterEnter (monsters[index].row + 1, monsters[index].col))
                    {
                        // The old cell gets its remembered tile back before the new cell is read,
                        // so a monster never records another cell's marker as its ground.
                        tileMap[monsters[index].row][monsters[index].col] = monsters[index].tile;
                        monsters[index].row++;
                        monsters[index].tile = tileMap[monsters[index].row][monsters[index].col];
                        tileMap[monsters[index].row][monsters[index].col] = tile;
                    }
                    else
                    {
                        monsters[index].direction += 3;
                        monsters[index].animFrame = 0;
                        if (monsters[index].direction > 9)
                            monsters[index].direction = 0;
                    }
                }
                else
                if (monsters[index].direction == 9)
                {
                    if (canMonsterEnter (monsters[index].row, monsters[index].col - 1))
                    {
                        tileMap[monsters[index].row][monsters[index].col] = monsters[index].tile;
                        monsters[index].col--;
                        monsters[index].tile = tileMap[monsters[index].row][monsters[index].col];
                        tileMap[monsters[index].row][monsters[index].col] = tile;
                    }
                    else
                    {
                        monsters[index].direction += 3;
                        monsters[index].animFrame = 0;
                        if (monsters[index].direction > 9)
                            monsters[index].direction = 0;
                    }
                }
                else
                if (monsters[index].direction == 0)
                {
                    if (canMonsterEnter (monsters[index].row, monsters[index].col + 1))
                    {
                        tileMap[monsters[index].row][monsters[index].col] = monsters[index].tile;
                        monsters[index].col++;
                        monsters[index].tile = tileMap[monsters[index].row][monsters[index].col];
                        tileMap[monsters[index].row][monsters[index].col] = tile;
                    }
                    else
                    {
                        monsters[index].direction += 3;
                        monsters[index].animFrame = 0;
                        if (monsters[index].direction > 9)
                            monsters[index].direction = 0;
                    }
                }
                else
                if (monsters[index].direction == 3)
                {
                    if (canMonsterEnter (monsters[index].row - 1, monsters[index].col))
                    {
                        tileMap[monsters[index].row][monsters[index].col] = monsters[index].tile;
                        monsters[index].row--;
                        monsters[index].tile = tileMap[monsters[index].row][monsters[index].col];
                        tileMap[monsters[index].row][monsters[index].col] = tile;
                    }
                    else
                    {
                        monsters[index].direction += 3;
                        monsters[index].animFrame = 0;
                        if (monsters[index].direction > 9)
                            monsters[index].direction = 0;
                    }
                }
            }
            // randomScaled(100) is 0 or 1 for 2 of its 100 values.
            if (randomScaled (100) <= 1)
                monsters[index].direction = randomScaled (4) * 3;
        }
        // Drawn bottom-aligned at the cell's screen position, also during a pending battle when it
        // does not move.
        monsterImages[monsters[index].direction + walkFrames[frame]].drawBottomAlignedLow (x, y, graphics);
    }

    // Monsters stay off the key, the exit and the wooden tiles
    boolean canMonsterEnter (int row, int col)
    {
        // Monster codes from 50 fail the range test, so two monsters never share a cell.
        if (tileMap[row][col] > 0 && tileMap[row][col] <= 30)
        {
            if (tileMap[row][col] != 15 && tileMap[row][col] != 21 && 
                tileMap[row][col] != 10 && tileMap[row][col] != 11)
                return true;
            return false;
        }
        return false;
    }

    /**
     * The window runs from 4 columns before to 6 after the player and from 5 rows before to 4
     * after, clamped to the grid; a player at column 2 gets columns 0 to 8.
     */
    public void updateViewBounds ()
    {
        viewMaxX = playerX + 6;
        viewMinX = playerX - 4;
        viewMaxY = playerY + 4;
        viewMinY = playerY - 5;
        if (viewMaxX > 63)
            viewMaxX = 63;
        if (viewMinX < 0)
            viewMinX = 0;
        if (viewMaxY > 63)
            viewMaxY = 63;
        if (viewMinY < 0)
            viewMinY = 0;
    }

    /**
     * Builds the table that drawWorld indexes by tile code, from the listed resource paths.
     * drawWorld skips code 0; codes 25 to 30 and 41 have no image.
     */
    public void loadTileImages ()
    {
        tileImages = new Sprite[54];
        tileImages[0] = null;
        tileImages[1] = new Sprite ("/Tiles/Floor_Normal.PNG");
        tileImages[2] = new Sprite ("/Tiles/Floor_Medium.PNG");
        tileImages[3] = new Sprite ("/Tiles/Floor_Light.PNG");
        tileImages[4] = new Sprite ("/Tiles/Grass_Normal.PNG");
        tileImages[5] = new Sprite ("/Tiles/Grass_Medium.PNG");
        tileImages[6] = new Sprite ("/Tiles/Grass_Light.PNG");
        tileImages[7] = new Sprite ("/Tiles/Mud_Normal.PNG");
        tileImages[8] = new Sprite ("/Tiles/Mud_Medium.PNG");
        tileImages[9] = new Sprite ("/Tiles/Mud_Light.PNG");
        tileImages[10] = new Sprite ("/Tiles/wood.PNG");
        tileImages[11] = new Sprite ("/Tiles/wood2.PNG");
        tileImages[12] = new Sprite ("/Items/BlueBottle.PNG");
        tileImages[13] = new Sprite ("/Items/Floor_armour.PNG");
        tileImages[14] = new Sprite ("/Items/Floor_food1.PNG");
        tileImages[15] = new Sprite ("/Items/Floor_key.PNG");
        tileImages[16] = new Sprite ("/Items/Floor_weapon.PNG");
        tileImages[17] = new Sprite ("/Items/RedBottle.PNG");
        tileImages[18] = new Sprite ("/Scenery/Flowers.PNG");
        tileImages[19] = new Sprite ("/Scenery/Rocks.PNG");
        tileImages[20] = new Sprite ("/Scenery/Skull.PNG");
        tileImages[21] = new Sprite ("/Scenery/StepsDown.PNG");
        tileImages[22] = new Sprite ("/Scenery/OpenDoor_NESE.PNG");
        tileImages[23] = new Sprite ("/Scenery/OpenDoor_NWSE.PNG");
        tileImages[24] = new Sprite ("/Items/Map.PNG");
        tileImages[25] = null;
        tileImages[26] = null;
        tileImages[27] = null;
        tileImages[28] = null;
        tileImages[29] = null;
        tileImages[30] = null;
        tileImages[31] = new Sprite ("/Scenery/Barrel.PNG");
        tileImages[32] = new Sprite ("/Scenery/Boulder.PNG");
        tileImages[33] = new Sprite ("/Scenery/CandleStand.PNG");
        tileImages[34] = new Sprite ("/Scenery/CellDoor_NESW.PNG");
        tileImages[35] = new Sprite ("/Scenery/ChestClosed.PNG");
        tileImages[36] = new Sprite ("/Scenery/ClosedDoor_NWSE.PNG");
        tileImages[37] = new Sprite ("/Scenery/ClosedDoor_SWNE.PNG");
        tileImages[38] = new Sprite ("/Scenery/Crate.PNG");
        tileImages[39] = new Sprite ("/Scenery/Mushroom.PNG");
        tileImages[40] = new Sprite ("/Scenery/Grave.PNG");
        tileImages[41] = null;
        tileImages[42] = new Sprite ("/Scenery/Pillar.PNG");
        tileImages[43] = new Sprite ("/Scenery/PillarBroken.PNG");
        tileImages[44] = new Sprite ("/Scenery/Plant.PNG");
        tileImages[45] = new Sprite ("/Scenery/Statue_SE.PNG");
        tileImages[46] = new Sprite ("/Scenery/Statue_SW.PNG");
        tileImages[47] = new Sprite ("/Scenery/StepsUp.PNG");
        tileImages[48] = new Sprite ("/Scenery/TrapDoor.PNG");
        tileImages[49] = new Sprite ("/Tiles/Floor_LOS.PNG");
        tileImages[50] = new Sprite ("/Scenery/Candle_1.PNG");
        tileImages[51] = new Sprite ("/Scenery/Candle_2.PNG");
        tileImages[52] = new Sprite ("/Scenery/Candle_3.PNG");
        tileImages[53] = new Sprite ("/Scenery/Candle_4.PNG");
    }

    /**
     * Nulls every entry but keeps the array; loadTileImages creates a new one at the next game
     * start.
     */
    public void releaseTileImages ()
    {
        for (int j = 0; j < 54; j++)
            tileImages[j] = null;
    }

    /**
     * The order is fixed: 0 to 11 follow the direction bases 0, 3, 6 and 9, and other methods use
     * 12 to 22 by number.
     */
    public void loadPlayerImages ()
    {
        playerImages = new Sprite[23];
        playerImages[0] = new Sprite ("/Player/NE_1.PNG");
        playerImages[1] = new Sprite ("/Player/NE_2.PNG");
        playerImages[2] = new Sprite ("/Player/NE_3.PNG");
        playerImages[3] = new Sprite ("/Player/NW_1.PNG");
        playerImages[4] = new Sprite ("/Player/NW_2.PNG");
        playerImages[5] = new Sprite ("/Player/NW_3.PNG");
        playerImages[6] = new Sprite ("/Player/SE_1.PNG");
        playerImages[7] = new Sprite ("/Player/SE_2.PNG");
        playerImages[8] = new Sprite ("/Player/SE_3.PNG");
        playerImages[9] = new Sprite ("/Player/SW_1.PNG");
        playerImages[10] = new Sprite ("/Player/SW_2.PNG");
        playerImages[11] = new Sprite ("/Player/SW_3.PNG");
        playerImages[12] = new Sprite ("/Player/Fight_1.PNG");
        playerImages[13] = new Sprite ("/Player/Fight_2.PNG");
        playerImages[14] = new Sprite ("/Player/Fight_3.PNG");
        playerImages[15] = new Sprite ("/Player/Fight_4.PNG");
        playerImages[16] = new Sprite ("/Player/Fight_5.PNG");
        playerImages[17] = new Sprite ("/Player/Fight_6.PNG");
        playerImages[18] = new Sprite ("/Player/Speech.PNG");
        playerImages[19] = new Sprite ("/MenuBack.PNG");
        playerImages[20] = new Sprite ("/Hand.PNG");
        playerImages[21] = new Sprite ("/Player/crucifix.PNG");
        playerImages[22] = new Sprite ("/Player/Head.PNG");
    }

    public void releasePlayerImages ()
    {
        for (int j = 0; j < 23; j++)
            playerImages[j] = null;
    }

    /**
     * Full health 100 and stamina 500, with maxHealth copied from the starting health, so the HUD
     * shows 100% for both.
     */
    public void resetPlayer ()
    {
        moveSteps = 0;
        moving = false;
        stepDx = 0;
        stepDy = 0;
        stepX = 0;
        stepY = 0;
        playerX = 2;
        playerY = 3;
        playerAnimFrame = 0;
        playerDirection = 0;
        playerHealth = 100;
        unusedScore = 0;
        playerStamina = 500;
        // maxHealth and maxStamina are only set here and are the divisors in drawHud, so they must
        // be set before the HUD is drawn.
        maxHealth = playerHealth;
        maxStamina = 500;
        showFoundKey = false;
        foundKeyTimer = 0;
    }

    // Up to level 12 the monster type cycles through four kinds; later levels use demons
    public void loadMonsterSprites (boolean restore)
    {
        monsterImages = new Sprite[20];
        if (levelNumber <= 12)
        {
            int type;
            // A restored game keeps monsterType; otherwise it advances 1, 2, 3, 4 and back to 1,
            // so consecutive levels cycle through the four sets.
            if (!restore)
            {
                if (++monsterType > 4)
                    monsterType = 1;
                type = monsterType;
            }
            else
            {
                type = monsterType;
            }
            if (type == 1)
            {
                monsterImages[0] = new Sprite ("/Monsters/Bat/NE_1.PNG");
                monsterImages[1] = new Sprite ("/Monsters/Bat/NE_2.PNG");
                monsterImages[2] = new Sprite ("/Monsters/Bat/NE_2.PNG");
                monsterImages[3] = new Sprite ("/Monsters/Bat/NW_1.PNG");
                monsterImages[4] = new Sprite ("/Monsters/Bat/NW_2.PNG");
                monsterImages[5] = new Sprite ("/Monsters/Bat/NW_2.PNG");
                monsterImages[6] = new Sprite ("/Monsters/Bat/SE_1.PNG");
                monsterImages[7] = new Sprite ("/Monsters/Bat/SE_2.PNG");
                monsterImages[8] = new Sprite ("/Monsters/Bat/SE_2.PNG");
                monsterImages[9] = new Sprite ("/Monsters/Bat/SW_1.PNG");
                monsterImages[10] = new Sprite ("/Monsters/Bat/SW_2.PNG");
                monsterImages[11] = new Sprite ("/Monsters/Bat/SW_2.PNG");
                monsterImages[12] = new Sprite ("/Monsters/Bat/Fight_1.PNG");
                monsterImages[13] = new Sprite ("/Monsters/Bat/Fight_1.PNG");
                monsterImages[14] = new Sprite ("/Monsters/Bat/Fight_2.PNG");
                monsterImages[15] = new Sprite ("/Monsters/Bat/Fight_3.PNG");
            }
            else
            if (type == 2)
            {
                monsterImages[0] = new Sprite ("/Monsters/Zombie/NE_1.PNG");
                monsterImages[1] = new Sprite ("/Monsters/Zombie/NE_2.PNG");
                monsterImages[2] = new Sprite ("/Monsters/Zombie/NE_3.PNG");
                monsterImages[3] = new Sprite ("/Monsters/Zombie/NW_1.PNG");
                monsterImages[4] = new Sprite ("/Monsters/Zombie/NW_2.PNG");
                monsterImages[5] = new Sprite ("/Monsters/Zombie/NW_3.PNG");
                monsterImages[6] = new Sprite ("/Monsters/Zombie/SE_1.PNG");
                monsterImages[7] = new Sprite ("/Monsters/Zombie/SE_2.PNG");
                monsterImages[8] = new Sprite ("/Monsters/Zombie/SE_3.PNG");
                monsterImages[9] = new Sprite ("/Monsters/Zombie/SW_1.PNG");
                monsterImages[10] = new Sprite ("/Monsters/Zombie/SW_2.PNG");
                monsterImages[11] = new Sprite ("/Monsters/Zombie/SW_3.PNG");
                monsterImages[12] = new Sprite ("/Monsters/Zombie/Fight_1.PNG");
                monsterImages[13] = new Sprite ("/Monsters/Zombie/Fight_2.PNG");
                monsterImages[14] = new Sprite ("/Monsters/Zombie/Fight_3.PNG");
                monsterImages[15] = new Sprite ("/Monsters/Zombie/Fight_4.PNG");
            }
            else
            if (type == 3)
            {
                monsterImages[0] = new Sprite ("/Monsters/Skeleton/NE_1.PNG");
                monsterImages[1] = new Sprite ("/Monsters/Skeleton/NE_2.PNG");
                monsterImages[2] = new Sprite ("/Monsters/Skeleton/NE_3.PNG");
                monsterImages[3] = new Sprite ("/Monsters/Skeleton/NW_1.PNG");
                monsterImages[4] = new Sprite ("/Monsters/Skeleton/NW_2.PNG");
                monsterImages[5] = new Sprite ("/Monsters/Skeleton/NW_3.PNG");
                monsterImages[6] = new Sprite ("/Monsters/Skeleton/SE_1.PNG");
                monsterImages[7] = new Sprite ("/Monsters/Skeleton/SE_2.PNG");
                monsterImages[8] = new Sprite ("/Monsters/Skeleton/SE_3.PNG");
                monsterImages[9] = new Sprite ("/Monsters/Skeleton/SW_1.PNG");
                monsterImages[10] = new Sprite ("/Monsters/Skeleton/SW_2.PNG");
                monsterImages[11] = new Sprite ("/Monsters/Skeleton/SW_3.PNG");
                monsterImages[12] = new Sprite ("/Monsters/Skeleton/Fight_2.PNG");
                monsterImages[13] = new Sprite ("/Monsters/Skeleton/Fight_1.PNG");
                monsterImages[14] = new Sprite ("/Monsters/Skeleton/Fight_3.PNG");
                monsterImages[15] = new Sprite ("/Monsters/Skeleton/Fight_4.PNG");
            }
            else
            if (type == 4)
            {
                monsterImages[0] = new Sprite ("/Monsters/Ghost/NE_1.PNG");
                monsterImages[1] = new Sprite ("/Monsters/Ghost/NE_2.PNG");
                monsterImages[2] = new Sprite ("/Monsters/Ghost/NE_3.PNG");
                monsterImages[3] = new Sprite ("/Monsters/Ghost/NW_1.PNG");
                monsterImages[4] = new Sprite ("/Monsters/Ghost/NW_2.PNG");
                monsterImages[5] = new Sprite ("/Monsters/Ghost/NW_3.PNG");
                monsterImages[6] = new Sprite ("/Monsters/Ghost/SE_1.PNG");
                monsterImages[7] = new Sprite ("/Monsters/Ghost/SE_2.PNG");
                monsterImages[8] = new Sprite ("/Monsters/Ghost/SE_3.PNG");
                monsterImages[9] = new Sprite ("/Monsters/Ghost/SW_1.PNG");
                monsterImages[10] = new Sprite ("/Monsters/Ghost/SW_2.PNG");
                monsterImages[11] = new Sprite ("/Monsters/Ghost/SW_3.PNG");
                monsterImages[12] = new Sprite ("/Monsters/Ghost/Fight_2.PNG");
                monsterImages[13] = new Sprite ("/Monsters/Ghost/Fight_1.PNG");
                monsterImages[14] = new Sprite ("/Monsters/Ghost/Fight_3.PNG");
                monsterImages[15] = new Sprite ("/Monsters/Ghost/Fight_4.PNG");
            }
        }
        else
        {
            monsterImages[0] = new Sprite ("/Monsters/Demon/NE_1.PNG");
            monsterImages[1] = new Sprite ("/Monsters/Demon/NE_2.PNG");
            monsterImages[2] = new Sprite ("/Monsters/Demon/NE_3.PNG");
            monsterImages[3] = new Sprite ("/Monsters/Demon/NW_1.PNG");
            monsterImages[4] = new Sprite ("/Monsters/Demon/NW_2.PNG");
            monsterImages[5] = new Sprite ("/Monsters/Demon/NW_3.PNG");
            monsterImages[6] = new Sprite ("/Monsters/Demon/SE_1.PNG");
            monsterImages[7] = new Sprite ("/Monsters/Demon/SE_2.PNG");
            monsterImages[8] = new Sprite ("/Monsters/Demon/SE_3.PNG");
            monsterImages[9] = new Sprite ("/Monsters/Demon/SW_1.PNG");
            monsterImages[10] = new Sprite ("/Monsters/Demon/SW_2.PNG");
            monsterImages[11] = new Sprite ("/Monsters/Demon/SW_3.PNG");
            monsterImages[12] = new Sprite ("/Monsters/Demon/Fight_2.PNG");
            monsterImages[13] = new Sprite ("/Monsters/Demon/Fight_1.PNG");
            monsterImages[14] = new Sprite ("/Monsters/Demon/Fight_3.PNG");
            monsterImages[15] = new Sprite ("/Monsters/Demon/Fight_4.PNG");
        }
        // The smoke frames are the same for every set; only slots 0 to 15 depend on the type.
        monsterImages[16] = new Sprite ("/Monsters/smoke_2.PNG");
        monsterImages[17] = new Sprite ("/Monsters/smoke_3.PNG");
        monsterImages[18] = new Sprite ("/Monsters/smoke_4.PNG");
        monsterImages[19] = new Sprite ("/Monsters/smoke_5.PNG");
    }

    /**
     * Nulls the entries but keeps the array, so drawing a monster is not possible again until
     * loadMonsterSprites has run.
     */
    public void releaseMonsterSprites ()
    {
        for (int j = 0; j < 20; j++)
            monsterImages[j] = null;
    }
    
    /**
     * Battle screen frame: clears to black, draws the HUD, three floor tiles for the arena and the
     * title, then draws by battlePhase. Phases 1 to 3 cycle through menu, player attack and
     * monster attack; a dead monster or player forces phase 4 or 5 at the top of every frame,
     * whatever the phase was. Both end phases set gameState back to 8 directly, leaving the level
     * loaded.
     */
    public void drawBattle ()
    {
        int[] smokeFrames = { 16, 16, 16, 17, 17, 17, 18, 18, 18, 19, 19, 19 };
        Font font = Font.getFont (32, 1, 8);
        graphics.setFont (font);
        graphics.setColor (0, 0, 0);
        graphics.fillRect (0, 0, screenWidth, screenHeight);
        drawHud ();
        // Select is offered only while both sides are alive.
        if (playerHealth > 0 && monsters[battleMonsterIndex].health > 0)
            drawSelectLabel ();
        int i = halfScreenWidth - (font.stringWidth ("BATTLE MODE") >> 1);
        graphics.setColor (255, 0, 0);
        graphics.drawString ("BATTLE MODE", i, 5, 4 | 16);
        tileImages[floorTile].drawAnchored (86, 77, graphics);
        tileImages[floorTile].drawAnchored (70, 85, graphics);
        tileImages[floorTile].drawAnchored (54, 93, graphics);
        if (monsters[battleMonsterIndex].health <= 0)
            battlePhase = 4;
        else
        if (playerHealth <= 0)
            battlePhase = 5;
        switch (battlePhase)
        {
            case 1:
                drawBattleMonster ();
                drawBattlePlayer ();
                drawBattleMessage ();
                drawBattleMenu ();
                break;
                
            case 2:
                drawBattleMonster ();
                drawBattlePlayer ();
                drawBattleMessage ();
                drawMenuItem (99, "Player", 75, 153);
                drawMenuItem (98, "Attacks!", 75, 165);
                break;
                
            case 3:
                drawBattleMonster ();
                drawBattlePlayer ();
                drawBattleMessage ();
                drawMenuItem (99, "Monster", 75, 153);
                drawMenuItem (98, "Attacks!", 75, 165);
                break;
                
            // Victory: the player in the pickup pose beside the sprite for tile 20, while
            // drawBattleMonster plays the monster's death smoke.
            case 4:
                playerImages[17].drawBottomAlignedLow (58, 92, graphics); 
                tileImages[20].draw (95, 76, graphics);
                drawBattleMonster ();
                drawBattleMessage ();
                drawVictory ();
                drawMenuItem (99, "You", 75, 153);
                drawMenuItem (98, "Won!", 75, 165);
                // The dead monster's health doubles as a countdown, dropping by one a frame until
                // -60; a monster killed at -2 keeps this screen up for 58 frames.
                if (--monsters[battleMonsterIndex].health <= -60)
                {
                    inBattle = false;
                    gameState = 8;
                    // A monster that died on ground codes up to 9 leaves tile 20 in its cell; one
                    // standing on anything else gives that tile back.
                    if (monsters[battleMonsterIndex].tile <= 9)
                        tileMap[monsters[battleMonsterIndex].row][monsters[battleMonsterIndex].col] = 20;
                    else
                        tileMap[monsters[battleMonsterIndex].row][monsters[battleMonsterIndex].col] = monsters[battleMonsterIndex].tile;
                }
                break;
                
            // Player death: the fallen image, 12 frames of smoke and the monster standing over it;
            // after 80 frames the battle ends, and updateDungeon, finding health at 0, moves on to
            // game over.
            case 5:
                for (int i1 = 0; i1 <= 25000; i1++)
                    ;
                playerImages[22].drawBottomAlignedLow (58, 92, graphics); 
                if (playerAnimFrame <= 11)
                {
                    monsterImages[smokeFrames[playerAnimFrame]].drawBottomAlignedLow (58, 92, graphics);
                }
                monsterImages[monsterBattleFrames[0]].drawBottomAlignedLow (82, 81, graphics);
                drawBattleMessage ();
                playerAnimFrame++;
                drawMenuItem (99, "You are", 75, 153);
                drawMenuItem (98, "dead!", 75, 165);
                if (playerAnimFrame >= 80)
                {
                    playerAnimFrame = 0;
                    inBattle = false;
                    gameState = 8;
                }
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Draws and advances three short-lived texts: the broken-item notice, which fades by 4 a frame
     * from 255 and so lasts 64 frames, and one floating damage number for each side.
     */
    public void drawBattleMessage ()
    {
        Font font = Font.getFont (32, 1, 8);
        graphics.setFont (font);
        if (brokenItemKind != 0)
        {
            graphics.setColor (brokenMessageAlpha, brokenMessageAlpha, brokenMessageAlpha);
            switch (brokenItemKind)
            {
                case 1:
                    int i = halfScreenWidth - (font.stringWidth ("Weapon Broke!") >> 1);
                    Graphics graphics1 = graphics;
                    int j = 4 | 16;
                    graphics1.drawString ("Weapon Broke!", i, 125, j);
                    break;
                    
                case 2:
                    int k = halfScreenWidth - (font.stringWidth ("Helmet Broke!") >> 1);
                    Graphics graphics4 = graphics;
                    int k1 = 4 | 16;
                    graphics4.drawString ("Helmet Broke!", k, 125, k1);
                    break;
                    
                case 3:
                    int l = halfScreenWidth - (font.stringWidth ("Shield Broke!") >> 1);
                    Graphics graphics7 = graphics;
                    int l1 = 4 | 16;
                    graphics7.drawString ("Shield Broke!", l, 125, l1);
                    break;
                    
                case 4:
                    int i1 = halfScreenWidth - (font.stringWidth ("Armour Broke!") >> 1);
                    Graphics graphics10 = graphics;
                    int i2 = 4 | 16;
                    graphics10.drawString ("Armour Broke!", i1, 125, i2);
                    break;
            }
            brokenMessageAlpha -= 4;
            if (brokenMessageAlpha <= 0)
            {
                brokenItemKind = 0;
                brokenMessageAlpha = 255;
            }
        }
        
        // Player damage starts at y 90 with speed -10, which rises by one a frame up to 9: the
        // text climbs to y 45 after ten frames, then falls, and is cleared at y 140 or when fully
        // faded.
        if (damageToPlayer > 0)
        {
            graphics.setColor (playerDamageAlpha, 0, 0);
            Graphics graphics4 = graphics;
            String s = (new StringBuffer ()).append ("HP -").append (damageToPlayer).toString();
            int j1 = 58;
            int k2 = playerDamageY;
            int l2 = 4 | 16;
            graphics4.drawString (s, j1, k2, l2);
            if (playerDamageDrift <= 8)
                playerDamageDrift++;
            playerDamageY += playerDamageDrift;
            playerDamageAlpha -= 4;
            if (playerDamageAlpha <= 0 || playerDamageY >= 140)
            {
                damageToPlayer = 0;
                playerDamageAlpha = 255;
            }
        }
        
        // The monster's text starts higher, at y 70, and its speed may reach 13.
        if (damageToMonster > 0)
        {
            graphics.setColor (monsterDamageAlpha, 0, 0);
            Graphics graphics7 = graphics;
            String s1 = (new StringBuffer ()).append ("HP -").append (damageToMonster).toString();
            int j2 = 82;
            int i3 = monsterDamageY;
            int j3 = 4 | 16;
            graphics7.drawString (s1, j2, i3, j3);
            if (monsterDamageDrift <= 12)
                monsterDamageDrift++;
            monsterDamageY += monsterDamageDrift;
            monsterDamageAlpha -= 4;
            if (monsterDamageAlpha <= 0 || monsterDamageY >= 140)
            {
                damageToMonster = 0;
                monsterDamageAlpha = 255;
            }
        }
    }
    
    /**
     * Same box as the other messages, with a single line of text.
     */
    public void drawVictory ()
    {
        Font font = Font.getFont (32, 1, 8);
        graphics.setFont (font);
        graphics.setColor (255, 222, 173);
        graphics.fillRect (68, 28, 60, 29);
        graphics.setColor (181, 148, 82);
        graphics.drawLine (67, 28, 67, 56);
        graphics.drawLine (127, 28, 127, 56);
        graphics.drawLine (68, 27, 126, 27);
        graphics.drawLine (68, 57, 126, 57);
        playerImages[18].drawAnchored (95, 56, graphics);
        graphics.setColor (0, 0, 0);
        graphics.drawString ("Victory !!", 72, 37, 4 | 16);
    }
  
    /**
     * Resolves the player's blow with two rolls of 0 to 99. A first roll of 50 + levelNumber or
     * more means the blow connects at all. Then a second roll of 20 + levelNumber or more deals 1
     * to 8 damage plus the strength of the weapon in slot 15; otherwise no damage is done and that
     * weapon loses 3 to 10 size. On level 1 that is 49 in 100 to connect and 79 in 100 of those to
     * wound.
     */
    public void playerAttacks ()
    {
        int k = 0;
        int l = randomScaled (100);
        if (l >= 50 + levelNumber)
        {
            if (soundOn)
            {
                host.input.stop (99);
                host.input.play (3);
            }
            l = randomScaled (100);
            if (l >= 20 + levelNumber)
            {
                k = 1;
                k += randomScaled (8);
                k += items[15].strength;
                monsters[battleMonsterIndex].health -= k;
                damageToMonster = k;
                monsterWasHit = true;
                monsterDamageAlpha = 255;
                monsterDamageDrift = -10;
                monsterDamageY = 70;
                // A kill switches straight to phase 4 and restarts the monster's animFrame for the
                // death smoke.
                if (monsters[battleMonsterIndex].health <= 0)
                {
                    battlePhase = 4;
                    monsters[battleMonsterIndex].animFrame = 0;
                    if (soundOn)
                    {
                        host.input.stop (99);
                    }
                }
            }
            else
            {
                items[15].size -= 3 + randomScaled (8);
                if (items[15].size <= 0)
                {
                    // The notice shows only if there was a weapon; the slot is emptied either way
                    // once its size reaches 0.
                    if (items[15].kind != 0)
                    {
                        brokenItemKind = 1;
                        brokenMessageAlpha = 255;
                    }
                    items[15].kind = 0;
                    items[15].size = 0;
                    items[15].strength = 0;
                    items[15].row = 0;
                    items[15].col = 0;
                }
            }
        }
        else
        {
            monsterWasHit = false;
            if (soundOn)
            {
                host.input.stop (99);
                host.input.play (6);
            }
        }
    }

    /**
     * Resolves the monster's blow. Armour is the summed strength of slots 16, 17 and 18, times 10.
     * A first roll above 70 - levelNumber means the monster strikes. A second roll above the
     * armour value then lands 1 to 4 damage plus the monster's attack; otherwise the blow wears 3
     * to 12 size off the first equipped of slots 17, 18 and 16. On level 1 with armour 3: 30 in
     * 100 to strike, 69 in 100 of those to hurt.
     */
    public void monsterHitsPlayer ()
    {
        int i = 0;
        int k = 0;
        int l = items[16].strength + items[18].strength + items[17].strength;
        i = l * 10;
        l = randomScaled (100);
        if (l > 70 - levelNumber)
        {
            l = randomScaled (100);
            if (l > i)
            {
                playerWasHit = true;
                if (soundOn && !monsterWasHit)
                {
                    host.input.stop (99);
                    host.input.play (3);
                }
                k = 1;
                k += randomScaled (4);
                k += monsters[battleMonsterIndex].attack;
                playerHealth -= k;
                playerDamageAlpha = 255;
                damageToPlayer = k;
                playerDamageDrift = -10;
                playerDamageY = 90;
                // A fatal blow switches to phase 5 and restarts playerAnimFrame for the death
                // animation.
                if (playerHealth <= 0)
                {
                    battlePhase = 5;
                    playerAnimFrame = 0;
                }
            }
            else
            if (items[17].kind != 0)
            {
                items[17].size -= 3 + randomScaled (10);
                if (items[17].size <= 0)
                {
                    if (items[17].kind != 0)
                    {
                        brokenItemKind = 3;
                        brokenMessageAlpha = 255;
                    }
                    items[17].kind = 0;
                    items[17].size = 0;
                    items[17].strength = 0;
                    items[17].row = 0;
                    items[17].col = 0;
                }
            }
            else
            if (items[18].kind != 0)
            {
                items[18].size -= 3 + randomScaled (10);
                if (items[18].size <= 0)
                {
                    items[18].kind = 0;
                    items[18].size = 0;
                    items[18].strength = 0;
                    items[18].row = 0;
                    items[18].col = 0;
                    brokenItemKind = 4;
                    brokenMessageAlpha = 255;
                }
            }
            else
            if (items[16].kind != 0)
            {
                items[16].size -= 3 + randomScaled (10);
                if (items[16].size <= 0)
                {
                    items[16].kind = 0;
                    items[16].size = 0;
                    items[16].strength = 0;
                    items[16].row = 0;
                    items[16].col = 0;
                    brokenItemKind = 2;
                    brokenMessageAlpha = 255;
                }
            }
        }
        else
        {
            playerWasHit = false;
        }
    }
    
    /**
     * Draws the three battle choices and, from the sixth frame on, acts on one key. Attack spends
     * stamina and starts phase 2. Inventory opens state 12 through enterState, which also picks up
     * any item under the player, and drawInventory returns to phase 3 so the monster strikes next.
     * Run Away has a 71 in 100 chance of costing 2 to 11 health, ends the battle and shows the run
     * message.
     */
    public void drawBattleMenu ()
    {
        colorPhase += 32;
        if (colorPhase > 255)
            colorPhase = 0;
        drawMenuItem (0, "Attack", 75, 151);
        drawMenuItem (1, "Inventory", 75, 163);
        drawMenuItem (2, "Run Away", 75, 175);
        if (++frameCounter > 5)
        {
            for (int i = 0; i <= 15000; i++)
                ;
          
            if (isKeyPressed (6) || isKeyPressed (56))
            {
                if (soundOn)
                {
                    host.input.stop (99);
                    host.input.play (4);
                }
                if (++menuIndex > 2)
                    menuIndex = 0;
            }
            else
            if (isKeyPressed (1) || isKeyPressed (50))
            {
                if (soundOn)
                {
                    host.input.stop (99);
                    host.input.play (4);
                }
                if (--menuIndex < 0)
                    menuIndex = 2;
            }
            else
            if (isKeyPressed (53) || isKeyPressed (8) || isKeyPressed (121))
            {
                // Animation counters and hit flags are cleared whichever choice follows, so phases
                // 2 and 3 start from frame 0.
                animTimer = 0;
                playerAnimFrame = 0;
                monsters[battleMonsterIndex].animFrame = 0;
                playerWasHit = false;
                monsterWasHit = false;
                switch (menuIndex)
                {
                    case 0:
                        spendStamina();
                        battlePhase = 2;
                        break;
                        
                    case 1:
                        gameState = 12;
                        enterState (gameState);
                        break;
                        
                    case 2:
                        int j = randomScaled (100);
                        if (j <= 70)
                            playerHealth -= 2 + randomScaled (10);
                        inBattle = false;
                        // The monster stays in place and starts moving again now that inBattle is
                        // false; the 50-frame message holds off the next encounter check.
                        showRunMessage = true;
                        runMessageTimer = 50;
                        gameState = 8;
                        // Clearing the floating texts and the broken notice keeps them from
                        // reappearing at the next battle.
                        damageToPlayer = 0;
                        damageToMonster = 0;
                        brokenItemKind = 0;
                     break;
                }
            }
        }
    }
 
    /**
     * Draws the player and drives the turn timing. Phase 1 advances player and monster idle frames
     * every third frame. Phase 2 holds the strike pose for 8 frames, calls playerAttacks and hands
     * over to phase 3. Phase 3 calls monsterHitsPlayer when animTimer reaches 20 and returns to
     * phase 1. With slot 15 empty the player uses the unarmed sprites.
     */
    public void drawBattlePlayer ()
    {
        for (int i = 0; i <= 15000; i++)
            ;
          
        switch (battlePhase)
        {
            case 1:
                if (++animTimer >= 3)
                {
                    animTimer = 0;
                    if (++playerAnimFrame > 3)
                        playerAnimFrame = 0;
                    if (++monsters[battleMonsterIndex].animFrame > 3)
                        monsters[battleMonsterIndex].animFrame = 0;
                }
                if (items[15].kind == 0)
                    playerImages[0].drawBottomAlignedLow (58, 92, graphics); 
                else
                    playerImages[attackFrames[playerAnimFrame]].drawBottomAlignedLow (58, 92, graphics);
                break;
                
            case 2:
                if (++animTimer >= 8)
                {
                    animTimer = 0;
                    if (playerHealth > 0)
                        playerAttacks ();
                    battlePhase = 3;
                }
                if (items[15].kind == 0)
                    playerImages[16].drawBottomAlignedLow (58, 92, graphics);
                else
                    playerImages[14].drawBottomAlignedLow (58, 92, graphics);
                break;
                
            case 3:
                // drawBattleMonster, which runs first each frame, also increments animTimer in
                // this phase, so it rises by two a frame and the monster's blow lands on the tenth
                // frame.
                if (++animTimer >= 20)
                {
                    animTimer = 0;
                    if (monsters[battleMonsterIndex].health > 0)
                        monsterHitsPlayer ();
                    battlePhase = 1;
                }
                if (playerWasHit)
                    playerImages[15].drawBottomAlignedLow (58, 92, graphics);
                else
                if (items[15].kind == 0)
                    playerImages[0].drawBottomAlignedLow (58, 92, graphics);
                else
                    playerImages[attackFrames[playerAnimFrame]].drawBottomAlignedLow (58, 92, graphics);
                break;
                
            default:
                break;
        }
    }

    /**
     * Draws the monster at (82, 81) by phase: the idle cycle, a hurt frame after a hit in phase 2,
     * a two-part strike in phase 3, and in phase 4 its four death-smoke frames, each held for 4
     * frames, after which nothing is drawn.
     */
    public void drawBattleMonster ()
    {
        for (int i = 0; i <= 15000; i++)
            ;
          
        switch (battlePhase)
        {
            case 1:
                monsterImages[monsterBattleFrames[monsters[battleMonsterIndex].animFrame]].drawBottomAlignedLow (82, 81, graphics);
                break;
                
            case 2:
                if (monsterWasHit)
                    monsterImages[14].drawBottomAlignedLow (82, 81, graphics);
                else
                    monsterImages[monsterBattleFrames[monsters[battleMonsterIndex].animFrame]].drawBottomAlignedLow (82, 81, graphics);
                break;
                
            case 3:
                // The strike shows sprite 15 while animTimer is 10 or less, which with both
                // increments is the first five frames, then sprite 13.
                animTimer++;
                if (animTimer <= 10)
                    monsterImages[15].drawBottomAlignedLow (82, 81, graphics);
                else
                    monsterImages[13].drawBottomAlignedLow (82, 81, graphics);
                break;
                
            case 4:
                if (++animTimer >= 4)
                {
                    animTimer = 0;
                    if (++monsters[battleMonsterIndex].animFrame > 3)
                        monsters[battleMonsterIndex].animFrame = 4;
                }
                if (monsters[battleMonsterIndex].animFrame <= 3)
                    monsterImages[16 + monsters[battleMonsterIndex].animFrame].drawAnchored (95, 61, graphics);
                break;
                
            case 5:
            default:
                break;
        }
    }
    
    /**
     * Every step and every attack comes through here, so once stamina is gone each of them costs 1
     * health instead.
     */
    public void spendStamina()
    {
        if (playerStamina > 0)
            playerStamina--;
        else
            playerHealth--;
    }
    
    /**
     * Gives all 15 monsters floorTile as the tile under them; it must run after loadLevel has set
     * floorTile for the level.
     */
    public void resetMonsterTiles()
    {
        for (int j = 0; j < 15; j++)
            monsters[j].tile = floorTile;
    }
    
    /**
     * Inventory screen: draws the background, the selector, the name and bars for the selected
     * slot, and the entries for slots 15 to 23. Keys move the selector with wrap-around, swap
     * between the selected slot and slot 23, use a consumable, or close. Closing drops anything
     * left in slot 23 onto the floor, or else turns the cell back into ground, then returns to the
     * battle's monster turn or to the dungeon.
     */
    public void drawInventory ()
    {
        Font font = Font.getFont (0, 0, 8);
        graphics.setFont (font);
        graphics.setColor (255, 255, 255);
        graphics.drawImage(overlayImage, 0, 0, 4 | 16);
        drawInventorySelector ();
        drawItemName ();
        drawExitLabel ();
        drawInventoryEntry (15, 90, 29);
        drawInventoryEntry (16, 90, 44);
        drawInventoryEntry (17, 90, 59);
        drawInventoryEntry (18, 90, 74);
        drawInventoryEntry (19, 90, 99);
        drawInventoryEntry (20, 90, 114);
        drawInventoryEntry (21, 90, 129);
        drawInventoryEntry (22, 90, 144);
        drawInventoryEntry (23, 90, 169);
        for (int j = 0; j <= 40000; j++)
            ;
          
        if (isKeyPressed (6) || isKeyPressed (56))
        {
            if (soundOn)
            {
                host.input.stop (99);
                host.input.play (4);
            }
            // Slot 23 is never selectable; the cursor wraps between 15 and 22.
            if (++inventoryCursor > 22)
                inventoryCursor = 15;
        }
        else
        if (isKeyPressed (1) || isKeyPressed (50))
        {
            if (soundOn)
            {
                host.input.stop (99);
                host.input.play (4);
            }
            if (--inventoryCursor < 15)
                inventoryCursor = 22;
        }
        else
        if (isKeyPressed (53) || isKeyPressed (8))
            swapItem ();
        else
        if (isKeyPressed (120))
            useItem ();
        else
        if (isKeyPressed (121))
        {
            // Frees the overlay here instead of through leaveState(12), because the screen is left
            // by changing gameState directly.
            overlayImage = null;
            inventoryCursor = 22;
            if (items[23].kind != 0)
            {
                dropItem ();
            }
            else
            {
                // With slot 23 empty no item remains under the player, so the cell goes back to
                // ground.
                tileMap[playerY][playerX] = floorTile;
            }
            // In a battle, using the inventory costs the player's turn: phase 3 has the monster
            // strike next.
            if (inBattle)
            {
                battlePhase = 3;
                gameState = 11;
            }
            else
            {
                gameState = 8;
            }
        }
    }
    
    public void drawItemName ()
    {
        int i = 7;
        int j = 97;
        graphics.setColor (255, 255, 255);
        switch (items[inventoryCursor].kind)
        {
            case 0:
                graphics.drawString ("Nothing", i, j, 4 | 16);
                break;
                
            case 1:
                graphics.drawString ("Ration", i, j, 4 | 16);
                drawItemSize (i, j + 14);
                drawEatLabel ();
                break;
                
            case 2:
                graphics.drawString ("Health Elixier", i, j, 4 | 16);
                drawItemSize (i, j + 14);
                drawEatLabel ();
                break;
                
            case 3:
                graphics.drawString ("Stamina Elixier", i, j, 4 | 16);
                drawItemSize (i, j + 14);
                drawEatLabel ();
                break;
                
            case 4:
                graphics.drawString ("Leath. Armour", i, j, 4 | 16);
                drawArmourCondition (i, j + 14);
                break;
                
            case 5:
                graphics.drawString ("Metal Armour", i, j, 4 | 16);
                drawArmourCondition (i, j + 14);
                break;
                
            case 6:
                graphics.drawString ("Wood Shield", i, j, 4 | 16);
                drawArmourCondition (i, j + 14);
                break;
                
            case 7:
                graphics.drawString ("Metal Shield", i, j, 4 | 16);
                drawArmourCondition (i, j + 14);
                break;
                
            case 8:
                graphics.drawString ("Metal Helmet", i, j, 4 | 16);
                drawArmourCondition (i, j + 14);
                break;
                
            case 9:
                graphics.drawString ("Dagger", i, j, 4 | 16);
                drawWeaponCondition (i, j + 14);
                break;
                
            case 10:
                graphics.drawString ("Short Sword", i, j, 4 | 16);
                drawWeaponCondition (i, j + 14);
                break;
                
            case 11:
                graphics.drawString ("Long Sword", i, j, 4 | 16);
                drawWeaponCondition (i, j + 14);
                break;
                
            case 12:
                graphics.drawString ("Club", i, j, 4 | 16);
                drawWeaponCondition (i, j + 14);
                break;
                
            case 13:
                graphics.drawString ("Mace", i, j, 4 | 16);
                drawWeaponCondition (i, j + 14);
                break;
                
            case 14:
                graphics.drawString ("Staff", i, j, 4 | 16);
                drawWeaponCondition (i, j + 14);
                break;
                
            case 15:
                graphics.drawString ("Axe", i, j, 4 | 16);
                drawWeaponCondition (i, j + 14);
                break;
        }
    }

    /**
     * Size 0 to 33 reads small, 34 to 66 medium, higher large; the blue bar is size / 2 pixels
     * wide, so size 99 gives 49.
     */
    public void drawItemSize(int i, int j)
    {
        graphics.setColor (255, 255, 255);
        if (items[inventoryCursor].size <= 33)
        {
            Graphics graphics1 = graphics;
            int k = 4 | 16;
            graphics1.drawString ("Small Size", i, j, k);
        }
        else
        if (items[inventoryCursor].size <= 66)
        {
            Graphics graphics4 = graphics;
            int i1 = 4 | 16;
            graphics4.drawString ("Medium Size", i, j, i1);
        }
        else
        {
            Graphics graphics7 = graphics;
            int j1 = 4 | 16;
            graphics7.drawString ("Large Size", i, j, j1);
        }
        graphics.setColor (64, 64, 255);
        graphics.fillRect (24, 157, items[inventoryCursor].size / 2, 11);
    }
    
    /**
     * Condition uses the same size bands; the red bar is strength times 10 pixels, so strength 4
     * draws 40.
     */
    public void drawWeaponCondition (int i, int j)
    {
        graphics.setColor (255, 255, 255);
        if (items[inventoryCursor].size <= 33)
        {
            Graphics graphics1 = graphics;
            int k = 4 | 16;
            graphics1.drawString ("It's Broken", i, j, k);
        }
        else
        if (items[inventoryCursor].size <= 66)
        {
            Graphics graphics4 = graphics;
            int i1 = 4 | 16;
            graphics4.drawString ("Good Condition", i, j, i1);
        }
        else
        {
            Graphics graphics7 = graphics;
            int j1 = 4 | 16;
            graphics7.drawString ("Perfect", i, j, j1);
        }
        graphics.setColor (255, 64, 64);
        graphics.fillRect (24, 129, items[inventoryCursor].strength * 10, 11);
        graphics.setColor (64, 64, 255);
        graphics.fillRect (24, 157, items[inventoryCursor].size / 2, 11);
    }
    
    /**
     * Draws the total armour of slots 16 to 18 as a dark green bar with this item's own share over
     * it in bright green, both 10 pixels per point, so a total of 3 with item strength 1 shows 30
     * and 10 pixels.
     */
    public void drawArmourCondition (int i, int j)
    {
        int k = 0;
        graphics.setColor (255, 255, 255);
        if (items[inventoryCursor].size <= 33)
        {
            Graphics graphics1 = graphics;
            int l = 4 | 16;
            graphics1.drawString ("It's Broken", i, j, l);
        }
        else
        if (items[inventoryCursor].size <= 66)
        {
            Graphics graphics4 = graphics;
            int i1 = 4 | 16;
            graphics4.drawString ("Good Condition", i, j, i1);
        }
        else
        {
            Graphics graphics7 = graphics;
            int j1 = 4 | 16;
            graphics7.drawString ("Perfect", i, j, j1);
        }
        k = items[16].strength + items[18].strength + items[17].strength;
        graphics.setColor (0, 128, 0);
        graphics.fillRect (24, 143, k * 10, 11);
        graphics.setColor (64, 255, 64);
        graphics.fillRect (24, 143, items[inventoryCursor].strength * 10, 11);
        graphics.setColor (64, 64, 255);
        graphics.fillRect (24, 157, items[inventoryCursor].size / 2, 11);
    }
    
    /**
     * Consumes the selected slot if it holds a consumable: kind 2 adds its size to health, kind 3
     * adds five times its size to stamina, and kind 1 adds half its size to each, so a size-50
     * ration gives 25 health and 125 stamina. Results are capped at 100 and 500 and the slot's
     * kind and size are cleared.
     */
    public void useItem ()
    {
        if (soundOn)
        {
            host.input.stop (99);
            host.input.play (2);
        }
        if (items[inventoryCursor].kind == 2)
        {
            playerHealth += items[inventoryCursor].size;
            if (playerHealth > 100)
                playerHealth = 100;
            items[inventoryCursor].kind = 0;
            items[inventoryCursor].size = 0;
        }
        else
        if (items[inventoryCursor].kind == 3)
        {
            playerStamina += items[inventoryCursor].size * 5;
            if (playerStamina > 500)
                playerStamina = 500;
            items[inventoryCursor].kind = 0;
            items[inventoryCursor].size = 0;
        }
        else
        if (items[inventoryCursor].kind == 1)
        {
            playerHealth += items[inventoryCursor].size / 2;
            playerStamina += (items[inventoryCursor].size / 2) * 5;
            if (playerHealth > 100)
                playerHealth = 100;
            if (playerStamina > 500)
                playerStamina = 500;
            items[inventoryCursor].kind = 0;
            items[inventoryCursor].size = 0;
        }
        items[inventoryCursor].row = 0;
        items[inventoryCursor].col = 0;
        items[inventoryCursor].strength = 0;
    }

    /**
     * Moves items between the selected slot and slot 23. With both filled they are exchanged, and
     * with only slot 23 filled its item moves in; in both cases only if the selected slot accepts
     * that kind, with 19 to 22 taking anything, 15 kinds 9 and up, 16 kind 8, 17 kinds 6 or 7, 18
     * kinds 4 or 5. With slot 23 empty, the selected item moves out to it from any slot.
     */
    public void swapItem()
    {
        int i = 0;
        int j = 0;
        int l = 0;
        if (items[23].kind > 0 && items[inventoryCursor].kind > 0)
        {
            if ((inventoryCursor >= 19 && inventoryCursor <= 22) ||
                (inventoryCursor == 15 && items[23].kind >= 9) ||
                (inventoryCursor == 16 && items[23].kind == 8) ||
                (inventoryCursor == 17 && (items[23].kind == 6 || 
                 items[23].kind == 7)) ||
                (inventoryCursor == 18 && (items[23].kind == 4 ||
                 items[23].kind == 5)))
            {
                l = items[23].kind;
                i = items[23].size;
                j = items[23].strength;
                items[23].kind = items[inventoryCursor].kind;
                items[23].size = items[inventoryCursor].size;
                items[23].strength = items[inventoryCursor].strength;
                // Both items take the player's cell as their position; dropItem places slot 23's
                // item at that cell again.
                items[23].row = playerY;
                items[23].col = playerX;
                items[inventoryCursor].kind = l;
                items[inventoryCursor].size = i;
                items[inventoryCursor].strength = j;
                items[inventoryCursor].row = playerY;
                items[inventoryCursor].col = playerX;
            }
        }
        else
        if (items[23].kind == 0)
        {
            if (items[inventoryCursor].kind > 0)
            {
                items[23].kind = items[inventoryCursor].kind;
                items[23].size = items[inventoryCursor].size;
                items[23].strength = items[inventoryCursor].strength;
                items[23].row = playerY;
                items[23].col = playerX;
                items[inventoryCursor].kind = 0;
                items[inventoryCursor].size = 0;
                items[inventoryCursor].strength = 0;
                items[inventoryCursor].row = 0;
                items[inventoryCursor].col = 0;
            }
        }
        else
        if (items[23].kind > 0 && items[inventoryCursor].kind == 0)
        {
            if ((inventoryCursor >= 19 && inventoryCursor <= 22) ||
                (inventoryCursor == 15 && items[23].kind >= 9) ||
                (inventoryCursor == 16 && items[23].kind == 8) ||
                (inventoryCursor == 17 && (items[23].kind == 6 ||
                 items[23].kind == 7)) ||
                (inventoryCursor == 18 && (items[23].kind == 4 ||
                 items[23].kind == 5)))
            {
                items[inventoryCursor].kind = items[23].kind;
                items[inventoryCursor].size = items[23].size;
                items[inventoryCursor].strength = items[23].strength;
                items[inventoryCursor].row = playerY;
                items[inventoryCursor].col = playerX;
                items[23].kind = 0;
                items[23].size = 0;
                items[23].strength = 0;
                items[23].row = 0;
                items[23].col = 0;
            }
        }
    }

    /**
     * Writes the floor tile for the kind in slot 23 under the player, mirroring placeItem's
     * tile-to-kind mapping (kinds 4 to 8 give 13, 9 to 15 give 16), then moves the item into the
     * first empty floor slot, searching 0 to 14 before 24 to 31. If no floor slot is empty the
     * item stays in slot 23.
     */
    public void dropItem ()
    {
        switch (items[23].kind)
        {
            case 0:
                break;
                
            case 1:
                tileMap[playerY][playerX] = 14;
                break;
                
            case 2:
                tileMap[playerY][playerX] = 12;
                break;
                
            case 3:
                tileMap[playerY][playerX] = 17;
                break;
                
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                tileMap[playerY][playerX] = 13;
                break;
                
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                tileMap[playerY][playerX] = 16;
                break;
        }
        for (int j = 0; j < 32; j++)
            if ((j <= 14 || j >= 24 && j <= 31) &&
                items[j].kind == 0)
            {
                items[j].kind = items[23].kind;
                items[j].size = items[23].size;
                items[j].strength = items[23].strength;
                items[j].row = playerY;
                items[j].col = playerX;
                items[23].kind = 0;
                items[23].size = 0;
                items[23].strength = 0;
                items[23].row = 0;
                items[23].col = 0;
                break;
            }
    }
    
    /**
     * Frames the selected entry with a pulsing yellow box from x 88 to 171; each pair in the table
     * is the top and bottom of one entry, 2 pixels above its text and 13 below, so slot 15 drawn
     * at y 29 is boxed from 27 to 42.
     */
    public void drawInventorySelector ()
    {
        // inventoryCursor must be 15 or more, since the table is indexed from 0.
        int i = inventoryCursor - 15;
        int[][] j = { { 27, 42 }, { 42, 57 }, { 57, 72 }, { 72, 87 }, { 97, 112 }, 
        { 112, 127 }, { 127, 142 }, { 142, 157 }, { 167, 182 } };
        colorPhase += 32;
        if (colorPhase > 255)
            colorPhase = 0;
        graphics.setColor (colorPhase, colorPhase, 0);
        graphics.drawLine (88, j[i][0], 88, j[i][1]);
        graphics.drawLine (171, j[i][0], 171, j[i][1]);
        graphics.drawLine (88, j[i][0], 171, j[i][0]);
        graphics.drawLine (88, j[i][1], 171, j[i][1]);
    }

    /**
     * Lists one slot's item name in grey at the given position; any kind outside 0 to 15 draws
     * nothing.
     */
    public void drawInventoryEntry (int slot, int x, int y)
    {
        Font font = Font.getFont (0, 0, 8);
        graphics.setFont (font);
        graphics.setColor (128, 128, 128);
        switch (items[slot].kind)
        {
            case 0:
                graphics.drawString ("Nothing", x, y, 4 | 16);
                break;
                
            case 1:
                graphics.drawString ("Ration", x, y, 4 | 16);
                break;
                
            case 2:
                graphics.drawString ("Health Elixier", x, y, 4 | 16);
                break;
                
            case 3:
                graphics.drawString ("Stamina Elixier", x, y, 4 | 16);
                break;
                
            case 4:
                graphics.drawString ("Leather Armour", x, y, 4 | 16);
                break;
                
            case 5:
                graphics.drawString ("Metal Armour", x, y, 4 | 16);
                break;
                
            case 6:
                graphics.drawString ("Wood Shield", x, y, 4 | 16);
                break;
                
            case 7:
                graphics.drawString ("Metal Shield", x, y, 4 | 16);
                break;
                
            case 8:
                graphics.drawString ("Metal Helmet", x, y, 4 | 16);
                break;
                
            case 9:
                graphics.drawString ("Dagger", x, y, 4 | 16);
                break;
                
            case 10:
                graphics.drawString ("Short Sword", x, y, 4 | 16);
                break;
                
            case 11:
                graphics.drawString ("Long Sword", x, y, 4 | 16);
                break;
                
            case 12:
                graphics.drawString ("Club", x, y, 4 | 16);
                break;
                
            case 13:
                graphics.drawString ("Mace", x, y, 4 | 16);
                break;
                
            case 14:
                graphics.drawString ("Staff", x, y, 4 | 16);
                break;
                
            case 15:
                graphics.drawString ("Axe", x, y, 4 | 16);
                break;
        }
    }

    /**
     * Creates all 32 slots fresh; resetItems then adds the starting kit.
     */
    public void createItems ()
    {
        for (int i = 0; i < 32; i++)
            items[i] = new Item ();
        itemCount = 0;
    }

    /**
     * Nulls the pool; createItems must run again before any slot is read.
     */
    public void releaseItems ()
    {
        for (int i = 0; i < 32; i++)
            items[i] = null;
        itemCount = 0;
    }

    // Slots 15 to 22 are the inventory; the player starts with a dagger and a health elixir
    public void resetItems ()
    {
        for (int i = 0; i < 32; i++)
        {
            items[i].row = 0;
            items[i].col = 0;
            items[i].kind = 0;
            items[i].size = 0;
        }
        // The starting weapon has size 60, which drawWeaponCondition reports as Good Condition,
        // and strength 1; the kind 2 item of size 50 restores 50 health when used.
        items[15].row = 0;
        items[15].col = 0;
        items[15].kind = 9;
        items[15].size = 60;
        items[15].strength = 1;
        items[19].row = 0;
        items[19].col = 0;
        items[19].kind = 2;
        items[19].size = 50;
        items[19].strength = 0;
        itemCount = 0;
    }

    // Moves the floor item under the player into the pick-up slot 23
    public void pickUpItem ()
    {
        // Floor slots are matched only by row and column, first 0 to 14 and then 24 to 31, and
        // only the first match is taken.
        for (int j = 0; j <= 14; j++)
        {
            if (items[j].row == playerY && items[j].col == playerX)
            {
                items[23].kind = items[j].kind;
                items[23].size = items[j].size;
                items[23].strength = items[j].strength;
                items[23].row = playerY;
                items[23].col = playerX;
                items[j].kind = 0;
                items[j].size = 0;
                items[j].strength = 0;
                items[j].row = 0;
                items[j].col = 0;
                return;
            }
        }
        for (int j = 24; j <= 31; j++)
        {
            if (items[j].row == playerY && items[j].col == playerX)
            {
                items[23].kind = items[j].kind;
                items[23].size = items[j].size;
                items[23].strength = items[j].strength;
                items[23].row = playerY;
                items[23].col = playerX;
                items[j].kind = 0;
                items[j].size = 0;
                items[j].strength = 0;
                items[j].row = 0;
                items[j].col = 0;
                return;
            }
        }
    }
    
    /**
     * Right-hand label shown only for consumables, at the same spot as Back.
     */
    public void drawEatLabel ()
    {
      Font font = Font.getFont (32, 1, 8);
      graphics.setFont (font);
      graphics.setColor (255, 255, 255);
      int j = screenWidth - (font.stringWidth ("Eat / Drink") + 5);
      graphics.drawString ("Eat / Drink", j, screenHeight - 15, 4 | 16);
    }

    /**
     * Left-hand label on the inventory screen.
     */
    public void drawExitLabel ()
    {
        Font font = Font.getFont (32, 1, 8);
        graphics.setFont (font);
        graphics.setColor (255, 255, 255);
        graphics.drawString ("Exit", 5, screenHeight - 15, 4 | 16);
    }
    
    /**
     * Tiles menuBackImage along the top every 32 pixels, six copies on a 176-pixel-wide screen.
     */
    public void drawMenuBackdrop ()
    {
        for (int i = 0; i < screenWidth; i += 32)
        {
            graphics.drawImage(menuBackImage, i, 0, 4 | 16);
        }
    }
    
    /**
     * Labels the two bottom corners of the dungeon screen: Pause on the right, Inventory on the
     * left.
     */
    public void drawPauseLabel ()
    {
        Font font = Font.getFont (32, 1, 8);
        graphics.setFont (font);
        graphics.setColor (255, 255, 255);
        int j = screenWidth - (font.stringWidth ("Pause") + 5);
        Graphics graphics1 = graphics;
        int k = screenHeight - 15;
        int l = 4 | 16;
        graphics1.drawString ("Pause", j, k, l);
        Graphics graphics4 = graphics;
        int i1 = screenHeight - 15;
        int j1 = 4 | 16;
        graphics4.drawString ("Inventory", 5, i1, j1);
    }

    /**
     * Draws the whole grid at 2 pixels per cell from (24, 15): item and map-pickup cells in blue
     * and every other non-empty cell in black, then pulsing 4-pixel markers for the player and
     * exit, with a legend. After 10 frames, key 120 or 12 returns to the dungeon by setting
     * gameState to 8 directly.
     */
    public void drawMinimap ()
    {
        Font font = Font.getFont (32, 0, 8);
        graphics.setFont (font);
        Graphics graphics1 = graphics;
        Image image = overlayImage;
        int k = 4 | 16;
        graphics1.drawImage(image, 0, 0, k);
        drawBackLabel ();
        graphics.setColor (0, 0, 0);
        colorPhase += 32;
        // Wraps to 128 instead of 0, so the markers pulse through 128, 160, 192 and 224 and never
        // go dark.
        if (colorPhase >= 255)
            colorPhase = 128;
        for (int l = 63; l >= 0; l--)
        {
            for (int i1 = 0; i1 < 64; i1++)
                if (tileMap[i1][l] != 0)
                {
                    if (tileMap[i1][l] >= 12 && tileMap[i1][l] <= 17 ||
                        tileMap[i1][l] == 24)
                        graphics.setColor (0, 0, 255);
                    else
                        graphics.setColor (0, 0, 0);
                    // Cell (col, row) maps to x 24 + 2col and y 15 + 2row, so the map spans 128
                    // pixels each way, with column 63 at x 150.
                    graphics.fillRect (24 + l * 2, 15 + i1 * 2, 2, 2);
                }
        }
        graphics.setColor (colorPhase, colorPhase, 0);
        graphics.fillRect (24 + playerX * 2, 15 + playerY * 2, 4, 4);
        graphics.fillRect (10, 163, 10, 10);
        graphics.setColor (colorPhase, 0, 0);
        graphics.fillRect (24 + exitX * 2, 15 + exitY * 2, 4, 4);
        graphics.fillRect (10, 178, 10, 10);
        graphics.setColor (0, 0, 255);
        graphics.fillRect (10, 193, 10, 10);
        graphics.setColor (255, 255, 255);
        Graphics graphics4 = graphics;
        int j1 = 4 | 16;
        graphics4.drawString ("= Your Location", 30, 162, j1);
        Graphics graphics7 = graphics;
        int k1 = 4 | 16;
        graphics7.drawString ("= Level Exit", 30, 177, k1);
        Graphics graphics10 = graphics;
        int l1 = 4 | 16;
        graphics10.drawString ("= Items", 30, 192, l1);
        if (++frameCounter > 10)
            if (isKeyPressed (120) || isKeyPressed (12))
            {
                leaveState (gameState);
                gameState = 8;
            }
    }
   
    /**
     * Shows the closing text below the logo for 351 frames, then returns to the main menu.
     */
    public void drawWinScreen ()
    {
        Font font = Font.getFont (0, 0, 8);
        Font font1 = Font.getFont (0, 1, 8);
        drawMenuBackdrop ();
        Graphics graphics1 = graphics;
        Image image = backgroundImage;
        int i = halfScreenWidth - 37;
        int j = 4 | 16;
        graphics1.drawImage(image, i, 10, j);
        graphics.setFont (font1);
        graphics.setColor (255, 255, 0);
        int k = halfScreenWidth - (font1.stringWidth ("Congratulations!") >> 1);
        Graphics graphics4 = graphics;
        int l = 4 | 16;
        graphics4.drawString ("Congratulations!", k, 85, l);
        graphics.setFont (font);
        graphics.setColor (255, 255, 255);
        Graphics graphics7 = graphics;
        int i1 = 4 | 16;
        graphics7.drawString ("You have completed all 15", 15, 105, i1);
        Graphics graphics10 = graphics;
        int j1 = 4 | 16;
        graphics10.drawString ("levles and defeated the", 15, 120, j1);
        Graphics graphics13 = graphics;
        int k1 = 4 | 16;
        graphics13.drawString ("undead and their demon", 15, 135, k1);
        Graphics graphics16 = graphics;
        int l1 = 4 | 16;
        graphics16.drawString ("masters!", 15, 150, l1);
        Graphics graphics19 = graphics;
        int i2 = 4 | 16;
        graphics19.drawString ("But there are many more", 15, 170, i2);
        Graphics graphics22 = graphics;
        int j2 = 4 | 16;
        graphics22.drawString ("monsters and dungeons to", 15, 185, j2);
        Graphics graphics25 = graphics;
        int k2 = 4 | 16;
        graphics25.drawString ("explore in the Chaos Realms!", 15, 200, k2);
        if (++frameCounter > 350)
        {
            leaveState (gameState);
            gameState = 4;
            enterState (gameState);
        }
    }
    
    /**
     * Shows the loading text for 11 frames, then starts the game: a new one through enterState(8),
     * which calls startNewGame, and a saved one by setting gameState to 8 and calling
     * startSavedGame directly.
     */
    public void drawLoadingScreen ()
    {
        Font font = Font.getFont (0, 1, 8);
        graphics.setFont (font);
        drawMenuBackdrop ();
        Graphics graphics1 = graphics;
        Image image = backgroundImage;
        int i = halfScreenWidth - 37;
        int j = 4 | 16;
        graphics1.drawImage(image, i, 10, j);
        graphics.setColor (255, 255, 0);
        if (!loadSavedGame)
        {
            int k = halfScreenWidth - (font.stringWidth ("Loading New Game") >> 1);
            Graphics graphics4 = graphics;
            int l = 4 | 16;
            graphics4.drawString ("Loading New Game", k, 100, l);
        }
        else
        {
            int i1 = halfScreenWidth - (font.stringWidth ("Loading Data") >> 1);
            Graphics graphics7 = graphics;
            int j1 = 4 | 16;
            graphics7.drawString ("Loading Data", i1, 100, j1);
        }
        int k1 = halfScreenWidth - (font.stringWidth ("Please Wait") >> 1);
        Graphics graphics10 = graphics;
        int l1 = 4 | 16;
        graphics10.drawString ("Please Wait", k1, 115, l1);
        if (++frameCounter > 10)
        {
            if (!loadSavedGame)
            {
                if (soundOn)
                {
                    host.input.stop (99);
                    host.input.play (7);
                }
                leaveState (gameState);
                gameState = 8;
                enterState (gameState);
                // paused is cleared after the game starts, so a pause left over from an earlier
                // game does not carry into this one.
                paused = false;
            }
            else
            {
                if (soundOn)
                {
                    host.input.stop (99);
                    host.input.play (7);
                }
                leaveState (gameState);
                gameState = 8;
                startSavedGame ();
                paused = false;
            }
        }
    }
}
