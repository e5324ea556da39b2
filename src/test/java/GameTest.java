/*
 * Drives one shared headless game through its menus, levels, battles, inventory, saving and sound,
 * feeding it key presses and hand-stepped frames through the GameHarness helpers and then reading
 * the world's fields. All tests share the MIDlet booted in startGame, so each test first re-enters
 * the menu with mainMenu or playGame; playGame also reseeds world.random with 0, so the game's
 * random draws repeat from run to run. A number passed to frames is a wait long enough for a timed
 * state change. Tests can leave sound, saves and map state behind, so soundOff and the CR store
 * handling below undo what matters.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// One test for each thing the game does, from its start to its sound, then the rules they rest on
public class GameTest extends GameHarness
{
    @BeforeClass
    public static void startGame () throws Exception
    {
        // The MIDlet's own timer is stopped inside start through pauseApp, so from here on only
        // frames() advances the game.
        start (176, 208);
    }

    @Before
    public void soundOff ()
    {
        // Sound is switched off and any player left by the last test is closed, so a test that
        // doesn't set soundOn = true plays nothing and starts with screen.input.player null.
        world.soundOn = false;
        screen.input.stop (99);
    }

    @Test
    public void startGoesFromSplashToTitleToMainMenuWithMusic ()
    {
        // Sound is set on before state 4 is reached, because the last assertion needs a started
        // player and soundOff left none.
        world.soundOn = true;
        world.gameState = 0;
        world.enterState (0);
        // One frame takes state 0 on to 2, the 51 frames after it end in state 3, and 21 more pass
        // before fire moves to state 4.
        frames (1);
        assertEquals (2, world.gameState);
        frames (51);
        assertEquals (3, world.gameState);
        frames (21);
        press (fire);
        assertEquals (4, world.gameState);
        assertEquals (Player.STARTED, screen.input.player.getState ());
    }

    @Test
    public void mainMenuWrapsRoundAndOpensItsEntries ()
    {
        mainMenu ();
        // Up gives index 3 and down from 3 gives 0, so the four-entry menu wraps at both ends.
        press (up);
        assertEquals (3, world.menuIndex);
        press (down);
        assertEquals (0, world.menuIndex);
        // Entry 0 opens state 7, entry 1 state 5 and entry 2 state 6; entry 3 ends the MIDlet, so
        // it is covered in QuitTest, where ending it can't break the shared one.
        int[] states = { 7, 5, 6 };
        for (int entry = 0; entry < 3; entry++)
        {
            // The menu is re-entered each time so the downs count from the top entry again.
            mainMenu ();
            for (int i = 0; i < entry; i++)
                press (down);
            press (fire);
            assertEquals (states[entry], world.gameState);
        }
    }

    @Test
    public void soundOptionTogglesTheMusicAndIsKeptForTheNextStart ()
    {
        world.soundOn = true;
        mainMenu ();
        // Down and fire open entry 1; fire after 11 frames switches sound off, which also leaves
        // no player.
        press (down);
        press (fire);
        frames (11);
        press (fire);
        assertFalse (world.soundOn);
        assertNull (screen.input.player);
        press (RIGHT_SOFT);
        assertEquals (4, world.gameState);
        // A newly built DungeonCanvas reads soundOn back as false, so the choice outlives the
        // canvas that made it.
        assertFalse (new DungeonCanvas ().soundOn);
        frames (11);
        press (down);
        press (fire);
        frames (11);
        // Fire again turns sound on and the music starts straight away.
        press (fire);
        assertEquals (Player.STARTED, screen.input.player.getState ());
        // Down and fire here also leave the options for state 4, a second way out besides the
        // right soft key.
        press (down);
        press (fire);
        assertEquals (4, world.gameState);
        assertTrue (new DungeonCanvas ().soundOn);
    }

    @Test
    public void instructionsShowTheHelpTenLinesAPage () throws Exception
    {
        mainMenu ();
        press (down);
        press (down);
        press (fire);
        assertEquals (6, world.gameState);
        assertEquals (0, world.helpPage);
        // readLine takes an index over the whole help text, not within a page; page p starts at
        // line p * 10.
        assertEquals ("INSTRUCTIONS", world.helpScreen.helpText.readLine (0));
        // Twenty downs stop at page 14, so paging down stops at the last page instead of wrapping.
        for (int i = 0; i < 20; i++)
            press (down);
        assertEquals (14, world.helpPage);
        assertEquals ("Good luck, adventurer!", world.helpScreen.helpText.readLine (14 * 10 + 1));
        press (up);
        assertEquals (13, world.helpPage);
        press (RIGHT_SOFT);
        assertEquals (4, world.gameState);
    }

    @Test
    public void newGameLoadsLevelOneWithTheHud ()
    {
        mainMenu ();
        press (fire);
        frames (11);
        // Fire on New Game goes through state 15 and, 11 frames later, into state 8, the play
        // state that the other tests check.
        press (fire);
        assertEquals (15, world.gameState);
        frames (11);
        assertEquals (8, world.gameState);
        assertEquals (1, world.levelNumber);
        assertEquals (2, world.playerX);
        assertEquals (3, world.playerY);
        // Health and stamina are checked as percentages of their maximums, so the check holds
        // whatever the maximums are.
        assertEquals (100, 100 * world.playerHealth / world.maxHealth);
        assertEquals (100, 100 * world.playerStamina / world.maxStamina);
        assertEquals (48, world.tileMap[world.exitY][world.exitX]);
        frames (5);
    }

    @Test
    public void walkingMovesScrollsAndCostsStaminaWhileMonstersRoam ()
    {
        playGame (0);
        int scrollX = world.scrollX;
        walk (right, 1);
        assertEquals (3, world.playerX);
        // A step right moves the view 16 pixels the other way and costs one stamina point, 500 to
        // 499; nine steps in all bring it to 491.
        assertEquals (scrollX - 16, world.scrollX);
        assertEquals (499, world.playerStamina);
        walk (left, 1);
        assertEquals (2, world.playerX);
        walk (up, 1);
        assertEquals (2, world.playerY);
        walk (down, 6);
        assertEquals (8, world.playerY);
        assertEquals (491, world.playerStamina);
        Monster monster = world.monsters[1];
        int row = monster.row;
        int col = monster.col;
        // 64 frames give monster 1 time to move; the map cell under it holds 51 afterwards.
        frames (64);
        assertTrue (monster.row != row || monster.col != col);
        assertEquals (51, world.tileMap[monster.row][monster.col]);
    }

    @Test
    public void aMonsterNextToThePlayerStartsABattleAndAWinLeavesASkull ()
    {
        playGame (0);
        walk (down, 2);
        walk (right, 6);
        // The battle flag is set as soon as the step ends, but the state stays 8 for 29 frames and
        // turns to 11 on the 30th.
        assertTrue (world.inBattle);
        frames (29);
        assertEquals (8, world.gameState);
        frames (1);
        assertEquals (11, world.gameState);
        // attack stops as soon as the state leaves 11, so 60 is only an upper bound on the rounds.
        attack (60);
        assertEquals (8, world.gameState);
        // Monster 0's health ends at -60 or below and tile 20 is left on its cell at row 6, column
        // 9.
        assertTrue (world.monsters[0].health <= -60);
        assertEquals (20, world.tileMap[6][9]);
    }

    @Test
    public void inventoryPicksUpTheItemUnderfootAndDropsWhatIsLeftInTheFloorSlot ()
    {
        playGame (0);
        walk (right, 2);
        press (LEFT_SOFT);
        assertEquals (12, world.gameState);
        // Two steps right put the player on an item, which appears in floor slot 23 when the
        // inventory opens.
        assertEquals (2, world.items[23].kind);
        // Fire with the cursor where the inventory opens moves the floor item into pack slot 22
        // and empties slot 23.
        press (fire);
        assertEquals (2, world.items[22].kind);
        assertEquals (0, world.items[23].kind);
        press (LEFT_SOFT);
        assertEquals (8, world.gameState);
        // Once the item is taken its map cell reads tile 4.
        assertEquals (4, world.tileMap[3][4]);
        walk (right, 2);
        press (LEFT_SOFT);
        // Only a kind from 4 to 8 is asserted for this second item; closing without taking it
        // leaves tile 13 on its cell and the same kind in slot 23 when reopened.
        int kind = world.items[23].kind;
        assertTrue (kind >= 4 && kind <= 8);
        press (LEFT_SOFT);
        assertEquals (13, world.tileMap[3][6]);
        press (LEFT_SOFT);
        assertEquals (kind, world.items[23].kind);
        press (LEFT_SOFT);
    }

    @Test
    public void theKeyOpensTheExitAndTheStepsLeadToTheNextLevel ()
    {
        playGame (0);
        walk (down, 5);
        walk (right, 8);
        walk (down, 1);
        // The key is at row 9, column 10; stepping on it sets the found-key message and turns row
        // 10, column 11 into tile 21, which no level contains when loaded.
        assertTrue (world.showFoundKey);
        assertEquals (21, world.tileMap[10][11]);
        // 51 frames pass before the player moves on; the next two steps end on that changed cell
        // and switch to state 9.
        frames (51);
        walk (right, 1);
        walk (down, 1);
        assertEquals (9, world.gameState);
        // After 100 frames in state 9 level 2 is loaded, with the player at the same start cell
        // and a new exit tile.
        frames (100);
        assertEquals (8, world.gameState);
        assertEquals (2, world.levelNumber);
        assertEquals (2, world.playerX);
        assertEquals (3, world.playerY);
        assertEquals (48, world.tileMap[world.exitY][world.exitX]);
    }

    @Test
    public void theLevelMapIsFoundThenShownAndLeftWithNine ()
    {
        playGame (0);
        // Before the map is found, 9 leaves the game in state 8.
        press (KEY_9);
        assertEquals (8, world.gameState);
        walk (right, 5);
        walk (down, 1);
        // The map lies at row 4, column 7; stepping on it sets the found flag and turns the cell
        // into tile 4, as a taken item's cell becomes.
        assertTrue (world.showFoundMap);
        assertEquals (4, world.tileMap[4][7]);
        frames (30);
        press (KEY_9);
        assertEquals (13, world.gameState);
        frames (10);
        press (KEY_9);
        assertEquals (8, world.gameState);
    }

    @Test
    public void pauseMenuSavesReturnsToTheGameAndQuits () throws Exception
    {
        playGame (0);
        press (RIGHT_SOFT);
        assertTrue (world.paused);
        // Entry 1 of the pause menu returns to the game.
        press (down);
        press (fire);
        assertFalse (world.paused);
        saveAndQuit ();
        assertEquals (4, world.gameState);
        // The store is opened with create set to false, so a missing store throws instead of
        // passing; one record is expected after the save.
        RecordStore store = RecordStore.openRecordStore ("CR", false);
        assertEquals (1, store.getNumRecords ());
        store.closeRecordStore ();
    }

    // Pause, Save Game Data, wait for the save to finish, then Quit Game
    static void saveAndQuit () throws Exception
    {
        // Entry 0 of the pause menu saves.
        press (RIGHT_SOFT);
        press (fire);
        frames (1);
        // Waits in 100 ms sleeps, stepping a frame after each, until savePhase drops to 0; without
        // this wait Quit could be chosen before the save ends.
        while (world.saveMenu.savePhase > 0)
        {
            Thread.sleep (100);
            frames (1);
        }
        // Two downs from the save entry reach Quit Game, which returns to state 4.
        press (down);
        press (down);
        press (fire);
    }

    @Test
    public void loadGameRestoresTheSavedLevelPlaceItemsMonstersAndMap () throws Exception
    {
        playGame (0);
        walk (right, 2);
        // An item is put into slot 22 first, so a non-empty inventory is saved.
        press (LEFT_SOFT);
        press (fire);
        press (LEFT_SOFT);
        walk (left, 2);
        // The test then reaches level 2 and steps off its start cell, so the saved level and place
        // differ from those of a new game.
        finishLevelOne ();
        frames (100);
        walk (right, 1);
        frames (20);
        // Rows are copied so the check after loading compares with the map as it was, not with the
        // live array.
        int[][] tiles = new int[64][];
        for (int row = 0; row < 64; row++)
            tiles[row] = (int[]) world.tileMap[row].clone ();
        int[] saved = state ();
        saveAndQuit ();
        // Load Game, choice 1, has to rebuild every field read by state and every tile from the CR
        // record.
        playGame (1);
        assertEquals (8, world.gameState);
        assertArrayEquals (saved, state ());
        assertArrayEquals (tiles, world.tileMap);
    }

    static int[] state ()
    {
        // Level, position, scroll, health, stamina, monster type, two inventory slots and the
        // first two monsters, in a fixed order so a mismatch names the index that differs.
        return new int[] { world.levelNumber, world.playerX, world.playerY, world.scrollX, world.scrollY,
            world.playerHealth, world.playerStamina, world.monsterType, world.items[22].kind, world.items[15].kind,
            world.monsters[0].row, world.monsters[0].col, world.monsters[0].health, world.monsters[1].row,
            world.monsters[1].col };
    }

    @Test
    public void finishingLevelFifteenShowsTheCongratulationsThenTheMainMenu ()
    {
        playGame (0);
        // With the level number at 15, finishing level 1's map counts as finishing the last level:
        // after 100 frames in state 9 the game goes to state 14, not 8, then to state 4 after 351
        // more.
        world.levelNumber = 15;
        finishLevelOne ();
        assertEquals (9, world.gameState);
        frames (100);
        assertEquals (14, world.gameState);
        frames (351);
        assertEquals (4, world.gameState);
    }

    @Test
    public void soundPlaysAtTheGameEventsOnlyWhileSoundIsOn ()
    {
        world.soundOn = true;
        mainMenu ();
        Player music = screen.input.player;
        press (down);
        press (down);
        press (fire);
        press (RIGHT_SOFT);
        // Going into the instructions and back closes the menu player that was held and starts a
        // new one, since play closes the old player before making the next.
        assertEquals (Player.CLOSED, music.getState ());
        assertEquals (Player.STARTED, screen.input.player.getState ());
        playGame (0);
        press (LEFT_SOFT);
        // In the inventory the right soft key plays a sound: a different Player object, started.
        Player start = screen.input.player;
        press (RIGHT_SOFT);
        assertNotSame (start, screen.input.player);
        assertEquals (Player.STARTED, screen.input.player.getState ());
        // With sound off and the player already closed, the same key makes no player at all.
        world.soundOn = false;
        screen.input.stop (99);
        press (RIGHT_SOFT);
        assertNull (screen.input.player);
        press (LEFT_SOFT);
    }

    @Test
    public void hidingTheGameShowsThePauseMenuAndTheMidletStopsAndRestartsTheFrames () throws Exception
    {
        world.soundOn = true;
        playGame (0);
        // Hiding the screen pauses the game and stops the sound.
        screen.hideNotify ();
        assertTrue (world.paused);
        assertNull (screen.input.player);
        press (down);
        press (fire);
        assertFalse (world.paused);
        // startApp restarts the timer, whose repaints call paint with the display's Graphics;
        // world.graphics differing from the harness's after the wait shows timer frames ran after
        // the manual one.
        midlet.startApp ();
        Thread.sleep (200);
        frames (1);
        Thread.sleep (300);
        assertNotSame (graphics, world.graphics);
        // After pauseApp the manual frame's Graphics stays in world.graphics through 400 ms, so no
        // timer frame ran.
        midlet.pauseApp ();
        Thread.sleep (200);
        frames (1);
        Thread.sleep (400);
        assertSame (graphics, world.graphics);
    }

    @Test
    public void wallsAndSceneryBlockAStepAndMonstersKeepOffTheKeyTheExitAndWood ()
    {
        playGame (0);
        // A blocked step costs nothing: of the four steps tried, two succeed and stamina goes from
        // 500 to 498.
        walk (up, 1);
        assertEquals (2, world.playerY);
        walk (right, 1);
        assertEquals (2, world.playerX);
        walk (up, 2);
        assertEquals (1, world.playerY);
        assertEquals (498, world.playerStamina);
        // Arguments are row then column: row 9, column 10 held the key, row 10, column 11 the
        // exit, and row 5, column 8 is where meetPennedMonster stands; row 3, column 3 is open
        // floor beside the start.
        assertFalse (world.canMonsterEnter (9, 10));
        assertFalse (world.canMonsterEnter (10, 11));
        assertFalse (world.canMonsterEnter (5, 8));
        assertTrue (world.canMonsterEnter (3, 3));
    }

    @Test
    public void aStepCostsHealthOnceStaminaIsGone ()
    {
        playGame (0);
        // At zero stamina a step leaves stamina at 0 and takes one health point instead, 100 to
        // 99.
        world.playerStamina = 0;
        walk (right, 1);
        assertEquals (0, world.playerStamina);
        assertEquals (99, world.playerHealth);
    }

    @Test
    public void inventorySlotsTakeOnlyTheirKindAndPackSlotsTakeAnything ()
    {
        playGame (0);
        press (LEFT_SOFT);
        assertEquals (0, world.items[23].kind);
        // Of the kinds 9, 8, 7 and 4, slot 15 takes only 9, slot 16 only 8, slot 17 only 7 and
        // slot 18 only 4; for example, with the cursor on 16, kinds 9, 7 and 4 leave it empty.
        int[] kinds = { 9, 8, 7, 4 };
        for (int slot = 15; slot <= 18; slot++)
        {
            for (int k = 0; k < kinds.length; k++)
            {
                world.items[slot].kind = 0;
                world.items[23].kind = kinds[k];
                world.inventoryCursor = (byte) slot;
                press (fire);
                assertEquals (slot - 15 == k ? kinds[k] : 0, world.items[slot].kind);
            }
        }
        // Pack slot 20 takes kind 8, which among slots 15 to 18 only slot 16 takes.
        world.items[23].kind = 8;
        world.inventoryCursor = 20;
        press (fire);
        assertEquals (8, world.items[20].kind);
        // Kind 12 is also taken by slot 15, and fire on the filled slot swaps, sending its 9 back
        // to the floor slot.
        world.items[15].kind = 9;
        world.items[23].kind = 12;
        world.inventoryCursor = 15;
        press (fire);
        assertEquals (12, world.items[15].kind);
        assertEquals (9, world.items[23].kind);
        press (LEFT_SOFT);
    }

    @Test
    public void eatingAndDrinkingStopAtFullHealthAndStamina ()
    {
        playGame (0);
        press (LEFT_SOFT);
        // Each row is kind, size, starting health and expected health, with stamina starting at
        // five times health. Kind 2 lifts health from 90 to 100 and leaves stamina at 450; kind 3
        // leaves health at 300 and cuts stamina from 1500 to 500; kind 1 takes health from 95 to
        // 100 and stamina from 475 to 500.
        int[][] food = { { 2, 50, 90, 100 }, { 3, 50, 300, 500 }, { 1, 40, 95, 100 } };
        for (int i = 0; i < food.length; i++)
        {
            world.items[19].kind = food[i][0];
            world.items[19].size = food[i][1];
            world.playerHealth = food[i][2];
            world.playerStamina = food[i][2] * 5;
            world.inventoryCursor = 19;
            press (RIGHT_SOFT);
            // The used item's slot is emptied in every case.
            assertEquals (0, world.items[19].kind);
            assertEquals (food[i][0] == 3 ? food[i][2] : food[i][3], world.playerHealth);
            assertEquals (food[i][0] == 2 ? food[i][2] * 5 : 500, world.playerStamina);
        }
        press (LEFT_SOFT);
    }

    @Test
    public void theInventoryCantBeOpenedOnScenery ()
    {
        playGame (0);
        walk (down, 5);
        // Five steps down end on tile 19, where the left soft key is refused and the can't-do
        // message is set.
        assertEquals (19, world.tileMap[8][2]);
        press (LEFT_SOFT);
        assertEquals (8, world.gameState);
        assertTrue (world.showCantDo);
    }

    @Test
    public void loadGameWithNoSaveStartsLevelOne () throws Exception
    {
        // The store is deleted first, so the result doesn't depend on another test having saved;
        // the throw for an absent store is ignored.
        try
        {
            RecordStore.deleteRecordStore ("CR");
        }
        catch (RecordStoreNotFoundException e)
        {
        }
        playGame (1);
        assertEquals (8, world.gameState);
        assertEquals (1, world.levelNumber);
        assertEquals (2, world.playerX);
        assertEquals (3, world.playerY);
        assertEquals (100, world.playerHealth);
    }

    @Test
    public void aLostBattleEndsInTheGameOverScreenThenTheMainMenu ()
    {
        playGame (0);
        meetPennedMonster ();
        // With the monster's health at 1000 and the player's at 1, the battle ends in state 10
        // and, 121 frames later, in state 4.
        world.monsters[0].health = 1000;
        world.playerHealth = 1;
        attack (200);
        assertEquals (10, world.gameState);
        frames (121);
        assertEquals (4, world.gameState);
    }

    @Test
    public void runningAwayOrUsingTheInventoryLeavesTheBattleMenuAndWornArmsBreak ()
    {
        playGame (0);
        meetPennedMonster ();
        // Battle entry 1 opens the inventory; closing it returns to the battle in phase 3.
        press (down);
        press (fire);
        assertEquals (12, world.gameState);
        press (LEFT_SOFT);
        assertEquals (11, world.gameState);
        assertEquals (3, world.battlePhase);
        frames (30);
        // Entry 2 runs away, back to state 8 with the run message, and 81 frames later the battle
        // starts again.
        press (down);
        press (down);
        press (fire);
        assertEquals (8, world.gameState);
        assertFalse (world.inBattle);
        assertTrue (world.showRunMessage);
        frames (81);
        assertEquals (11, world.gameState);
        world.monsters[0].health = 1000;
        world.playerHealth = 1000;
        // Slots 15 and 17 get size 1, and the loop fights rounds until both are empty, up to 100;
        // brokenItemKind is read after each round, and both 1 and 3 must be seen.
        world.items[15].size = 1;
        world.items[17].kind = 7;
        world.items[17].strength = 10;
        world.items[17].size = 1;
        int weaponBroke = 0;
        int shieldBroke = 0;
        for (int i = 0; i < 100 && (world.items[15].kind != 0 || world.items[17].kind != 0); i++)
        {
            attack (1);
            if (world.brokenItemKind == 1)
                weaponBroke++;
            if (world.brokenItemKind == 3)
                shieldBroke++;
        }
        assertEquals (0, world.items[15].kind);
        assertEquals (0, world.items[17].kind);
        assertTrue (weaponBroke > 0 && shieldBroke > 0);
    }

    @Test
    public void everyLevelStartsAtRowThreeColumnTwoWithItsKeyAndExitWithinReach ()
    {
        playGame (0);
        for (int level = 1; level <= 15; level++)
        {
            world.levelNumber = level;
            // Each level is loaded directly, without walking there; monsters and floor items from
            // the last load are cleared first.
            world.resetMonsters ();
            world.clearFloorItems ();
            world.loadLevel ();
            int[][] map = world.tileMap;
            assertEquals (2, world.playerX);
            assertEquals (3, world.playerY);
            assertTrue (world.monsterCount >= 1 && world.itemCount <= 14);
            int keys = 0;
            int exits = 0;
            int[] found = new int[64];
            for (int row = 0; row < 64; row++)
            {
                for (int col = 0; col < 64; col++)
                {
                    int tile = map[row][col];
                    // Tiles above 63 share the last counter, so 64 counters are enough.
                    found[Math.min (tile, 63)]++;
                    if (row == 0 || row == 63 || col == 0 || col == 63)
                        assertEquals (0, tile);
                    // Tiles 21, 25 to 29 and 41 never appear at load; 21 is the one the key makes.
                    assertFalse (tile == 21 || tile >= 25 && tile <= 29 || tile == 41);
                    // A tile of 50 or more must be over two cells from the start on at least one
                    // axis, i.e. outside the 5x5 square around row 3, column 2.
                    if (tile >= 50)
                        assertTrue (Math.max (Math.abs (row - 3), Math.abs (col - 2)) > 2);
                }
            }
            // Each level has exactly one tile 15 and one tile 48; level 1 also has exactly one
            // each of 12, 13, 14, 16, 17 and 24.
            assertEquals (1, found[15]);
            assertEquals (1, found[48]);
            if (level == 1)
                assertArrayEquals (new int[] { 1, 1, 1, 1, 1, 1 },
                    new int[] { found[12], found[13], found[14], found[16], found[17], found[24] });
            boolean[][] reached = new boolean[64][64];
            // The exit's 48 is above 30, so reach never marks it; one of its four neighbours must
            // be marked instead.
            reach (map, reached, 3, 2);
            assertTrue (reached[world.exitY - 1][world.exitX] || reached[world.exitY + 1][world.exitX]
                || reached[world.exitY][world.exitX - 1] || reached[world.exitY][world.exitX + 1]);
            for (int row = 0; row < 64; row++)
                for (int col = 0; col < 64; col++)
                    if (map[row][col] == 15)
                        assertTrue ("level " + level, reached[row][col]);
        }
    }

    // Marks every cell that the player can reach over walkable tiles (monsters count as blocking)
    static void reach (int[][] map, boolean[][] reached, int row, int col)
    {
        // Every level's border is tile 0, which stops the fill, so the recursion never indexes
        // outside the 64x64 map.
        if (reached[row][col] || map[row][col] <= 0 || map[row][col] > 30)
            return;
        reached[row][col] = true;
        reach (map, reached, row + 1, col);
        reach (map, reached, row - 1, col);
        reach (map, reached, row, col + 1);
        reach (map, reached, row, col - 1);
    }

    @Test
    public void helpTextReadsBothByteOrdersAndRefusesAnUnknownEncoding () throws Exception
    {
        // Every character takes two bytes, high byte first after a FE FF mark; the copy below
        // swaps each pair, mark included, for the low-byte-first order.
        byte[] big = { (byte) 0xFE, (byte) 0xFF, 0, 'a', 0, '\n', 0, 'b', 0, 'c', 0, '\r', 0, '\n', 0, 'd' };
        byte[] little = new byte[big.length];
        for (int i = 0; i < big.length; i += 2)
        {
            little[i] = big[i + 1];
            little[i + 1] = big[i];
        }
        byte[][] texts = { big, little };
        for (int i = 0; i < 2; i++)
        {
            HelpTextReader reader = new HelpTextReader (new ByteArrayInputStream (texts[i]), "Unicode");
            assertEquals ("a", reader.readLine (0));
            assertEquals ("bc", reader.readLine (1));
            assertEquals ("d", reader.readLine (2));
            // A line past the end of the text reads as an empty string.
            assertEquals ("", reader.readLine (7));
        }
        try
        {
            // Latin1 is refused with UnsupportedEncodingException.
            new HelpTextReader (new ByteArrayInputStream (big), "Latin1");
            fail ();
        }
        catch (UnsupportedEncodingException e)
        {
        }
    }
}
