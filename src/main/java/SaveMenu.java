/*
 * Runs the pause menu and stores game state in the MIDP record store. runMenu is called once per
 * frame with the Graphics to draw into; it reads the world's key state, moves the selection and
 * returns the chosen option, while a chosen Save is carried out on the next call and followed by a
 * timed please-wait display. saveGame and loadGame write and read one record holding the world's
 * fields, items, monsters and tile map in a fixed order, and saveOptions and loadOptions do the
 * same for the sound flag in a second store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Save/Load menu shown when the player pauses.
 */
public class SaveMenu {

    /**
     * Set by the constructor; every method draws, reads or writes game state through it.
     */
    public DungeonCanvas world;

    // 0 = Save, 1 = Return to game, 2 = Quit
    public int selectedOption = 0;
    public String recordName;

    // Save progress animation
    public int savePhase = 0;
    /**
     * Time of the last savePhase step, in milliseconds from System.currentTimeMillis.
     */
    public long phaseStartTime = 0L;
    /**
     * Set when Save is chosen; the next runMenu call performs the save, so the choice returns
     * before any store I/O happens.
     */
    public boolean saveRequested = false;
    public boolean optionChosen = false;

    /**
     * Draws text with a one-pixel black outline: four black copies at the diagonal offsets, then
     * the coloured text on top. Size 1 selects bold, any other value plain. When centring, x is
     * ignored and the text starts at half the host width minus half its own width; a 100-pixel
     * string on a 176-pixel screen starts at 88 - 50 = 38.
     */
    private void drawOutlinedText(final Graphics g, final String text, final int x, final int y, final int r, final int g1, final int b, final boolean centerHorizontally, final int size) {
        Font f;
        if (size == 1) {
            f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        } else {
            f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        g.setFont(f);
        int startX = x;
        if (centerHorizontally) {
            final int textWidth = f.stringWidth(text);
            startX = this.world.host.getWidth() / 2 - textWidth / 2;
        }
        g.setColor(0, 0, 0);
        g.drawString(text, startX - 1, y - 1, 16 | 4);
        g.drawString(text, startX - 1, y + 1, 16 | 4);
        g.drawString(text, startX + 1, y - 1, 16 | 4);
        g.drawString(text, startX + 1, y + 1, 16 | 4);
        g.setColor(r, g1, b);
        g.drawString(text, startX, y, 16 | 4);
    }

    public SaveMenu(final DungeonCanvas world) {
        this.world = world;
        // Record-store name for save data. Game progress is stored in
        // "CR" and options (for example sound) in "CROPTIONS".
        this.recordName = "CR";
    }

    /**
     * Clears the selection and the pending-save flag but leaves savePhase, so an unfinished
     * please-wait countdown carries on.
     */
    public void reset() {
        this.selectedOption = 0;
        this.saveRequested = false;
        this.optionChosen = false;
    }

    /**
     * Each call draws one frame: the tiled banner, then either the menu or, while savePhase is
     * above zero, the saving message.
     */
    public int runMenu(final Graphics g) {
        // Return convention:
        // 0 = Save, 1 = Return to game, 2 = Quit game, -1 = still in menu / saving.

        if (this.saveRequested) {
            // The store write runs here, at the start of the call after Save was chosen, so the
            // frame that returned 0 was drawn without waiting on it.
            this.saveGame();
            this.saveRequested = false;
            // Seven phases of more than 500 ms each keep the saving message up for at least 3.5
            // seconds.
            this.savePhase = 7;
            this.phaseStartTime = System.currentTimeMillis();
        }

        // Tiles image 19 across the top in 32-pixel steps; a 176-pixel width takes 6 copies at x 0
        // to 160.
        for (int scrollTileX = 0; scrollTileX < this.world.screenWidth; scrollTileX += 32) {
            this.world.playerImages[19].drawAnchored(scrollTileX, 0, g);
        }
        // The phase steps 0, 32, ... 224, and 256 wraps to 0, giving eight values per cycle.
        this.world.colorPhase += 32;
        if (this.world.colorPhase > 255) {
            this.world.colorPhase = 0;
        }

        if (this.savePhase == 0) {
            drawOutlinedText(g, "GAME PAUSED", 0, 20, 255, 255, 0, true, 1);
            this.world.drawSelectLabel();
            // The highlight and cursor use the selection as it stood when this frame began; a key
            // handled below shows on the next frame.
            this.world.menuIndex = this.selectedOption;
            this.world.drawMenuItem(0, "Save Game Data", 55, 100);
            this.world.drawMenuItem(1, "Return To Game", 55, 115);
            this.world.drawMenuItem(2, "Quit Game", 55, 130);
            // Cursor y is 97 + 15 * index, three pixels above each item's y of 100, 115 or 130.
            this.world.playerImages[20].drawAnchored(10, 97 + this.world.menuIndex * 15, g);

            // Game actions 1, 6 and 8 are MIDP UP, DOWN and FIRE, and 50, 56 and 53 are the 2, 8
            // and 5 number keys; at most one branch acts per frame, with up checked first.
            if (this.world.isKeyPressed(1) || this.world.isKeyPressed(50)) {
                this.selectedOption--;
                if (this.selectedOption < 0) {
                    // Selection wraps: up from Save lands on Quit, and down from Quit lands on
                    // Save.
                    this.selectedOption = 2;
                }
            } else if (this.world.isKeyPressed(6) || this.world.isKeyPressed(56)) {
                this.selectedOption++;
                if (this.selectedOption > 2) {
                    this.selectedOption = 0;
                }
            } else if (this.world.isKeyPressed(8) || this.world.isKeyPressed(53) || this.world.isKeyPressed(121)) {
                switch (this.selectedOption) {
                    case 0:
                        this.saveRequested = true;
                        // Returns 0 at once; savePhase stays 0 until the next call performs the
                        // save.
                        return 0;
                    case 1:
                    	optionChosen = false;
                        return 1;
                    case 2:
                    	optionChosen = false;
                        return 2;
                }
            }
        } else {
            // Centres the two lines vertically: on a 208-pixel screen the first is at y 100 and
            // the second at 119.
            final int baseY = this.world.host.getHeight() / 2 - 4;
            drawOutlinedText(g, "Saving Game Data", 0, baseY, 255, 255, 0, true, 1);
            drawOutlinedText(g, "Please Wait", 0, baseY + 19, 255, 255, 0, true, 1);

            // Steps the countdown once per frame that finds more than 500 ms elapsed; when
            // savePhase reaches 0 the menu is drawn again.
            if (System.currentTimeMillis() - this.phaseStartTime > 500L) {
                this.savePhase--;
                this.phaseStartTime = System.currentTimeMillis();
            }
        }

        // Also returned on menu frames where no key chose an option.
        return -1;
    }

    /**
     * Reads the saved game back into the world. Returns 0 when the store holds no save or the read
     * runs, and 2 when the store cannot be opened, read or closed. A missing store is created by
     * the open call, so a first run returns 0 with the world unchanged.
     */
    public int loadGame() {
        int result = 0;


        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(this.recordName, true);
        } catch (RecordStoreException re) {
            // Couldn't even open/create database – treat as generic load failure.
            result = 2;
            return result;
        }

        try {
            // Check to see if there is a saved game
            final int currentlen = recordStore.getNextRecordID();
            // Record IDs start at 1, so a next ID of 2 means one record, the one saveGame adds, is
            // present; a new store reports 1 and the read is skipped.
            if (currentlen == 2)
            {
                int i, j;

                // Read game state from database
                byte[] params = recordStore.getRecord(1);

                ByteArrayInputStream bais = new ByteArrayInputStream(params);
                DataInputStream d = new DataInputStream(bais);

                // The record is 17748 bytes: 26 ints and 5 booleans first (109 bytes), 32 items of
                // 5 ints (640), 15 monsters of 10 ints and a boolean (615), then 64 by 64 tile
                // ints (16384).
                try {
                    // do the reads here
                    // Don't forget to read back exactly what you write.

                    world.scrollX = d.readInt();
                    world.scrollY = d.readInt();
                    world.showFoundKey = d.readBoolean();
                    world.foundKeyTimer = d.readInt();
                    world.playerHealth = d.readInt();
                    world.unusedScore = d.readInt();
                    world.playerStamina = d.readInt();
                    world.maxHealth = d.readInt();
                    world.maxStamina = d.readInt();
                    world.unusedCount = d.readInt();
                    world.levelNumber = d.readInt();
                    world.playerX = d.readInt();
                    world.playerY = d.readInt();


                    world.playerAnimFrame = d.readInt();
                    world.playerDirection = d.readInt();
                    world.moving = d.readBoolean();
                    world.stepPending = d.readBoolean();
                    world.moveSteps = d.readInt();
                    world.stepDx = d.readInt();
                    world.stepDy = d.readInt();
                    world.stepX = d.readInt();
                    world.stepY = d.readInt();
                    world.floorTile = d.readInt();
                    world.exitY = d.readInt();
                    world.exitX = d.readInt();
                    world.showFoundMap = d.readBoolean();
                    world.gotMapTimer = d.readInt();
                    world.battleMonsterIndex = d.readInt();
                    world.monsterType = d.readInt();
                    world.showRunMessage = d.readBoolean();
                    world.runMessageTimer = d.readInt();


                    // The counts 32, 15 and 64 by 64 are fixed here and in saveGame; the world's
                    // arrays must be at least that large, and each item and monster entry must
                    // already be allocated.
                    for (i = 0; i < 32; ++i) {
                        world.items[i].kind = d.readInt();
                        world.items[i].col = d.readInt();
                        world.items[i].row = d.readInt();
                        world.items[i].strength = d.readInt();
                        world.items[i].size = d.readInt();
                    }

                    for (i = 0; i < 15; ++i) {
                        world.monsters[i].tile = d.readInt();
                        world.monsters[i].col = d.readInt();
                        world.monsters[i].row = d.readInt();
                        world.monsters[i].health = d.readInt();
                        world.monsters[i].maxHealth = d.readInt();
                        world.monsters[i].attack = d.readInt();
                        world.monsters[i].defense = d.readInt();
                        world.monsters[i].moveTimer = d.readInt();
                        world.monsters[i].animFrame = d.readInt();
                        world.monsters[i].animated = d.readBoolean();
                        world.monsters[i].direction = d.readInt();
                    }

                    for (i = 0; i < 64; ++i) {
                        for (j = 0; j < 64; ++j) {
                            world.tileMap[i][j] = d.readInt();
                        }
                    }

                    // An IOException skips this assignment, but result is already 0, so a
                    // truncated record also returns 0.
                    result = 0;

                } catch (IOException eor) {
                    // a short record keeps whatever was read so far
                }

                // this is the way to clear params
                params = null;
                bais = null;
                d = null;

            }

        } catch (RecordStoreException rse) {
            return 2;
        }

        try {
            // A failed close turns the result into 2 even after a complete load.
            recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {
            result = 2;
        }

        return result;
    }

    /**
     * Serialises the world into one byte array with DataOutputStream, then stores it as record 1
     * of the store named by recordName. Returns 0 on success and 2 when opening, writing, storing
     * or closing fails.
     */
    public int saveGame() {
        int result = 0;

        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(this.recordName, true);
        } catch (RecordStoreException re) {
            result = 2;
            return result;
        }



        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(baos);

        // writeInt takes 4 big-endian bytes and writeBoolean 1 byte, so the order below is the
        // record layout that loadGame reads back field for field.
        try {
            int i, j;


            // Store the player's current position.
            d.writeInt(world.scrollX);
            d.writeInt(world.scrollY);
            d.writeBoolean(world.showFoundKey);
            d.writeInt(world.foundKeyTimer);
            d.writeInt(world.playerHealth);
            d.writeInt(world.unusedScore);
            d.writeInt(world.playerStamina);
            d.writeInt(world.maxHealth);
            d.writeInt(world.maxStamina);
            d.writeInt(world.unusedCount);
            d.writeInt(world.levelNumber);
            d.writeInt(world.playerX);
            d.writeInt(world.playerY);


            d.writeInt(world.playerAnimFrame);
            d.writeInt(world.playerDirection);
            d.writeBoolean(world.moving);
            d.writeBoolean(world.stepPending);
            d.writeInt(world.moveSteps);
            d.writeInt(world.stepDx);
            d.writeInt(world.stepDy);
            d.writeInt(world.stepX);
            d.writeInt(world.stepY);
            d.writeInt(world.floorTile);
            d.writeInt(world.exitY);
            d.writeInt(world.exitX);
            d.writeBoolean(world.showFoundMap);
            d.writeInt(world.gotMapTimer);
            d.writeInt(world.battleMonsterIndex);
            d.writeInt(world.monsterType);
            d.writeBoolean(world.showRunMessage);
            d.writeInt(world.runMessageTimer);


            for (i = 0; i < 32; ++i) {
                d.writeInt(world.items[i].kind);
                d.writeInt(world.items[i].col);
                d.writeInt(world.items[i].row);
                d.writeInt(world.items[i].strength);
                d.writeInt(world.items[i].size);
            }

            for (i = 0; i < 15; ++i) {
                d.writeInt(world.monsters[i].tile);
                d.writeInt(world.monsters[i].col);
                d.writeInt(world.monsters[i].row);
                d.writeInt(world.monsters[i].health);
                d.writeInt(world.monsters[i].maxHealth);
                d.writeInt(world.monsters[i].attack);
                d.writeInt(world.monsters[i].defense);
                d.writeInt(world.monsters[i].moveTimer);
                d.writeInt(world.monsters[i].animFrame);
                d.writeBoolean(world.monsters[i].animated);
                d.writeInt(world.monsters[i].direction);
            }

            for (i = 0; i < 64; ++i) {
                for (j = 0; j < 64; ++j) {
                    d.writeInt(world.tileMap[i][j]);
                }
            }

        } catch (IOException eoe) {
            result = 2;
            return result;
        }

        // The whole array is built before the store is written, so an error while writing the
        // fields leaves any earlier save as it was.
        byte[] params = baos.toByteArray();

        try {
            int currentlen = recordStore.getNextRecordID();
            // A fresh store reports next ID 1, so the first save adds record 1; after that the ID
            // is 2 and each save overwrites record 1 in place.
            if (currentlen != 2)
               // First time in
                recordStore.addRecord(params, 0, params.length);
            else
                recordStore.setRecord(1, params, 0, params.length);
        } catch (RecordStoreException rse) {
            result = 2;
        }

        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {
            result = 2;
        }

        // Be sure to remove references to open record stores.
        recordStore = null;
        baos = null;
        d = null;
        params = null;


        return result;
    }

    /**
     * Writes the sound flag as a one-byte record 1 in the store named recordName plus OPTIONS,
     * adding it on first use and overwriting it after, with the same 0 or 2 results as saveGame.
     */
    public int saveOptions() {
        int result = 0;

        RecordStore recordStore = null;
        String optionsRecordName = recordName + "OPTIONS";

        try {
            recordStore = RecordStore.openRecordStore(optionsRecordName, true);
        } catch (RecordStoreException re) {
            result = 2;
            return result;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(baos);

        try {
            d.writeBoolean(world.soundOn);
        } catch (Exception eoe) {
            return 2;
        }

        byte[] params = baos.toByteArray();

        try {
            int currentlen = recordStore.getNextRecordID();
            if (currentlen != 2) {
                recordStore.addRecord(params, 0, params.length);
            } else {
                recordStore.setRecord(1, params, 0, params.length);
            }
        } catch (RecordStoreException rse) {
            result = 2;
        }

        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {
            result = 2;
        }

        // Be sure to remove references to open record stores.
        recordStore = null;
        baos = null;
        d = null;
        params = null;

        return result;
    }

    /**
     * Restores the sound flag from the options store when its record exists; with no record,
     * soundOn keeps its current value and 0 is returned.
     */
    public int loadOptions() {
        int result = 0;

        RecordStore recordStore = null;
        String optionsRecordName = recordName + "OPTIONS";

        try {
            recordStore = RecordStore.openRecordStore(optionsRecordName, true);
        } catch (RecordStoreException re) {
            return 2;
        }

        try {
            // Check to see if there are saved options
            final int currentlen = recordStore.getNextRecordID();
            if (currentlen == 2) {
                // Read options from database
                byte[] params = recordStore.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(params);
                DataInputStream d = new DataInputStream(bais);
                try {
                    // An empty record throws here, and the exception is swallowed, leaving soundOn
                    // as it was.
                    world.soundOn = d.readBoolean();
                } catch (IOException eor) {
                }
                params = null;
                bais = null;
                d = null;
            }
        } catch (RecordStoreException rse) {
            return 2;
        }

        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {
            result = 2;
        }

        return result;
    }
}
