/*
 * Runs the whole game on a MIDP GameCanvas: it loads images and the map, shows title and menu
 * screens, plays the room-by-room game and saves progress to a record store. The constructor
 * starts a thread whose run loads resources and shows the title menu. That thread then starts a
 * second thread on the same object, which only paces frames, and itself runs mainLoop, which
 * repeats runLevel. Key callbacks write volatile flags that both loops poll and clear. Everything
 * draws into one off-screen image that paint copies to the display, and rooms, doors, cards and
 * saves all index the shared mapData, tileData, slotData and saveData arrays.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Game positions use a logical grid in which each room is five columns of 20 units across and
 * bands of 20 units down. Drawing scales x by 36/20 and y by 52/20, so playerX 40 lands at pixel
 * 72 and logical y 60 at pixel 156, the top of the status bar.
 */
public class GameView extends GameCanvas implements Runnable
{
    /**
     * Key codes compared in keyPressed and keyReleased. While a menu is open, softKeyA yields
     * keyFire 5 and softKeyB yields keyFire 6, which processInput treats as back. During play
     * softKeyA acts as fire, and softKeyB opens the menu once initialized is set.
     */
    public int softKeyA = -666;
    public int softKeyB = -8;
    /**
     * Off-screen 176 by 220 image that every draw method paints through bufferGraphics; paint
     * copies it to the display.
     */
    private Image screenImage;
    /**
     * One-line strip of 176 by 9 pixels that showMessage prepares and renderFrame lays over the
     * top of the frame while messageTimer counts down.
     */
    private Image messageImage;
    private Graphics bufferGraphics;
    private Graphics messageGraphics;
    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int screenWidth;
    private int screenHeight;
    private int offsetX;
    private int offsetY;
    /**
     * Set only after the first pass through the title menu returns. Until then softKeyB cannot
     * open the in-game menu, and once it is set the timer thread's own call to loadResources
     * returns at once.
     */
    public boolean initialized;
    public RecordStore recordStore = null;
    /**
     * Keeps loadMap to a single run, so initialSlotData keeps the card positions read from the map
     * resource.
     */
    public boolean mapLoaded = false;
    /**
     * Image of one save slot, 116 bytes. Bytes 0 to 63 hold each room's mask of doors opened
     * during play, and later bytes hold items, cards, counters and position as laid out in
     * saveProgress. Byte 115 holds 29 when the slot is valid.
     */
    public byte[] saveData;
    /**
     * Whole record-store payload: slot one at offset 0 and slot two at offset 116. Sound,
     * vibration, light and speed settings sit at bytes 110 to 113, in a four-byte gap that slot
     * one's layout leaves free.
     */
    public byte[] saveBuffer;
    /**
     * Cursor for writeByte, readByte and their two-byte forms; saveProgress and restoreGame reset
     * it to 64 and then walk the same field order.
     */
    public int savePos;
    public boolean gameStarted = false;
    /**
     * While set, keyPressed records digit keys in digitKey and skips the fire and item shortcuts;
     * scanDoors sets it while its panel is up.
     */
    public boolean waitingForKey = false;
    /**
     * Progress counter of loadResources, advanced once per loop pass; the bar shows
     * loadStep*100/13 percent.
     */
    public int loadStep = 0;
    public Image elementsImage;
    public Image cardsImage;
    public Image aliensImage;
    public Image itemsImage;
    public Image computersImage;
    public Image heroImage;
    public Image mainComputerImage;
    public Image statusBarImage;
    public Image[] charImages;
    public Image[] digitImages;
    public Image buttonsImage;
    public Image starsImage;
    public Image titleImage;
    public Image logoImage;
    /**
     * Top-left corners of the 24 tiles in the elements sheet, laid out as four rows of six 36 by
     * 52 cells. drawSprite subtracts them to bring one tile under its clip; tile 8, for example,
     * sits at 72, 52.
     */
    private static final int[] SPRITE_X = {0, 36, 72, 108, 144, 180, 0, 36, 72, 108, 144, 180, 0, 36, 72, 108, 144, 180, 0, 36, 72, 108, 144, 180};
    private static final int[] SPRITE_Y = {0, 0, 0, 0, 0, 0, 52, 52, 52, 52, 52, 52, 104, 104, 104, 104, 104, 104, 156, 156, 156, 156, 156, 156};
    public Font font;
    public int fontHeight;
    /**
     * When set, the next renderFrame redraws the status bar, both gauges, the held card and the
     * selected item; drawHud clears it.
     */
    public boolean hudDirty = true;
    /**
     * Fill color of the current room's middle band, chosen by reloadBoard.
     */
    public int roomColor;
    /**
     * Palette indexed by bits 5 to 7 of each room's byte 7. A room using entry 0 drains one health
     * per frame unless protection is owned, and its fill flashes.
     */
    public int[] roomColors = {8345542, 8388608, 27392, 19275, 7012459, 107, 4934475, 1445690};
    /**
     * Runs loadResources, the menus and the game loop.
     */
    public Thread mainThread;
    /**
     * Second thread on this object. While it is set, run loops on it, notifying and then waiting
     * frameDelay milliseconds, which releases waitFrame once per frame.
     */
    public Thread timerThread;
    /**
     * Milliseconds between frames, derived from speed by updateFrameDelay.
     */
    public int frameDelay;
    /**
     * Holds 2 while runLevel's loop runs; stopThreads sets 9 to end mainLoop.
     */
    public int gameState;
    /**
     * Room coordinates on the 8 by 8 map, each 0 to 7. The room index roomY*8+roomX selects 15
     * bytes of mapData, 8 of tileData and one saveData mask.
     */
    public byte roomX;
    public byte roomY;
    /**
     * Start of the current room in mapData, (roomY*8+roomX)*15. closeOpenedDoors and restoreGame
     * borrow it as a plain room counter, so reloadBoard must run after them.
     */
    public int roomOffset;
    /**
     * Offset of the room left before the current one. reloadBoard compares it with the new room to
     * detect stepping straight back, and -1 after a new or loaded game means no such room.
     */
    public int lastRoomOffset;
    /**
     * Player position in logical units. x runs from 0 to 90 inside a room; y from 20 to 60 is the
     * walkable band, and values below 20 or above 60 reach into the door rows.
     */
    public byte playerX;
    public byte playerY;
    /**
     * Up to three enemy slots. enemyDelay counts frames until a slot becomes active, and -1 means
     * the slot is idle or already active.
     */
    public byte[] enemyDelay = new byte[3];
    public byte[] enemyCounter = new byte[3];
    public byte[] enemyType = new byte[3];
    public byte[] enemyX = new byte[3];
    public byte[] enemyY = new byte[3];
    public byte[] enemyDx = new byte[3];
    public byte[] enemyDy = new byte[3];
    public byte[] enemyFrame = new byte[3];
    public boolean[] enemyActive = new boolean[3];
    /**
     * True while the room just left held a type 0 enemy, so the next room with one spawns it at
     * the player's position and it follows.
     */
    public boolean followerPlaced = false;
    /**
     * Key states shared with the event thread: 1 just pressed, 2 held, 3 released but not yet
     * consumed, 0 idle. runLevel turns 1 into 2 and 3 into 0 after acting once, so even a short
     * tap registers.
     */
    public volatile byte keyLeft = 0;
    public volatile byte keyRight = 0;
    public volatile byte keyUp = 0;
    public volatile byte keyDown = 0;
    /**
     * Fire and menu action: 1 means select or use, and while a menu is open 5 comes from softKeyA
     * and 6 from softKeyB, the latter meaning back.
     */
    public volatile byte keyFire = 0;
    /**
     * Request to select the next owned item; also set internally when a consumable runs out.
     */
    public byte keyCycle = 0;
    /**
     * Last digit key pressed while waitingForKey, or -1 after resetInput.
     */
    public int digitKey;
    /**
     * 64 rooms of 15 bytes each: five top-row tiles, left wall, enemy bitmask, computer and color
     * byte, item byte, right wall, then five bottom-row tiles. Door tiles are 4 when locked, 20
     * when open in the top row and 6 when open in the bottom row.
     */
    public byte[] mapData;
    /**
     * Eight bytes per room, two per door, with doors counted across the top row and then the
     * bottom row. The first byte holds the card number in bits 0 to 4 and a lock in bits 5 to 7.
     * The second holds the target room in bits 0 to 5 and its entry side in bits 6 and 7.
     */
    public byte[] tileData;
    /**
     * Card placement, one byte per card: bits 0 to 5 name the room and bits 6 and 7 the column.
     * reloadBoard reads the first eight.
     */
    public byte[] slotData;
    /**
     * Copy of slotData as loaded from the map; resetGame restores it for every new game.
     */
    public byte[] initialSlotData;
    /**
     * Per-cell blocking line for a 5 by 4 grid of 20-unit cells. wallA, wallB and wallC are the a,
     * b and c of a*x+b*y+c, and all three zero means the cell is open.
     */
    public byte[][] wallA;
    public byte[][] wallB;
    public byte[][] wallC;
    public Random random = new Random(System.currentTimeMillis());
    /**
     * Logical x of the card lying in this room; cardIndex names that card, with 12 meaning none.
     */
    public int cardX;
    public byte cardIndex;
    /**
     * Position and type of the item lying in this room, with roomItem 0 for none. itemSlot is the
     * high nibble of the room's item byte and selects the bit in the consumable masks.
     */
    public byte itemX;
    public byte itemY;
    public byte roomItem;
    public byte itemSlot;
    /**
     * Computer in this room. computerIndex is 0 to 7, or 10 for none. computerState is index%2 for
     * its kind, plus 2 once its code is found, and picks the sprite column.
     */
    public byte computerX;
    public byte computerIndex;
    /**
     * Bit i is set once computer i has given up its code; all eight arm the win in room 7,7.
     */
    public byte codesFound;
    public byte computerState;
    /**
     * Offset of the animated line drawn over a computer, cycling through 0, 2, 4, 6 and 8.
     */
    public byte scanLineY = 0;
    /**
     * Successful hits on this room's computer; reset on every room change.
     */
    public byte hitCount;
    /**
     * Shot animation phase: 0 to 7 for a miss, 10 to 13 while a beam is drawn after a hit.
     */
    public byte shotTimer = 0;
    /**
     * Holds 1 while drawShot should draw the current shot.
     */
    public byte shooting;
    public byte shotX;
    public byte shotFrame;
    /**
     * Card the player carries, 0 to 7, or -1 for none.
     */
    public byte heldCard;
    /**
     * Game speed from 0 to 20, set on page 27 and saved with the other settings.
     */
    public byte speed = 11;
    /**
     * Settings toggled between 0 and 1 in menu 2 and stored at saveBuffer bytes 111 to 113.
     */
    public byte soundOn = 1;
    public byte vibraOn = 0;
    public byte lightOn = 0;
    /**
     * Saves still allowed in this game, 10 at the start.
     */
    public byte savesLeft;
    /**
     * Owned flags indexed by item type; index 0 stands for no item and pickups never set it. Types
     * 1 and 2 strike computers, 3 scans doors, 5 protects against draining rooms, 6 heals, 7 is
     * the pistol and 8 the atomic shield.
     */
    public boolean[] itemsOwned;
    /**
     * One bit per item slot, marking consumables already taken so reloadBoard does not place them
     * again.
     */
    public byte regeneratorMask;
    public byte atomicShieldMask;
    public byte pistolMask;
    public byte firstAidMask;
    public byte selectedItem;
    /**
     * Charges of each consumable. The timers count down from 400 while the pistol or the atomic
     * shield is active.
     */
    public byte atomicShieldCount;
    public byte pistolCount;
    public byte firstAidCount;
    public int atomicShieldTimer;
    public int pistolTimer;
    /**
     * Ranges from 0 to 80. Room changes and draining rooms lower it, and play ends at 0.
     */
    public byte health;
    public boolean hasProtection = false;
    public boolean atomicShieldActive = false;
    public boolean pistolActive = false;
    /**
     * Hero sheet column, 0 to 3.
     */
    public byte walkFrame = 0;
    /**
     * Facing: 0 left, 4 right, 8 up, 12 down; direction/4 picks the hero sheet row.
     */
    public byte direction = 0;
    /**
     * Holds 0 to ask renderFrame to redraw the shield bar, after which it becomes 1. It drops back
     * to 0 whenever the shield crosses a multiple of 8.
     */
    public byte shieldBarState;
    /**
     * Ranges from 0 to 180. Each touching enemy removes 1 per frame, and the shield regains 1
     * every fourth frame without contact.
     */
    public int shield;
    /**
     * Game clock: 250 minutes, each lasting 250 frames counted in minuteTicks.
     */
    public int minutesLeft;
    public int minuteTicks;
    public boolean gameWon = false;
    /**
     * Set while the game-over or win screens wait for a key; trySave refuses to save then.
     */
    public volatile boolean waiting = false;
    /**
     * True while menus or modal panels own the input. runLevel opens the menu when it finds the
     * flag set, and hideNotify skips pausing.
     */
    public volatile boolean menuActive = false;
    public boolean inTitle = true;
    /**
     * True between startLevel and exitToMenu. While set, paint adds the title strip and
     * openMenu(0) becomes menu 10.
     */
    public boolean inGame = false;
    public boolean extraFlag = false;
    public Minutes250 midlet;
    /**
     * Start of the chosen save slot in saveBuffer: 0 for slot one, 116 for slot two.
     */
    public int saveOffset;
    /**
     * Pixel size of a 20-unit cell, used to scale logical positions to the screen.
     */
    public int tileWidth = 36;
    public int tileHeight = 52;
    /**
     * Current screen: 0 title menu, 10 in-game menu, 1 game start choice, 2 settings, 3 info list,
     * and 20 and above text pages opened by changeScreen.
     */
    public byte menuId;
    /**
     * Rows of the buttons sheet drawn at the panel's lower corners. A rightButton of 2 marks the
     * exit button of the title menu, which processInput honors by quitting.
     */
    public byte leftButton;
    public byte rightButton;
    /**
     * Number of rows in the current menu or page text.
     */
    public byte itemCount;
    public int panelWidth;
    public int panelHeight;
    public int panelX;
    public int panelY;
    /**
     * Rows per page on text pages; in plain menus moveSelection reuses it as the left arrow's x.
     */
    public int pageRows;
    public int rightArrowX;
    /**
     * Highlighted row in menus, or the first row of the shown page on text pages.
     */
    public int selection;
    public String menuTitle;
    public String[] menuItems = new String[6];
    /**
     * Frames the message strip stays up; showMessage sets it to 50.
     */
    public byte messageTimer;
    /**
     * Fill colors for the health and shield bars, indexed 0 to 2 by the current level.
     */
    private static final int[] BAR_COLORS = {16711680, 16776960, 49152};
    /**
     * Enemy slot the pistol beam locks on, or -1 for none. beamTimer counts its 15 frames before
     * the target is removed.
     */
    public int beamTarget;
    public int beamTimer;
    /**
     * Holds 1 when the last use of item 1 or 2 hit the computer; startAttack then sets up a beam
     * to it.
     */
    public int computerHit;
    /**
     * Scratch pixel coordinates shared by the drawing methods.
     */
    public int drawX;
    public int drawY;
    private static final boolean[] PATTERN_FLAGS = {false, false, false, false, true, true, true, true, false, false, true, true, false, false, true, true};
    private static final byte[] PATTERN_ORDER = {0, 1, 2, 3, 7, 6, 5, 4, 4, 5, 3, 2, 6, 7, 1, 0};
    public boolean allCodesFound;
    /**
     * Toggles between 0 and 1 each frame, so locked doors alternate between sprites 4 and 20.
     */
    public byte blinkPhase = 0;
    /**
     * Horizontal scroll of the star strip, 0 to 175.
     */
    public int starsScroll = 0;
    /**
     * Frame counter that drives the draining room's flash.
     */
    public int flashCounter = 0;
    /**
     * Frames until the hurt sound may play again; set to 20 after each play.
     */
    public int hurtSoundDelay = 0;

    /**
     * The midlet is paused only when no menu is open. While menuActive is set, the game loop is
     * held in a menu or a waiting panel, or is about to enter one.
     */
    protected void hideNotify() {
        if (this.midlet != null && !this.menuActive) {
            this.midlet.pauseApp();
        }
    }

    /**
     * Builds every buffer before starting the main thread, since run uses bufferGraphics and the
     * image arrays at once. saveBuffer is twice the size of saveData so both slots fit in one
     * record. The view and the screen are both 176 by 220, so offsetX and offsetY come out 0.
     */
    public GameView(Minutes250 midlet) {
        super(false);
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.fontHeight = this.font.getHeight();
        // Applies the default speed and light settings; loadResources applies them again once the
        // saved record is read.
        this.updateFrameDelay();
        this.applyLightSetting();
        this.saveData = new byte[116];
        this.saveBuffer = new byte[2 * this.saveData.length];
        for (int i = 0; i < this.saveData.length; ++i) {
            this.saveData[i] = 0;
        }
        this.itemsOwned = new boolean[9];
        this.mapData = new byte[960];
        this.tileData = new byte[512];
        this.slotData = new byte[12];
        this.initialSlotData = new byte[12];
        this.wallA = new byte[5][4];
        this.wallB = new byte[5][4];
        this.wallC = new byte[5][4];
        this.viewWidth = 176;
        this.viewHeight = 220;
        this.centerX = this.viewWidth / 2;
        this.charImages = new Image[30];
        this.digitImages = new Image[10];
        this.screenWidth = 176;
        this.screenHeight = 220;
        this.offsetX = this.screenWidth - this.viewWidth >> 1;
        this.offsetY = this.screenHeight - this.viewHeight >> 1;
        this.screenImage = Image.createImage(this.viewWidth, this.viewHeight);
        this.bufferGraphics = this.screenImage.getGraphics();
        this.messageImage = Image.createImage(176, 9);
        this.messageGraphics = this.messageImage.getGraphics();
        this.messageGraphics.setColor(0);
        this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
        this.bufferGraphics.setFont(this.font);
        // Started last so the thread sees every field built; it runs loadResources and then the
        // menus.
        this.mainThread = new Thread(this);
        this.mainThread.start();
    }

    /**
     * Loads one resource per loop pass and redraws the progress bar between passes, so the screen
     * keeps updating during a slow load. The loop ends once the logo, the last image, exists. It
     * then reads the map once, shows the logo for up to 3.5 seconds and enters the title menu,
     * which blocks in processInput until a game starts. A second call returns at once because
     * initialized is set at the end.
     */
    private void loadResources() {
        if (!this.initialized) {
            this.bufferGraphics.setColor(16777215);
            this.bufferGraphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
            try {
                while (this.logoImage == null) {
                    if (this.loadStep == 0)
                        this.cardsImage = Image.createImage("/pics/cards.png");
                    if (this.loadStep == 1)
                        this.titleImage = Image.createImage("/pics/natpis.png");
                    if (this.loadStep == 2)
                        this.starsImage = Image.createImage("/pics/stars.png");
                    if (this.loadStep == 3)
                        this.itemsImage = Image.createImage("/pics/items.png");
                    if (this.loadStep == 4)
                        this.computersImage = Image.createImage("/pics/computers.png");
                    if (this.loadStep == 5)
                        this.heroImage = Image.createImage("/pics/hr2.png");
                    if (this.loadStep == 6)
                        this.mainComputerImage = Image.createImage("/pics/maincomp.png");
                    if (this.loadStep == 7) {
                        // Cuts the glyph sheet into 30 images of 8 by 7 pixels, glyph i taken from
                        // x i*8; drawBitmapText maps characters from 'A' onward to them.
                        Image image = Image.createImage("/pics/chars.png");
                        for (int i = 0; i < 30; ++i) {
                            this.charImages[i] = Image.createImage(8, 7);
                            this.charImages[i].getGraphics().drawImage(image, -i * 8, 0, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (this.loadStep == 8) {
                        // Cuts the digits the same way, 7 pixels each.
                        Image image = Image.createImage("/pics/numbers.png");
                        for (int i = 0; i < 10; ++i) {
                            this.digitImages[i] = Image.createImage(7, 7);
                            this.digitImages[i].getGraphics().drawImage(image, -i * 7, 0, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (this.loadStep == 9)
                        this.buttonsImage = Image.createImage("/pics/buttons.png");
                    if (this.loadStep == 10) {
                        // A missing record leaves the buffer zeroed, so neither slot carries its
                        // end marker and startLevel falls back to a new game.
                        if (!this.readRecord(this.saveBuffer)) {
                            for (int i = 0; i < this.saveBuffer.length; ++i)
                                this.saveBuffer[i] = 0;
                        }
                        else {
                            // Settings sit at buffer bytes 110 to 113, the gap in slot one's
                            // layout.
                            this.speed = this.saveBuffer[110];
                            this.soundOn = this.saveBuffer[111];
                            this.vibraOn = this.saveBuffer[112];
                            this.lightOn = this.saveBuffer[113];
                            this.updateFrameDelay();
                            this.applyLightSetting();
                        }
                    }
                    if (this.loadStep == 11)
                        this.logoImage = Image.createImage("/pics/logo.png");
                    // After the sixth pass loadStep is 6, so the bar is told 6*100/13 = 46
                    // percent, which fills 70*46/100+1 = 33 pixels.
                    ++this.loadStep;
                    this.drawLoadingBar(this.loadStep * 100 / 13);
                    this.repaint();
                    this.serviceRepaints();
                    try {
                        Thread.sleep(1L);
                    } catch (Exception e) {
                        System.out.println("\n\nerror running MIDlet!!!\n");
                    }
                }
                // The map is loaded once. initialSlotData keeps the starting card positions so
                // resetGame can put every card back.
                if (!this.mapLoaded) {
                    this.loadMap();
                    this.mapLoaded = true;
                    for (int i = 0; i < this.slotData.length; ++i)
                        this.initialSlotData[i] = this.slotData[i];
                }
                ++this.loadStep;
                this.drawLoadingBar(this.loadStep * 100 / 13);
                this.repaint();
                this.serviceRepaints();
            } catch (IOException e) {
            } catch (Exception e) {}
            long time = Calendar.getInstance().getTime().getTime();
            this.bufferGraphics.drawImage(this.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.repaint();
            this.serviceRepaints();
            // Clearing input first keeps a key pressed during loading from skipping the logo.
            this.resetInput();
            // show the logo for a while unless a key is pressed
            while (Calendar.getInstance().getTime().getTime() - time < 3500L) {
                if (this.keyLeft != 0 || this.keyRight != 0 || this.keyUp != 0 || this.keyDown != 0 || this.keyFire != 0) {
                    this.resetInput();
                    break;
                }
            }
            // Enters the title menu. processInput returns only once a game has started, so
            // initialized is set only from then on.
            this.inTitle = false;
            this.openMenu(0);
            this.processInput();
            this.initialized = true;
        }
    }

    /**
     * Title menu commands: select and exit. Each command is removed before it is added so it
     * appears once, and a NullPointerException is ignored.
     */
    private void showMainMenuCommands() {
        try {
            this.removeCommand(this.midlet.selectCommand);
            this.removeCommand(this.midlet.backCommand);
            this.removeCommand(this.midlet.menuCommand);
            this.removeCommand(this.midlet.exitCommand);
            this.addCommand(this.midlet.selectCommand);
            this.addCommand(this.midlet.exitCommand);
        } catch (NullPointerException ex) {}
    }

    /**
     * Commands for every other menu and panel: select and back.
     */
    private void showMenuCommands() {
        try {
            this.removeCommand(this.midlet.selectCommand);
            this.removeCommand(this.midlet.backCommand);
            this.removeCommand(this.midlet.menuCommand);
            this.removeCommand(this.midlet.exitCommand);
            this.addCommand(this.midlet.selectCommand);
            this.addCommand(this.midlet.backCommand);
        } catch (NullPointerException ex) {}
    }

    /**
     * During play only the menu command remains.
     */
    private void showGameCommands() {
        try {
            this.removeCommand(this.midlet.selectCommand);
            this.removeCommand(this.midlet.backCommand);
            this.removeCommand(this.midlet.menuCommand);
            this.removeCommand(this.midlet.exitCommand);
            this.addCommand(this.midlet.menuCommand);
        }
        catch (NullPointerException ex) {}
    }

    /**
     * Fills menuTitle and menuItems from the midlet's texts and sizes the panel to the longest
     * label. It then draws the bottom strip for menu 0, or a centered panel for any other menu. In
     * menu 2 each setting label gets a suffix, label index 4 plus the current 0 or 1 value.
     * Example: a longest label of 9 characters gives a panel 9*8+40 = 112 pixels wide.
     */
    public void openMenu(int id) {
        this.menuActive = true;
        this.menuId = (byte) id;
        // Asking for the title menu during play gives the in-game menu instead.
        if (this.menuId == 0 && this.inGame) {
            this.menuId = 10;
        }
        // Button rows for the panel corners; a 2 on the right becomes exit on the title menu.
        this.leftButton = 0;
        this.rightButton = 1;
        if (this.menuId == 0) {
            this.rightButton = 2;
        }
        this.itemCount = this.midlet.texts.getRowsPerScreen(this.menuId);
        this.panelWidth = 0;
        this.menuTitle = this.midlet.texts.getMenuLabel(this.menuId, -1);
        for (int i = 0; i < this.itemCount; ++i) {
            this.menuItems[i] = this.midlet.texts.getMenuLabel(this.menuId, i);
            if (this.menuId == 2 && i > 0) {
                byte setting;
                if (i == 1) {
                    setting = this.soundOn;
                }
                else if (i == 2) {
                    setting = this.vibraOn;
                }
                else {
                    setting = this.lightOn;
                }
                this.menuItems[i] = this.menuItems[i] + this.midlet.texts.getMenuLabel(this.menuId, setting + 4);
            }
            if (this.menuItems[i].length() > this.panelWidth)
                this.panelWidth = this.menuItems[i].length();
        }
        this.panelWidth = this.panelWidth * 8 + 40;
        if (this.menuId == 0) {
            this.showMainMenuCommands();
            this.drawMainMenu();
        }
        else {
            this.showMenuCommands();
            this.drawMenu();
        }
    }

    /**
     * Draws the logo with a one-line selector strip at the bottom: the selected label centered at
     * y 210 between two arrows, and two button images clipped from the buttons sheet at the
     * corners. Selection restarts at 0.
     */
    private void drawMainMenu() {
        this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
        if (this.logoImage != null)
            this.bufferGraphics.drawImage(this.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(0, 207, 176, 13);
        this.selection = 0;
        this.drawCenteredText(this.menuItems[this.selection], 210);
        this.bufferGraphics.setColor(13417386);
        this.bufferGraphics.drawLine(1, 218, 174, 218);
        this.bufferGraphics.drawLine(1, 208, 174, 208);
        this.bufferGraphics.setClip(1, 211, 23, 5);
        this.bufferGraphics.drawImage(this.buttonsImage, 1, 209, Graphics.TOP | Graphics.LEFT);
        this.bufferGraphics.setClip(152, 211, 23, 5);
        this.bufferGraphics.drawImage(this.buttonsImage, 146, 195, Graphics.TOP | Graphics.LEFT);
        this.drawArrow(36, 211, 1);
        this.drawArrow(137, 211, 0);
        this.repaint();
        this.serviceRepaints();
        this.resetInput();
    }

    /**
     * Centers the panel on the whole view, or on the 156-pixel room area during play, then draws
     * the title, rows 11 pixels apart and arrows around row 0. Example: 4 items give a panel
     * 4*12+32 = 80 high, placed at (156-80)/2 = 38 during play.
     */
    private void drawMenu() {
        this.panelHeight = this.itemCount * 12 + 32;
        if (!this.inGame) {
            this.panelX = (this.viewWidth - this.panelWidth) / 2;
            this.panelY = (this.viewHeight - this.panelHeight) / 2;
        }
        else {
            this.panelX = (this.viewWidth - this.panelWidth) / 2;
            this.panelY = (156 - this.panelHeight) / 2;
        }
        this.drawPanel(true);
        this.selection = 0;
        this.moveSelection(false, 0);
        this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
        for (int i = 0; i < this.itemCount; ++i) {
            this.drawCenteredText(this.menuItems[i], this.panelY + 22 + i * 11);
        }
        this.repaint();
        this.serviceRepaints();
        this.resetInput();
    }

    /**
     * Redraws the backdrop first: the logo outside play, or a full game frame once startLevel has
     * released the logo. It then draws the black panel with a double frame, the title set into the
     * top border, and two corner buttons clipped 29 by 7 from the buttons sheet, shifted up 7
     * pixels per button row.
     */
    private void drawPanel(boolean redraw) {
        this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
        if (this.logoImage != null) {
            this.bufferGraphics.drawImage(this.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        else {
            // hudDirty makes the rendered frame include the status bar.
            this.hudDirty = true;
            this.renderFrame();
        }
        this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        this.bufferGraphics.setColor(13417386);
        this.bufferGraphics.drawRect(this.panelX - 1, this.panelY - 1, this.panelWidth + 1, this.panelHeight + 1);
        this.bufferGraphics.drawRect(this.panelX + 1, this.panelY + 3, this.panelWidth - 3, this.panelHeight - 5);
        this.bufferGraphics.drawLine(this.panelX + 1, this.panelY + 6, this.panelX + this.panelWidth - 3, this.panelY + 6);
        this.bufferGraphics.setColor(0);
        // Blacks out the border behind the title so the title text breaks the frame line.
        this.bufferGraphics.fillRect((this.viewWidth - this.menuTitle.length() * 8) / 2 - 1, this.panelY + 3, this.menuTitle.length() * 8 + 1, 7);
        this.drawCenteredText(this.menuTitle, this.panelY + 2);
        this.bufferGraphics.setClip(this.panelX + 1, this.panelY + this.panelHeight - 8, 29, 7);
        this.bufferGraphics.drawImage(this.buttonsImage, this.panelX + 1, this.panelY + this.panelHeight - 8 - this.leftButton * 7, Graphics.TOP | Graphics.LEFT);
        this.bufferGraphics.setClip(this.panelX + this.panelWidth - 30, this.panelY + this.panelHeight - 8, 29, 7);
        this.bufferGraphics.drawImage(this.buttonsImage, this.panelX + this.panelWidth - 30, this.panelY + this.panelHeight - 8 - this.rightButton * 7, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Sizes and centers the panel for a text page of the given width in characters and number of
     * rows. During play, panels up to 156 pixels high center on the room area, and taller ones
     * center on the screen minus the 28-pixel title strip. Example: 17 by 12 gives a 168 by 174
     * panel, taller than 156, so panelY = (220-28-174)/2 = 9.
     */
    private void setMenuLayout(int columns, int rows) {
        this.panelWidth = columns * 8 + 32;
        this.panelHeight = rows * 12 + 30;
        this.panelX = (this.viewWidth - this.panelWidth) / 2;
        if (!this.inGame) {
            this.panelY = (this.viewHeight - this.panelHeight) / 2;
        }
        else if (this.panelHeight > 156) {
            this.panelY = (this.viewHeight - 28 - this.panelHeight) / 2;
        }
        else {
            this.panelY = (156 - this.panelHeight) / 2;
        }
        this.pageRows = rows;
        this.selection = 0;
    }

    /**
     * Busy-polls the key flags and runs the current menu until a game starts from menu 1 or play
     * resumes from menu 10; those are its only returns. Menus below 20 move the selection with
     * wrap-around, text pages step by pageRows rows, and page 27 adjusts speed between 0 and 20.
     * Every other choice opens another menu or page and keeps looping.
     */
    private void processInput() {
        while (true) {
            // Up and left act alike; from row 0 the move wraps to the last row, for example from 0
            // to 5 in a six-row menu.
            if (this.keyUp == 1 || this.keyLeft == 1) {
                if (this.menuId < 20) {
                    if (this.selection == 0) {
                        this.moveSelection(true, this.itemCount - 1);
                    }
                    else {
                        this.moveSelection(true, -1);
                    }
                }
                else if (this.menuId == 27) {
                    if (this.speed > 0) {
                        --this.speed;
                    }
                    this.drawPage();
                }
                else if (this.selection > 0) {
                    // On text pages selection is the first shown row, so paging moves it by
                    // pageRows.
                    this.selection -= this.pageRows;
                    this.drawPage();
                }
                this.keyUp = 0;
                this.keyLeft = 0;
            }
            if (this.keyDown == 1 || this.keyRight == 1) {
                if (this.menuId < 20) {
                    if (this.selection == this.itemCount - 1) {
                        this.moveSelection(true, 1 - this.itemCount);
                    }
                    else {
                        this.moveSelection(true, 1);
                    }
                }
                else if (this.menuId == 27) {
                    if (this.speed < 20) {
                        ++this.speed;
                    }
                    this.drawPage();
                }
                else if (this.selection < this.itemCount - this.pageRows) {
                    this.selection += this.pageRows;
                    this.drawPage();
                }
                this.keyDown = 0;
                this.keyRight = 0;
            }
            if (this.keyFire > 0) {
                // On text pages any fire counts as back.
                if (this.keyFire != 6 && this.menuId > 19) {
                    this.keyFire = 6;
                }
                if (this.keyFire == 6) {
                    // keyFire 6 means back: a rightButton of 2 exits the app, and otherwise the
                    // screen returns to its parent menu.
                    if (this.rightButton != 1) {
                        if (this.rightButton == 2) {
                            try {
                                this.midlet.destroyApp(false);
                            } catch (Exception e) {}
                        }
                    }
                    else if (this.menuId == 1 || this.menuId == 2 || this.menuId == 3 || this.menuId == 26 || this.menuId == 28 || this.menuId == 29) {
                        // openMenu(0) lands on the in-game menu while a game is running, so back
                        // from these screens returns there.
                        this.openMenu(0);
                    }
                    else if (this.menuId > 19 && this.menuId < 25) {
                        this.openMenu(3);
                    }
                    else if (this.menuId == 27) {
                        // Leaving the speed page applies the new speed to frameDelay.
                        this.updateFrameDelay();
                        this.openMenu(2);
                    }
                    else if (this.menuId == 10) {
                        // Resumes play: runLevel continues its loop with menuActive clear.
                        this.menuActive = false;
                        this.resetInput();
                        return;
                    }
                }
                else if (this.menuId == 0) {
                    if (this.selection == 0) {
                        this.openMenu(1);
                    }
                    else if (this.selection == 1) {
                        this.openMenu(2);
                    }
                    else if (this.selection == 2) {
                        this.openMenu(3);
                    }
                    else if (this.selection == 3) {
                        this.changeScreen(28);
                    }
                }
                else if (this.menuId == 10) {
                    if (this.selection == 0) {
                        this.changeScreen(29);
                    }
                    if (this.selection == 1) {
                        // Quitting to the title releases the game images and clears inGame before
                        // the title menu is drawn.
                        this.exitToMenu();
                        this.openMenu(0);
                    }
                    else if (this.selection == 2) {
                        this.changeScreen(26);
                    }
                    else if (this.selection == 3) {
                        this.openMenu(2);
                    }
                    else if (this.selection == 4) {
                        this.openMenu(3);
                    }
                    else if (this.selection == 5) {
                        this.changeScreen(28);
                    }
                }
                else {
                    if (this.menuId == 1) {
                        // Selections 0 to 3 map to startLevel slots 1 to 4: continue or start a
                        // new game in save slot one or two.
                        this.startLevel(this.selection + 1);
                        this.gameStarted = true;
                        this.menuActive = false;
                        this.resetInput();
                        return;
                    }
                    if (this.menuId == 2) {
                        // Selection 0 opens the speed page. Rows 1 to 3 toggle sound, vibration
                        // and light, then redraw only that row with its new suffix.
                        byte setting = 0;
                        if (this.selection == 0) {
                            this.changeScreen(27);
                        }
                        else if (this.selection == 1) {
                            this.soundOn = (byte)((this.soundOn + 1) % 2);
                            setting = this.soundOn;
                        }
                        else if (this.selection == 2) {
                            this.vibraOn = (byte)((this.vibraOn + 1) % 2);
                            setting = this.vibraOn;
                        }
                        else if (this.selection == 3) {
                            this.lightOn = (byte)((this.lightOn + 1) % 2);
                            setting = this.lightOn;
                            // A light change takes effect at once.
                            this.applyLightSetting();
                        }
                        if (this.selection > 0) {
                            this.menuItems[this.selection] = this.midlet.texts.getMenuLabel(this.menuId, this.selection) + this.midlet.texts.getMenuLabel(this.menuId, 4 + setting);
                            this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
                            this.drawCenteredText(this.menuItems[this.selection], this.panelY + 22 + this.selection * 11);
                            this.repaint();
                            this.serviceRepaints();
                        }
                    }
                    else if (this.menuId == 3) {
                        // Info entry n opens page 20+n.
                        this.changeScreen(this.selection + 20);
                    }
                }
                this.keyFire = 0;
            }
        }
    }

    /**
     * With move set, it erases the marker on the current row, adds delta and marks the new row;
     * with move clear it only marks the current row. In menu 0 the marker is the label in the
     * bottom strip, and elsewhere it is a pair of arrows placed from the label's width. Example: a
     * 10-character label gives a left arrow at (176-80)/2-10 = 38 and a right one at 38+80+16 =
     * 134.
     */
    private void moveSelection(boolean move, int delta) {
        if (move) {
            if (this.menuId == 0) {
                this.bufferGraphics.setClip(40, 210, 97, 8);
                this.bufferGraphics.setColor(0);
                this.bufferGraphics.fillRect(40, 210, 97, 8);
            }
            else {
                // The arrow positions still hold the old row's values here, so frame 6 lands
                // exactly on the old arrows.
                this.drawArrow(this.pageRows, this.selection * 11 + this.panelY + 23, 6);
                this.drawArrow(this.rightArrowX, this.selection * 11 + this.panelY + 23, 6);
            }
            this.selection += delta;
        }
        if (this.menuId == 0) {
            this.bufferGraphics.setClip(40, 210, 97, 7);
            this.drawCenteredText(this.menuItems[this.selection], 210);
        }
        else {
            // in plain menus the page-row field holds the left arrow position
            this.pageRows = (this.viewWidth - this.menuItems[this.selection].length() * 8) / 2 - 10;
            this.rightArrowX = this.pageRows + this.menuItems[this.selection].length() * 8 + 16;
            this.drawArrow(this.pageRows, this.selection * 11 + this.panelY + 23, 0);
            this.drawArrow(this.rightArrowX, this.selection * 11 + this.panelY + 23, 1);
        }
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Arrows are 3 by 5 pixels taken from row 21 of the buttons sheet, frame n at x n*3; callers
     * use frame 1 on the left and frame 0 on the right.
     */
    private void drawArrow(int x, int y, int frame) {
        this.bufferGraphics.setClip(x, y, 3, 5);
        this.bufferGraphics.drawImage(this.buttonsImage, x - frame * 3, y - 21, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Lays out the panel for text page id, reads its row count and title, then draws the frame and
     * the first page.
     */
    private void changeScreen(int id) {
        this.menuId = (byte) id;
        this.showMenuCommands();
        if (this.menuId == 20) {
            this.setMenuLayout(16, 7);
        }
        else if (this.menuId == 21) {
            this.setMenuLayout(17, 12);
        }
        else if (this.menuId == 22) {
            this.setMenuLayout(16, 7);
        }
        else if (this.menuId == 23) {
            this.setMenuLayout(16, 7);
        }
        else if (this.menuId == 26) {
            this.setMenuLayout(16, 6);
        }
        else if (this.menuId == 27) {
            this.setMenuLayout(15, 6);
        }
        else if (this.menuId == 28) {
            this.setMenuLayout(17, 12);
        }
        else if (this.menuId == 29) {
            this.setMenuLayout(14, 3);
        }
        this.rightButton = 1;
        this.itemCount = this.midlet.texts.getRowsPerScreen(this.menuId);
        this.menuTitle = this.midlet.texts.getMenuLabel(this.menuId, -1);
        this.drawPanel(false);
        this.drawPage();
    }

    /**
     * Clears the panel interior and the bottom strip, then draws rows selection to
     * selection+pageRows in the current page's layout, followed by the page counter and paging
     * arrows. Pages 22 and 23 read a leading digit in each label as an icon code. Page 26 shows
     * live inventory and codes, 27 the speed bars, 21 wrapped story text, and 29 performs the save
     * itself and reports the result.
     */
    private void drawPage() {
        this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(this.panelX + 4, this.panelY + 10, this.panelWidth - 8, this.panelHeight - 18);
        this.bufferGraphics.fillRect(this.panelX + 30, this.panelY + this.panelHeight - 8, this.panelWidth - 60, 6);
        if (this.menuId == 22) {
            for (int row = this.selection; row < this.selection + this.pageRows; ++row) {
                // A first character from '0' to '9' becomes an item sprite index. Any other first
                // character gives a value outside 0 to 9, and that label is drawn as plain text.
                int icon = this.midlet.texts.getMenuLabel(this.menuId, row).charAt(0) - '0';
                int x = this.panelX + 6;
                int y = this.panelY + 22 + (row - this.selection) * 11;
                if (icon > -1 && icon < 10) {
                    this.bufferGraphics.setClip(x, y - 4, 18, 26);
                    this.bufferGraphics.drawImage(this.itemsImage, x - icon * 18, y - 4, Graphics.TOP | Graphics.LEFT);
                    this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
                    // Icon labels drop their first two characters; some are centered and the rest
                    // start to the right of the icon.
                    if (icon >= 3 && icon != 5) {
                        this.drawCenteredText(this.midlet.texts.getMenuLabel(this.menuId, row).substring(2), y + 6);
                    }
                    else {
                        this.drawBitmapText(this.midlet.texts.getMenuLabel(this.menuId, row).substring(2), x + 21, y + 6);
                    }
                }
                else {
                    this.drawBitmapText(this.midlet.texts.getMenuLabel(this.menuId, row), x + 2, y);
                }
            }
        }
        else if (this.menuId == 23) {
            for (int row = this.selection; row < this.selection + this.pageRows; ++row) {
                // Icon codes 1 to 5 pick a card, an item, either computer kind or the main
                // computer. The first two shown rows are centered without their first two
                // characters, and the rest are drawn in full at the left.
                int icon = this.midlet.texts.getMenuLabel(this.menuId, row).charAt(0) - '0';
                int x = this.panelX + 10;
                int y = this.panelY + 22 + (row - this.selection) * 11;
                if (icon > 0 && icon < 6) {
                    if (icon == 1) {
                        this.bufferGraphics.setClip(x + 8, y + 6, 11, 18);
                        this.bufferGraphics.drawImage(this.cardsImage, x + 8, y + 6, Graphics.TOP | Graphics.LEFT);
                    }
                    if (icon == 2) {
                        this.bufferGraphics.setClip(x, y + 2, 18, 26);
                        this.bufferGraphics.drawImage(this.itemsImage, x - 162, y + 2, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (icon == 3) {
                        this.bufferGraphics.setClip(x, y - 11, 22, 52);
                        this.bufferGraphics.drawImage(this.computersImage, x - 22, y - 11, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (icon == 4) {
                        this.bufferGraphics.setClip(x, y - 11, 22, 52);
                        this.bufferGraphics.drawImage(this.computersImage, x, y - 11, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (icon == 5) {
                        this.bufferGraphics.setClip(x, y - 11, 30, 52);
                        this.bufferGraphics.drawImage(this.mainComputerImage, x - 72, y - 11, Graphics.TOP | Graphics.LEFT);
                    }
                    this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
                }
                if (row - this.selection < 2) {
                    this.drawCenteredText(this.midlet.texts.getMenuLabel(this.menuId, row).substring(2), y + 6);
                }
                else {
                    this.drawBitmapText(this.midlet.texts.getMenuLabel(this.menuId, row), x, y);
                }
            }
        }
        else if (this.menuId == 26) {
            for (int row = this.selection; row < this.selection + this.pageRows; ++row) {
                // A value of 10 means no count digit for this row; counts under 9 are drawn at x
                // 156.
                byte value = 10;
                int x = this.panelX + 8;
                int y = this.panelY + 22 + (row - this.selection) * 11;
                // Rows 2 to 4 name items 1 to 3 and show 1 if owned. Rows 8 to 11 name the next
                // four: row 8 shows ownership of item 5, and rows 9 to 11 show the first aid,
                // pistol and atomic shield counts.
                if (row > 1 && row < 5) {
                    this.drawBitmapText(this.midlet.texts.itemNames[row - 2], x, y);
                    if (this.itemsOwned[row - 1]) {
                        value = 1;
                    }
                    else {
                        value = 0;
                    }
                }
                else if (row > 7 && row < 12) {
                    this.drawBitmapText(this.midlet.texts.itemNames[row - 4], x, y);
                    if (row == 8 && this.itemsOwned[5]) {
                        value = 1;
                    }
                    else if (row == 9) {
                        value = this.firstAidCount;
                    }
                    else if (row == 10) {
                        value = this.pistolCount;
                    }
                    else if (row == 11) {
                        value = this.atomicShieldCount;
                    }
                    else {
                        value = 0;
                    }
                }
                else if (row > 13 && row < 18) {
                    // Rows 14 to 17 list the codes in two columns, computers 1 to 4 on the left
                    // and 5 to 8 on the right, with codes not yet found shown as XXXXX. Example:
                    // row 15 shows code 2 from bit 1 and code 6 from bit 5.
                    this.drawDigit(row - 13, x + 4, y);
                    if ((this.codesFound >> row - 14 & 1) == 1) {
                        this.drawBitmapText("]" + this.midlet.texts.codes[row - 14], x + 10, y);
                    }
                    else {
                        this.drawBitmapText("]XXXXX", x + 10, y);
                    }
                    this.drawDigit(row - 9, x + 88, y);
                    if ((this.codesFound >> row - 10 & 1) == 1) {
                        this.drawBitmapText("]" + this.midlet.texts.codes[row - 10], x + 94, y);
                    }
                    else {
                        this.drawBitmapText("]XXXXX", x + 94, y);
                    }
                }
                else {
                    this.drawCenteredText(this.midlet.texts.getMenuLabel(this.menuId, row), y);
                }
                if (value < 9) {
                    this.drawDigit(value, 156, y);
                }
            }
        }
        else if (this.menuId == 27) {
            // Twenty bars of growing height, (bar+2)*3 from 6 to 63 pixels, with each bar below
            // speed filled; speed 11 fills bars 0 to 10.
            for (int bar = 0; bar < 20; ++bar) {
                int height = (bar + 2) * 3;
                this.bufferGraphics.setColor(8947967);
                this.bufferGraphics.drawRect(this.panelX + bar * 7 + 7, this.panelY + 76 - height, 5, height);
                if (this.speed > bar) {
                    this.bufferGraphics.setColor(12632319);
                    this.bufferGraphics.fillRect(this.panelX + bar * 7 + 8, this.panelY + 76 - height + 1, 4, height - 1);
                }
            }
            this.drawBitmapText(this.midlet.texts.getMenuLabel(this.menuId, 0), this.panelX + 18, this.panelY + 82);
            this.drawBitmapText(this.midlet.texts.getMenuLabel(this.menuId, 1), this.panelX + 105, this.panelY + 82);
            this.drawArrow(this.panelX + 8, this.panelY + 83, 1);
            this.drawArrow(this.panelX + 142, this.panelY + 83, 0);
        }
        else if (this.menuId != 29) {
            if (this.menuId == 21) {
                // Each story page is one text block, page number selection/pageRows, wrapped at 18
                // characters per line.
                String text = this.midlet.texts.getStoryText(this.selection / this.pageRows);
                int lineLength = 18;
                int start = 0;
                int length = text.length();
                this.bufferGraphics.setColor(16755200);
                for (int line = 0; line < this.pageRows; ++line) {
                    if (start < length) {
                        this.drawX = start + lineLength;
                        String part = text.substring(start, this.drawX);
                        this.drawBitmapText(part, this.panelX + 8, this.panelY + 22 + line * 11);
                        // Example: a 40-character text with no breaks shows characters 0 to 17,
                        // then 18 to 35, then the last 4, because lineLength shrinks to what
                        // remains.
                        if (this.drawX < text.length()) {
                            // hyphen when a word is split across lines
                            if (text.charAt(this.drawX) > '/' && text.charAt(this.drawX) < '[' && text.charAt(this.drawX - 1) > '/' && text.charAt(this.drawX - 1) < '[') {
                                this.bufferGraphics.drawRect(this.panelX + 9 + part.length() * 8, this.panelY + 25 + line * 11, 5, 1);
                            }
                            // A space or mark below '0' after the break is skipped, so the next
                            // line does not start with it.
                            if (text.charAt(this.drawX) < '0') {
                                ++start;
                            }
                        }
                        start += lineLength;
                        if (lineLength > length - start) {
                            lineLength = length - start;
                        }
                    }
                }
            }
            else {
                for (int row = this.selection; row < this.selection + this.pageRows; ++row) {
                    if (this.menuId != 28) {
                        this.drawBitmapText(this.midlet.texts.getMenuLabel(this.menuId, row), this.panelX + 8, this.panelY + 22 + (row - this.selection) * 11);
                    }
                    else {
                        this.drawCenteredText(this.midlet.texts.getMenuLabel(this.menuId, row), this.panelY + 22 + (row - this.selection) * 11);
                    }
                }
            }
        }
        else if (this.trySave() == 1) {
            this.drawCenteredText(this.midlet.texts.getMenuLabel(this.menuId, 0), this.panelY + 22);
            this.drawCenteredText(String.valueOf(10 - this.savesLeft) + this.midlet.texts.getMenuLabel(this.menuId, 1), this.panelY + 38);
        }
        else {
            this.drawCenteredText(this.midlet.texts.getMenuLabel(this.menuId, 2), this.panelY + 30);
        }
        // Page counter for multi-page text: the current page, selection/pageRows+1, over
        // itemCount/pageRows+1. Example: 20 rows at 7 per page shows 2 over 3 on its second page.
        if (this.itemCount > this.pageRows) {
            this.drawDigit(this.selection / this.pageRows + 1, this.viewWidth / 2 - 14, this.panelY + this.panelHeight - 10);
            this.drawDigit(this.itemCount / this.pageRows + 1, this.viewWidth / 2 + 8, this.panelY + this.panelHeight - 10);
            this.drawCenteredText("\\", this.panelY + this.panelHeight - 10);
        }
        // Arrows appear only where paging is possible, matching the limits in processInput.
        if (this.selection > 0) {
            this.drawArrow(this.viewWidth / 2 - 25, this.panelY + this.panelHeight - 9, 1);
        }
        if (this.selection < this.itemCount - this.pageRows) {
            this.drawArrow(this.viewWidth / 2 + 22, this.panelY + this.panelHeight - 9, 0);
        }
        this.repaint();
        this.serviceRepaints();
        this.resetInput();
    }

    /**
     * Drops the game images and lets the collector reclaim them before reloading the logo;
     * startLevel does the reverse. Clearing inGame switches paint and openMenu back to the title
     * layout.
     */
    private void exitToMenu() {
        this.inTitle = false;
        this.drawLoadingBox(3, false);
        try {
            this.elementsImage = null;
            this.aliensImage = null;
            this.statusBarImage = null;
            System.gc();
            if (this.logoImage == null) {
                this.logoImage = Image.createImage("/pics/logo.png");
            }
        }
        catch (Exception e) {}
        this.inGame = false;
        this.resetInput();
    }

    /**
     * Draws a system-font string centered on the view's middle at baseline y, with an optional
     * black copy one pixel down and right beneath it.
     */
    public void drawText(String text, int y, int color, boolean shadow) {
        if (shadow) {
            this.bufferGraphics.setColor(0);
            this.bufferGraphics.drawString(text, this.centerX + 1, y + 1, Graphics.HCENTER | Graphics.BASELINE);
        }
        this.bufferGraphics.setColor(color);
        this.bufferGraphics.drawString(text, this.centerX, y, Graphics.HCENTER | Graphics.BASELINE);
    }

    /**
     * Draws the loading captions above and below a 72 by 9 frame centered on the view, then fills
     * 70*percent/100 pixels plus one inside it. Example: 46 percent fills 33 pixels.
     */
    public void drawLoadingBar(int percent) {
        this.bufferGraphics.setColor(0, 0, 0);
        this.drawText(this.midlet.texts.getLoadingText(0), (this.viewHeight - 9) / 2 - this.fontHeight + 4, 0, false);
        this.drawText(this.midlet.texts.getLoadingText(1), (this.viewHeight - 9) / 2 + this.fontHeight + 12, 0, false);
        this.bufferGraphics.drawRect((this.viewWidth - 72) / 2, (this.viewHeight - 9) / 2, 72, 9);
        this.bufferGraphics.setColor(0, 0, 255);
        int width = 70 * percent / 100;
        this.bufferGraphics.fillRect((this.viewWidth - 72) / 2 + 1, (this.viewHeight - 9) / 2 + 1, width + 1, 8);
    }

    /**
     * digit must be 0 to 9 to index digitImages.
     */
    private void drawDigit(int digit, int x, int y) {
        this.bufferGraphics.drawImage(this.digitImages[digit], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws each character in an 8-pixel cell. Codes above '@' use glyph c-'A', so the 30 glyphs
     * cover 'A' through '^' and ']' is glyph 28. '0' to '9' use the digit images, '!' blacks out
     * its cell, and anything else, such as a space, leaves a gap. Text must use capitals, since
     * lower-case codes lie beyond the 30 glyphs.
     */
    private void drawBitmapText(String text, int x, int y) {
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) > '@') {
                this.bufferGraphics.drawImage(this.charImages[text.charAt(i) - 'A'], x + i * 8, y, Graphics.TOP | Graphics.LEFT);
            }
            else if (text.charAt(i) > '/' && text.charAt(i) < ':') {
                this.drawDigit(text.charAt(i) - '0', x + i * 8, y);
            }
            else if (text.charAt(i) == '!') {
                this.bufferGraphics.setColor(0);
                this.bufferGraphics.fillRect(x + i * 8, y, 8, 7);
            }
        }
    }

    /**
     * Centers on the 176-pixel width at 8 pixels per character, so 10 characters start at x 48.
     */
    private void drawCenteredText(String text, int y) {
        this.drawBitmapText(text, (176 - text.length() * 8) / 2, y);
    }

    /**
     * Reads the map resource into a 1500-byte buffer and splits its first 1484 bytes in order: 960
     * of room tiles, 512 of door data and 12 of card placement.
     */
    public void loadMap() {
        byte[] data = new byte[1500];
        try {
            InputStream stream = this.getClass().getResourceAsStream("/map.bin");
            stream.read(data);
            stream.close();
        }
        catch (IOException e) {}
        int pos = 0;
        for (int i = 0; i < this.mapData.length; ++i) {
            this.mapData[i] = data[i];
        }
        pos += this.mapData.length;
        for (int i = 0; i < this.tileData.length; ++i) {
            this.tileData[i] = data[pos + i];
        }
        pos += this.tileData.length;
        for (int i = 0; i < this.slotData.length; ++i) {
            this.slotData[i] = data[pos + i];
        }
    }

    /**
     * Blocks on this object's monitor until the timer thread's next notify, so each frame lasts
     * about frameDelay milliseconds. It returns at once when no timer thread exists.
     */
    private void waitFrame() {
        if (this.frameDelay == 0) {
            return;
        }
        try {
            synchronized (this) {
                if (this.timerThread != null) {
                    this.wait();
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * runLevel returns only when gameState leaves 2, so this loop ends when stopThreads sets 9.
     */
    private void mainLoop() {
        do {
            if (!this.menuActive) {
                this.runLevel();
            }
        } while (this.gameState != 9);
    }

    /**
     * Draws the scrolling stars twice, 176 pixels apart, so the strip wraps, and fills the middle
     * band from y 52 to 156 with the room color. It then draws the five top-row tiles at x i*36-2:
     * locked doors blink between sprites 4 and 20, open doors draw as sprite 6, and negative tiles
     * are left empty.
     */
    public void drawTopRow() {
        this.bufferGraphics.drawImage(this.starsImage, this.starsScroll, 0, Graphics.TOP | Graphics.LEFT);
        this.bufferGraphics.drawImage(this.starsImage, this.starsScroll - 176, 0, Graphics.TOP | Graphics.LEFT);
        // In a draining room the fill changes color while flashCounter is 3 or 4, and the counter
        // then restarts, so the band flashes two frames out of four.
        if (this.roomColor == this.roomColors[0] && this.flashCounter > 2) {
            if (this.flashCounter == 4) {
                this.flashCounter = 0;
            }
            this.bufferGraphics.setColor(8682151);
        }
        else {
            this.bufferGraphics.setColor(this.roomColor);
        }
        this.bufferGraphics.fillRect(0, 52, 176, 104);
        for (int i = 0; i < 5; ++i) {
            byte tile = this.mapData[this.roomOffset + i];
            if (tile >= 0) {
                if (tile == 4) {
                    if (this.blinkPhase < 1) {
                        // fill paints the room color behind the door sprite before drawing it.
                        this.drawSprite(4, i * 36 - 2, 0, true);
                    }
                    else {
                        this.drawSprite(20, i * 36 - 2, 0, true);
                    }
                }
                else if (tile == 20) {
                    this.drawSprite(6, i * 36 - 2, 0, true);
                }
                else {
                    this.drawSprite(tile, i * 36 - 2, 0, false);
                }
            }
        }
    }

    /**
     * Side walls come from room bytes 5 and 9 and are split between two passes around the sprites.
     * Tiles 2 and 3 are drawn only here, behind the player and enemies; tiles 8 and 9 only in
     * drawFrontWalls; other walls in both. A value of -1 means no wall.
     */
    public void drawBackWalls() {
        byte left = this.mapData[this.roomOffset + 5];
        if (left != 8 && left != 9 && left != -1) {
            this.drawSprite(left, -2, 52, false);
        }
        byte right = this.mapData[this.roomOffset + 9];
        if (right != 8 && right != 9 && right != -1) {
            this.drawSprite(right, 142, 52, false);
        }
    }

    /**
     * Front pass of the side walls, drawn after the sprites so tiles 8 and 9 cover them.
     */
    public void drawFrontWalls() {
        byte left = this.mapData[this.roomOffset + 5];
        if (left != 2 && left != 3 && left != -1) {
            this.drawSprite(left, -2, 52, false);
        }
        byte right = this.mapData[this.roomOffset + 9];
        if (right != 2 && right != 3 && right != -1) {
            this.drawSprite(right, 142, 52, false);
        }
    }

    /**
     * Bottom-row tiles are drawn last, at y 104, so they cover sprites standing near the lower
     * edge; locked doors blink as in the top row.
     */
    public void drawBottomRow() {
        for (int i = 0; i < 5; ++i) {
            byte tile = this.mapData[this.roomOffset + 10 + i];
            if (tile >= 0) {
                if (tile == 4) {
                    if (this.blinkPhase < 1) {
                        this.drawSprite(4, i * 36 - 2, 104, false);
                    }
                    else {
                        this.drawSprite(20, i * 36 - 2, 104, false);
                    }
                }
                else {
                    this.drawSprite(tile, i * 36 - 2, 104, false);
                }
            }
        }
    }

    /**
     * Called when a move takes the player above y 20 or below y 60 without hitting a wall. If the
     * player's cell has no wall line, it looks for a door under the player, counting door tiles
     * top row first so the index matches tileData, and moves through it to the linked room. With
     * no door there, the player is pushed back to the band edge.
     */
    public void checkDoor() {
        int door = -1;
        int column = this.playerX / 20;
        int row = this.playerY / 20;
        if (this.wallA[column][row] == 0 && this.wallB[column][row] == 0 && this.wallC[column][row] == 0) {
            int cell;
            for (cell = 0; cell < 15; ++cell) {
                // Only cells 0 to 4 and 10 to 14 hold row tiles; cells 5 to 9 are the side-wall
                // and info bytes.
                if (cell <= 4 || cell >= 10) {
                    if (cell == 15) {
                        break;
                    }
                    byte tile = this.mapData[this.roomOffset + cell];
                    if (tile == 4 || tile == 6 || tile == 20) {
                        ++door;
                        if (this.playerY < 20 && cell < 5) {
                            // A door takes the player when x lies strictly between cell*20-2 and
                            // cell*20+16, so 39 to 55 for cell 2.
                            int left = cell * 20 - 2;
                            if (this.playerX > left && this.playerX < left + 18) {
                                break;
                            }
                        }
                        else if (this.playerY > 60 && cell > 9) {
                            int left = (cell - 10) * 20 - 2;
                            if (this.playerX > left && this.playerX < left + 18) {
                                break;
                            }
                        }
                    }
                }
            }
            if (cell < 15) {
                // Target byte: bits 0 to 2 give roomX, bits 3 to 5 roomY, and bits 6 and 7 the
                // entry side.
                byte target = this.tileData[(this.roomY * 8 + this.roomX) * 8 + door * 2 + 1];
                // The old coordinates identify the door leading back, in the loop below.
                byte oldRoomX = this.roomX;
                byte oldRoomY = this.roomY;
                this.roomX = (byte)(target & 7);
                this.roomY = (byte)(target >> 3 & 7);
                int side = target >> 6 & 3;
                // Sides 0 and 1 bring the player out at the opposite edge of the new room; sides 2
                // and 3 bring the player out at the same edge, turned to face inward.
                if (this.playerY < 20) {
                    if (side != 0 && side != 1) {
                        this.playerY = 20;
                        this.direction = 12;
                    }
                    else {
                        this.playerY = 60;
                    }
                }
                else if (this.playerY > 60) {
                    if (side != 0 && side != 1) {
                        this.playerY = 60;
                        this.direction = 8;
                    }
                    else {
                        this.playerY = 20;
                    }
                }
                // x snaps to column*20+6, and sides 0 and 2 also mirror the column. Example: x 5
                // in column 0 becomes 6, and mirrored (4-0)*20+6 = 86.
                this.playerX = (byte)(this.playerX / 20 * 20 + 6);
                if (side == 0 || side == 2) {
                    this.playerX = (byte)((4 - this.playerX / 20) * 20 + this.playerX % 20);
                }
                // the door leading back to the previous room is now open
                for (int i = 0; i < 4; ++i) {
                    byte link = this.tileData[(this.roomY * 8 + this.roomX) * 8 + i * 2 + 1];
                    if (oldRoomX == (link & 7) && oldRoomY == (link >> 3 & 7)) {
                        // Clearing bits 5 to 7 unlocks the return door, so walking back through it
                        // needs no card; a locked one is recorded in the room's save mask, as a
                        // door opened by card is, so closeOpenedDoors locks it again.
                        if (this.tileData[(this.roomY * 8 + this.roomX) * 8 + i * 2] >> 5 != 0) {
                            this.saveData[this.roomY * 8 + this.roomX] |= 1 << i;
                        }
                        this.tileData[(this.roomY * 8 + this.roomX) * 8 + i * 2] &= 0x1f;
                    }
                }
                // reloadBoard rebuilds the walls, doors, card, item, computer and enemies for the
                // new room.
                this.reloadBoard();
                return;
            }
            // No door here: the player is clamped to the band edge just crossed.
            if (this.playerY > 60) {
                this.playerY = 60;
                return;
            }
            this.playerY = 20;
        }
    }

    // stores the line through (x1, y1) and (x2, y2) as a blocking wall of a cell
    public void setBoardCell(int x1, int y1, int x2, int y2, int column, int row) {
        // With a = y1-y2, b = x2-x1 and c = x1*y2-x2*y1, a*x+b*y+c is 0 on the line, and isBlocked
        // treats 0 or more as wall. Example: (0,0,19,0) gives 0, 19, 0, so every point in the cell
        // blocks, while (1,1,0,0) gives 1, -1, 0 and blocks only where x is at least y.
        this.wallA[column][row] = (byte)(y1 - y2);
        this.wallB[column][row] = (byte)(x2 - x1);
        this.wallC[column][row] = (byte)(x1 * y2 - x2 * y1);
    }

    /**
     * Rebuilds everything tied to the room at roomX, roomY: wall lines from the tiles, door locks,
     * the card, item, computer and enemies lying there, the room color and the health cost of the
     * move. It must run after every change of room, and after roomOffset has been borrowed as a
     * counter.
     */
    public void reloadBoard() {
        int door = 0;
        int previousOffset = this.roomOffset;
        // previousOffset keeps the room being left, for the return check below.
        this.roomOffset = (this.roomY * 8 + this.roomX) * 15;
        for (int i = 0; i < 5; ++i) {
            for (int j = 0; j < 4; ++j) {
                this.wallA[i][j] = 0;
                this.wallB[i][j] = 0;
                this.wallC[i][j] = 0;
            }
        }
        for (int column = 0; column < 5; ++column) {
            for (int row = 0; row < 3; ++row) {
                // Map row 1 holds only side walls, read from byte 5 for column 0 and byte 9 for
                // column 4; they fill wall rows 1 and 2 through row+1.
                if (row != 1 || column <= 0 || column >= 4) {
                    byte tile = this.mapData[this.roomOffset + row * 5 + column];
                    // the bottom map row uses the last wall row
                    if (row == 2) {
                        // row then reaches 4 after the increment, so the loop still ends after
                        // this column's bottom tile.
                        row = 3;
                    }
                    if (tile != 20) {
                        // Tiles 5 and 7, and any tile above 11, in the top or bottom row get a
                        // straight edge wall like tiles 0 and 1. Door tiles and negative tiles
                        // leave the cell open until the door pass below.
                        if (tile != 5 && tile != 7 && tile <= 11) {
                            if (tile == 0) {
                                // In row 0 the line blocks only the cell's lowest points, where
                                // y%20 is 19; in row 3 it blocks the whole cell.
                                if (row == 0) {
                                    this.setBoardCell(0, 19, 19, 19, column, row);
                                }
                                else if (row == 3) {
                                    this.setBoardCell(0, 0, 19, 0, column, row);
                                }
                            }
                            else if (tile == 1) {
                                if (row == 0) {
                                    this.setBoardCell(0, 19, 19, 19, column, row);
                                }
                                else if (row == 3) {
                                    this.setBoardCell(0, 0, 19, 0, column, row);
                                }
                            }
                            else if (tile == 2) {
                                if (row == 1) {
                                    this.setBoardCell(19, 0, 18, 1, column, row);
                                    this.setBoardCell(1, 0, 1, 19, column, row + 1);
                                }
                            }
                            else if (tile == 3) {
                                if (row == 1) {
                                    this.setBoardCell(1, 1, 0, 0, column, row);
                                    this.setBoardCell(18, 1, 18, 0, column, row + 1);
                                }
                            }
                            else if (tile == 8) {
                                if (row == 1) {
                                    this.setBoardCell(0, 0, 1, 1, column, row + 1);
                                    this.setBoardCell(1, 0, 1, 19, column, row);
                                }
                                else if (row == 3) {
                                    this.setBoardCell(0, 0, 0, 0, column, row - 1);
                                    this.setBoardCell(0, 0, 19, 0, column, row);
                                }
                            }
                            else if (tile == 9) {
                                if (row == 1) {
                                    this.setBoardCell(17, 2, 18, 0, column, row + 1);
                                    this.setBoardCell(18, 1, 18, 0, column, row);
                                }
                                else if (row == 3) {
                                    this.setBoardCell(0, 0, 0, 0, column, row - 1);
                                    this.setBoardCell(0, 0, 19, 0, column, row);
                                }
                            }
                            else if (tile == 10) {
                                if (row == 3) {
                                    this.setBoardCell(1, 1, 0, 0, column, row);
                                }
                            }
                            else if (tile == 11) {
                                if (row == 3) {
                                    this.setBoardCell(19, 0, 18, 1, column, row);
                                }
                            }
                            else {
                                this.wallA[column][row] = 0;
                                this.wallB[column][row] = 0;
                                this.wallC[column][row] = 0;
                            }
                        }
                        else if (row == 0) {
                            this.setBoardCell(0, 19, 19, 19, column, row);
                        }
                        else if (row == 3) {
                            this.setBoardCell(0, 0, 19, 0, column, row);
                        }
                    }
                }
            }
        }
        // Second pass over the door tiles, counted in tileData order. A locked door whose lock
        // bits are clear becomes an open tile; any other locked door gets an edge wall in its
        // cell.
        for (int row = 0; row < 3; row += 2) {
            for (int column = 0; column < 5; ++column) {
                byte tile = this.mapData[this.roomOffset + row * 5 + column];
                if (tile == 4) {
                    if (this.tileData[(this.roomY * 8 + this.roomX) * 8 + door * 2] >> 5 == 0) {
                        if (row == 0) {
                            this.mapData[this.roomOffset + column] = 20;
                        }
                        else {
                            this.mapData[this.roomOffset + 10 + column] = 6;
                        }
                    }
                    else if (row == 0) {
                        this.setBoardCell(0, 19, 19, 19, column, 0);
                    }
                    else {
                        this.setBoardCell(0, 0, 19, 0, column, 3);
                    }
                    ++door;
                }
                else if (tile == 6 || tile == 20) {
                    ++door;
                }
            }
        }
        int room = this.roomY * 8 + this.roomX;
        this.cardIndex = 12;
        // The first card placed in this room is shown, unless it is the one the player carries.
        for (int i = 0; i < 8; ++i) {
            if (this.heldCard != i && room == (this.slotData[i] & 0x3f)) {
                // Example: column bits equal to 2 give cardX 2*20+7 = 47.
                this.cardX = ((this.slotData[i] & 0xc0) >> 6) * 20 + 7;
                this.cardIndex = (byte) i;
                break;
            }
        }
        // Item byte: the high nibble is the slot and the low nibble the type; a byte of 0 or a
        // negative byte means no item.
        byte itemInfo = this.mapData[this.roomOffset + 8];
        this.itemSlot = (byte)((itemInfo & 0xf0) >> 4);
        if (itemInfo > 0) {
            this.itemX = (byte)(this.itemSlot * 20 + 6);
            this.roomItem = (byte)(itemInfo & 0xf);
        }
        else {
            this.roomItem = 0;
        }
        // Unique items 1 to 5 vanish once owned. Consumables 6 to 9 sit at x 45, with the
        // regenerator at y 10 in the top row, and each is left out once its slot bit in the
        // matching mask is set.
        if (this.roomItem > 0 && this.roomItem < 6 && this.itemsOwned[this.roomItem]) {
            this.roomItem = 0;
        }
        else {
            if (this.roomItem >= 6) {
                this.itemX = 45;
            }
            if (this.roomItem == 9) {
                this.itemY = 10;
            }
            else {
                this.itemY = 25;
            }
            if (this.roomItem == 6 && (this.firstAidMask >> this.itemSlot & 1) == 1 || this.roomItem == 7 && (this.pistolMask >> this.itemSlot & 1) == 1 || this.roomItem == 8 && (this.atomicShieldMask >> this.itemSlot & 1) == 1
                    || this.roomItem == 9 && (this.regeneratorMask >> this.itemSlot & 1) == 1) {
                this.roomItem = 0;
            }
        }
        byte computerInfo = this.mapData[this.roomOffset + 7];
        // Computer byte: bits 0 and 1 give the column, bits 2 to 4 the index and bits 5 to 7 the
        // room color; bits 0 to 4 all clear mean no computer.
        if ((computerInfo & 0x1f) != 0) {
            this.computerX = (byte)((computerInfo & 3) * 20 + 3);
            this.computerIndex = (byte)(computerInfo >> 2 & 7);
            if ((this.codesFound >> this.computerIndex & 1) == 0) {
                this.computerState = (byte)(this.computerIndex % 2);
            }
            else {
                this.computerState = (byte)(this.computerIndex % 2 + 2);
            }
        }
        else {
            this.computerIndex = 10;
        }
        this.hitCount = 0;
        this.shooting = 0;
        this.shotX = 0;
        this.shotFrame = 0;
        this.roomColor = this.roomColors[this.mapData[this.roomOffset + 7] >> 5 & 7];
        if (this.roomColor == this.roomColors[0] && !this.hasProtection) {
            this.showMessage(this.midlet.texts.getHudText(9));
        }
        // Entering low in a bottom corner cell whose tile is neither 7 nor 17 puts the player back
        // up at y 60.
        byte floorTile = 7;
        if (this.playerY > 60 && this.playerX < 20) {
            floorTile = this.mapData[this.roomOffset + 10];
        }
        else if (this.playerY > 60 && this.playerX > 80) {
            floorTile = this.mapData[this.roomOffset + 14];
        }
        if (floorTile != 7 && floorTile != 17) {
            this.playerY = 60;
        }
        byte enemyMask = this.mapData[this.roomOffset + 6];
        // All three enemy slots are cleared first; a delay of -1 keeps unused slots inactive.
        for (int i = 0; i < 3; ++i) {
            this.enemyType[i] = 0;
            this.enemyCounter[i] = 0;
            this.enemyActive[i] = false;
            this.enemyDelay[i] = -1;
            this.enemyDx[i] = 0;
            this.enemyDy[i] = 0;
            this.enemyFrame[i] = 0;
        }
        int enemies = 0;
        // Enemy byte: bit n spawns an enemy of type n, filling slots in bit order. The map must
        // set at most three bits, since addEnemy writes three-element arrays. Random values use
        // nextInt()>>>1 to stay non-negative, so x is an even value from 20 to 78.
        if ((enemyMask & 1) == 1) {
            if (this.followerPlaced) {
                // A follower from the previous room appears at the player's position after 20
                // frames.
                enemies = this.addEnemy(enemies, 0, this.playerX, this.playerY, 20, 20);
            }
            else {
                enemies = this.addEnemy(enemies, 0, (this.random.nextInt() >>> 1) % 30 * 2 + 20, (this.random.nextInt() >>> 1) % 20 * 2 + 22, 0, 35);
                this.followerPlaced = true;
            }
        }
        else {
            this.followerPlaced = false;
        }
        if ((enemyMask & 2) == 2) {
            enemies = this.addEnemy(enemies, 1, (this.random.nextInt() >>> 1) % 30 * 2 + 20, (this.random.nextInt() >>> 1) % 20 + 22, 0, 50);
        }
        if ((enemyMask & 4) == 4) {
            enemies = this.addEnemy(enemies, 2, (this.random.nextInt() >>> 1) % 30 * 2 + 20, (this.random.nextInt() >>> 1) % 18 * 2 + 22, 0, 40);
        }
        if ((enemyMask & 8) == 8) {
            enemies = this.addEnemy(enemies, 3, (this.random.nextInt() >>> 1) % 30 * 2 + 20, (this.random.nextInt() >>> 1) % 18 * 2 + 22, 0, 30);
        }
        if ((enemyMask & 0x10) == 16) {
            enemies = this.addEnemy(enemies, 4, (this.random.nextInt() >>> 1) % 30 * 2 + 20, (this.random.nextInt() >>> 1) % 18 * 2 + 22, 0, 45);
        }
        if ((enemyMask & 0x20) == 32) {
            enemies = this.addEnemy(enemies, 5, (this.random.nextInt() >>> 1) % 30 * 2 + 20, (this.random.nextInt() >>> 1) % 18 * 2 + 22, 0, 0);
        }
        if ((enemyMask & 0x40) == 64) {
            enemies = this.addEnemy(enemies, 6, (this.random.nextInt() >>> 1) % 30 * 2 + 20, (this.random.nextInt() >>> 1) % 20 * 2 + 22, 0, 0);
        }
        if ((enemyMask & 0x80) == 128) {
            this.addEnemy(enemies, 7, (this.random.nextInt() >>> 1) % 30 * 2 + 20, (this.random.nextInt() >>> 1) % 18 * 2 + 22, 0, 25);
        }
        // Every rebuild costs 2 health, or 4 when stepping straight back into the room just left;
        // lastRoomOffset then becomes the room being left.
        if (this.lastRoomOffset == this.roomOffset) {
            this.health -= 4;
        }
        else {
            this.health -= 2;
        }
        this.pistolActive = false;
        this.hudDirty = true;
        this.lastRoomOffset = previousOffset;
        this.allCodesFound = false;
        // Room 7,7 holds the main computer. All eight code bits arm the win in handleCell, and
        // fewer bring up a reminder.
        if (this.roomX == 7 && this.roomY == 7) {
            int count = 0;
            for (int i = 0; i < 8; ++i) {
                if ((this.codesFound >> i & 1) == 1) {
                    ++count;
                }
            }
            if (count == 8) {
                this.allCodesFound = true;
            }
            if (count != 8) {
                this.showMessage(this.midlet.texts.getMissionText(0));
            }
        }
    }

    /**
     * Fills slot index and returns the next free slot. The activation delay is returnDelay when
     * re-entering the room just left and delay otherwise, counted down once per frame in runLevel.
     */
    public int addEnemy(int index, int type, int x, int y, int returnDelay, int delay) {
        this.enemyType[index] = (byte) type;
        this.enemyX[index] = (byte) x;
        this.enemyY[index] = (byte) y;
        if (this.lastRoomOffset == this.roomOffset) {
            this.enemyDelay[index] = (byte) returnDelay;
        }
        else {
            this.enemyDelay[index] = (byte) delay;
        }
        this.enemyFrame[index] = 0;
        ++index;
        return index;
    }

    /**
     * Tests a point against the wall line of its 20-unit cell. An open cell never blocks;
     * otherwise a point whose a*x+b*y+c, taken with offsets inside the cell, is 0 or more is wall.
     * x must stay 0 to 99 and y 0 to 79 to index the 5 by 4 grid. Example: in a row-0 cell set by
     * (0,19,19,19), y 18 gives 19*18-361 = -19, free, while y 19 gives 0, blocked.
     */
    public boolean isBlocked(int x, int y) {
        int column = x / 20;
        int row = y / 20;
        if (this.wallA[column][row] == 0 && this.wallB[column][row] == 0 && this.wallC[column][row] == 0) {
            return false;
        }
        if (this.wallA[column][row] * (x % 20) + this.wallB[column][row] * (y % 20) + this.wallC[column][row] >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Rectangle overlap with the player's box, 10 units wide and spanning playerY-14 to playerY;
     * on each axis, either box starting inside the other counts.
     */
    private boolean hitsPlayer(int x, int y, int width, int height) {
        return (x >= this.playerX && x < this.playerX + 10 || this.playerX >= x && this.playerX < x + width)
                && (y >= this.playerY - 14 && y < this.playerY || this.playerY - 14 >= y && this.playerY - 14 < y + height);
    }

    /**
     * Shows a panel with every door of the room in tileData order, each locked door with the card
     * it needs, then busy-waits for fire or a soft key and redraws the game. With waitingForKey
     * set, keyPressed sets keyFire only through its menuActive branch.
     */
    private void scanDoors() {
        this.showMenuCommands();
        this.setMenuLayout(17, 9);
        this.rightButton = 1;
        this.itemCount = 8;
        this.menuTitle = this.midlet.texts.getHudText(5) + String.valueOf(this.roomOffset / 15 + 1);
        this.drawPanel(false);
        byte door = 0;
        for (int row = 0; row < 3; row += 2) {
            for (int column = 0; column < 5; ++column) {
                byte tile = this.mapData[this.roomOffset + row * 5 + column];
                if (tile == 4 || tile == 6 || tile == 20) {
                    // Doors are laid out in a 5 by 2 grid inside the panel, 33 pixels apart across
                    // and 64 down.
                    int x = column * 33 + 9;
                    int y = row * 32 + 24;
                    this.bufferGraphics.setClip(x, y, 26, 46);
                    this.bufferGraphics.drawImage(this.elementsImage, x - 5 - SPRITE_X[6], y - 6 - SPRITE_Y[6], Graphics.TOP | Graphics.LEFT);
                    if (tile == 4) {
                        // The low five bits of the lock byte give the card, drawn from the cards
                        // sheet at card*11.
                        byte card = (byte)(this.tileData[(this.roomY * 8 + this.roomX) * 8 + door * 2] & 0x1f);
                        this.bufferGraphics.setClip(x + 8, y + 12, 11, 18);
                        this.bufferGraphics.drawImage(this.cardsImage, x + 8 - card * 11, y + 12, Graphics.TOP | Graphics.LEFT);
                    }
                    ++door;
                }
            }
        }
        this.repaint();
        this.serviceRepaints();
        this.menuActive = true;
        this.waitingForKey = true;
        this.keyFire = 0;
        while (this.menuActive) {
            if (this.keyFire > 0) {
                this.menuActive = false;
            }
        }
        this.waitingForKey = false;
        this.resetInput();
        this.renderFrame();
        this.showGameCommands();
    }

    /**
     * Applies the selected item. Item 3 opens the door scanner, 6 spends a first aid charge to
     * refill shield and health, and 7 and 8 toggle the pistol and the atomic shield, which exclude
     * each other. Items 1 and 2 strike this room's computer, and other values do nothing.
     */
    public void useItem() {
        if (this.selectedItem == 3) {
            this.playEffect(6);
            this.scanDoors();
        }
        else if (this.selectedItem == 6) {
            if (this.firstAidCount > 0) {
                this.playEffect(4);
                this.shield = 180;
                this.health = 80;
                --this.firstAidCount;
                if (this.firstAidCount == 0) {
                    this.keyCycle = 1;
                    this.itemsOwned[6] = false;
                }
                this.showMessage(this.midlet.texts.getHudText(0));
                this.hudDirty = true;
            }
        }
        else if (this.selectedItem == 7) {
            // With no charges pistolActive is forced on, so the toggle below turns it off and an
            // empty pistol cannot fire.
            if (this.pistolCount < 1) {
                this.pistolActive = true;
            }
            if (!this.pistolActive) {
                if (this.atomicShieldActive) {
                    this.showMessage(this.midlet.texts.getHudText(8));
                }
                this.atomicShieldActive = false;
                this.pistolActive = true;
                this.beamTarget = -1;
                this.beamTimer = 0;
                // The beam locks on the first active enemy for 15 frames; runLevel removes that
                // enemy when beamTimer runs out.
                for (int i = 0; i < 3; ++i) {
                    if (this.enemyActive[i]) {
                        this.playEffect(7);
                        this.beamTarget = i;
                        this.beamTimer = 15;
                        return;
                    }
                }
                return;
            }
            this.pistolActive = false;
        }
        else if (this.selectedItem == 8) {
            // With no charges the shield is forced on, so this use can only switch it off.
            if (this.atomicShieldCount < 1) {
                this.atomicShieldActive = true;
            }
            this.playEffect(6);
            if (this.atomicShieldActive) {
                this.showMessage(this.midlet.texts.getHudText(8));
                this.atomicShieldActive = false;
            }
            else {
                this.showMessage(this.midlet.texts.getHudText(7));
                this.pistolActive = false;
                this.atomicShieldActive = true;
            }
        }
        else if (this.selectedItem == 1 && this.shooting == 0) {
            this.computerHit = 0;
            if (this.computerIndex != 10 && this.computerState == 1 && this.playerY < 30
                    && (this.playerX >= this.computerX && this.playerX <= this.computerX + 12 || this.playerX + 10 >= this.computerX && this.playerX + 10 <= this.computerX + 12)) {
                ++this.hitCount;
                this.computerHit = 1;
                if (this.hitCount == 5) {
                    this.playEffect(5);
                    this.vibrate();
                    this.computerState += 2;
                    this.codesFound |= 1 << this.computerIndex;
                    this.showMessage(this.midlet.texts.getHudText(1) + (this.computerIndex + 1) + "^ " + this.midlet.texts.codes[this.computerIndex]);
                }
                else {
                    this.playEffect(6);
                }
            }
            this.startAttack();
        }
        else if (this.selectedItem == 2 && this.shooting == 0) {
            this.computerHit = 0;
            if (this.computerIndex != 10 && this.computerState == 0 && this.playerY < 30
                    && (this.playerX >= this.computerX && this.playerX <= this.computerX + 12 || this.playerX + 10 >= this.computerX && this.playerX + 10 <= this.computerX + 12)) {
                ++this.hitCount;
                this.computerHit = 1;
                if (this.hitCount == 7) {
                    this.playEffect(5);
                    this.vibrate();
                    this.computerState += 2;
                    this.codesFound |= 1 << this.computerIndex;
                    this.showMessage(this.midlet.texts.getHudText(1) + (this.computerIndex + 1) + "^ " + this.midlet.texts.codes[this.computerIndex]);
                }
                else {
                    this.playEffect(6);
                }
            }
            this.startAttack();
        }
    }

    /**
     * Starts the shot animation that drawShot plays. A miss advances shotTimer from the 0 or 4
     * where the last shot stopped to 1 or 5, so the facing alternates left and right with each
     * press. A hit sets 10 and faces the computer, which makes drawShot add a beam.
     */
    private void startAttack() {
        this.walkFrame = 1;
        if (this.computerHit == 0) {
            this.shotTimer = (byte)((this.shotTimer + 1) % 8);
            if (this.shotTimer < 4) {
                this.direction = 0;
            }
            else {
                this.direction = 4;
            }
        }
        else {
            this.shotTimer = 10;
            if (this.playerX > this.computerX) {
                this.direction = 0;
            }
            else {
                this.direction = 4;
            }
        }
        if (this.direction == 0) {
            this.shotX = this.playerX;
        }
        else {
            this.shotX = (byte)(this.playerX + 6);
        }
        // shotFrame picks a 4-pixel row in the items sheet: direction/4 gives 0 for left or 1 for
        // right, plus 2 for item 2.
        this.shotFrame = (byte)(this.direction / 4 + (this.selectedItem - 1) * 2);
        this.shooting = 1;
    }

    /**
     * Fire while standing at y 20 or 58 acts on the tile at that edge. A locked door opens if the
     * held card matches its card number. In the top row the player otherwise swaps cards with one
     * on the floor, uses the regenerator, or wins at the main computer. Anything else falls
     * through to useItem.
     */
    public void handleCell(int column, int row) {
        byte tile = this.mapData[this.roomOffset + row * 5 + column];
        int door = -1;
        boolean handled = false;
        if (tile == 4) {
            // Counts doors up to this cell, top row first, so door ends as this door's tileData
            // index.
            for (int r = 0; r < 3; r += 2) {
                int c;
                for (c = 0; c < 5; ++c) {
                    byte other = this.mapData[this.roomOffset + r * 5 + c];
                    if (other == 4 || other == 6 || other == 20) {
                        ++door;
                    }
                    if (c == column && r == row) {
                        break;
                    }
                }
                if (c == column && r == row) {
                    break;
                }
            }
            // Opening changes the tile, records the door in saveData so closeOpenedDoors can
            // relock it, removes its wall and unlocks the door leading back from the target room.
            if (this.heldCard == (this.tileData[(this.roomY * 8 + this.roomX) * 8 + door * 2] & 0x1f)) {
                this.playEffect(0);
                if (row == 0) {
                    this.mapData[this.roomOffset + column] = 20;
                }
                else {
                    this.mapData[this.roomOffset + 10 + column] = 6;
                    // Bottom map row 2 corresponds to wall row 3.
                    ++row;
                }
                this.saveData[this.roomY * 8 + this.roomX] |= 1 << door;
                this.wallA[column][row] = 0;
                this.wallB[column][row] = 0;
                this.wallC[column][row] = 0;
                byte target = this.tileData[(this.roomY * 8 + this.roomX) * 8 + door * 2 + 1];
                byte targetX = (byte)(target & 7);
                byte targetY = (byte)(target >> 3 & 7);
                // open the matching door on the other side as well
                for (int i = 0; i < 4; ++i) {
                    byte link = this.tileData[(targetY * 8 + targetX) * 8 + i * 2 + 1];
                    if (this.roomX == (link & 7) && this.roomY == (link >> 3 & 7)) {
                        this.tileData[(targetY * 8 + targetX) * 8 + i * 2] &= 0x1f;
                        this.saveData[targetY * 8 + targetX] |= 1 << i;
                    }
                }
            }
            else if (this.heldCard >= 0) {
                this.showMessage(this.midlet.texts.getHudText(6));
            }
            handled = true;
        }
        else if (row == 0) {
            // A card is in reach when player x+5 lies within 4 units left and 12 right of it.
            // Taking it drops any held card in its place, by giving the held card the picked
            // card's slot byte; otherwise the room is left without a card, cardIndex 12.
            if (this.cardIndex < 12 && this.playerX + 5 >= this.cardX - 4 && this.playerX + 5 <= this.cardX + 12) {
                this.playEffect(1);
                byte card = this.cardIndex;
                if (this.heldCard >= 0) {
                    this.cardIndex = this.heldCard;
                    this.slotData[this.cardIndex] = this.slotData[card];
                }
                else {
                    this.cardIndex = 12;
                }
                this.heldCard = card;
                this.hudDirty = true;
                handled = true;
            }
            else if (this.roomItem == 9 && (this.playerX >= this.itemX && this.playerX <= this.itemX + 10 || this.playerX + 10 >= this.itemX && this.playerX + 10 <= this.itemX + 10)) {
                this.playEffect(4);
                this.health = 80;
                this.showMessage(this.midlet.texts.getHudText(3) + this.midlet.texts.getHudText(4));
                this.hudDirty = true;
                handled = true;
            }
            else if (this.allCodesFound && column == 2) {
                this.playEffect(5);
                this.vibrate();
                this.gameWon = true;
                handled = true;
            }
        }
        if (!handled) {
            this.useItem();
        }
    }

    /**
     * Runs one frame per pass while gameState is 2: menus, item timers, movement, fire, item
     * cycling, room edges and walls, enemies, pickups, the game clock and drawing. The game-over
     * and win screens follow, then waitFrame. It is entered after startLevel and returns only when
     * gameState changes.
     */
    private void runLevel() {
        // The shield regains one point every fourth frame without enemy contact.
        byte regenDelay = 4;
        this.gameState = 2;
        this.hudDirty = true;
        this.reloadBoard();
        this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
        this.bufferGraphics.setColor(16777215);
        this.bufferGraphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
        while (this.gameState == 2) {
            // softKeyB or a finished game sets menuActive. The menu runs here on this thread, and
            // play resumes when processInput returns.
            if (this.menuActive) {
                this.showMenuCommands();
                this.openMenu(0);
                this.processInput();
                this.showGameCommands();
            }
            byte oldX = this.playerX;
            byte oldY = this.playerY;
            // Active items burn time: the shield 1 per frame and the pistol 2, each from 400. A
            // spent timer uses up one charge and resets to 400, and losing the last charge moves
            // the selection on through keyCycle.
            if (this.atomicShieldActive) {
                --this.atomicShieldTimer;
                if (this.atomicShieldTimer < 0) {
                    this.atomicShieldTimer = 400;
                    this.showMessage(this.midlet.texts.getHudText(8));
                    this.atomicShieldActive = false;
                    if (this.atomicShieldCount > 0) {
                        --this.atomicShieldCount;
                    }
                    else {
                        this.atomicShieldCount = 0;
                    }
                    if (this.atomicShieldCount == 0) {
                        if (this.selectedItem == 8) {
                            this.keyCycle = 1;
                        }
                        this.itemsOwned[8] = false;
                    }
                }
            }
            else if (this.pistolActive) {
                this.pistolTimer -= 2;
                --this.beamTimer;
                // A locked beam removes its target once beamTimer drops below 0.
                if (this.beamTimer < 0) {
                    if (this.beamTarget > -1) {
                        this.enemyActive[this.beamTarget] = false;
                    }
                    this.pistolActive = false;
                }
                if (this.pistolTimer < 0) {
                    this.pistolTimer = 400;
                    this.pistolActive = false;
                    if (this.pistolCount > 0) {
                        --this.pistolCount;
                    }
                    else {
                        this.pistolCount = 0;
                    }
                    if (this.pistolCount == 0) {
                        if (this.selectedItem == 7) {
                            this.keyCycle = 1;
                        }
                        this.itemsOwned[7] = false;
                    }
                }
            }
            // The first press only turns the player; while facing that way, each frame moves 2
            // units. Example: left pressed while facing right turns on the first frame and, if
            // still held, moves from x 40 to 38 on the second.
            if (this.keyLeft > 0) {
                if (this.direction == 0) {
                    this.playerX -= 2;
                }
                else {
                    this.direction = 0;
                }
                if (this.keyLeft == 3) {
                    this.keyLeft = 0;
                }
                else {
                    this.keyLeft = 2;
                }
            }
            if (this.keyRight > 0) {
                if (this.direction == 4) {
                    this.playerX += 2;
                }
                else {
                    this.direction = 4;
                }
                if (this.keyRight == 3) {
                    this.keyRight = 0;
                }
                else {
                    this.keyRight = 2;
                }
            }
            if (this.keyUp > 0) {
                if (this.direction == 8) {
                    this.playerY -= 2;
                }
                else {
                    this.direction = 8;
                }
                if (this.keyUp == 3) {
                    this.keyUp = 0;
                }
                else {
                    this.keyUp = 2;
                }
            }
            if (this.keyDown > 0) {
                if (this.direction == 12) {
                    this.playerY += 2;
                }
                else {
                    this.direction = 12;
                }
                if (this.keyDown == 3) {
                    this.keyDown = 0;
                }
                else {
                    this.keyDown = 2;
                }
            }
            // At the door row edges, y 20 or 58, fire acts on the tile there, and elsewhere it
            // uses the selected item. (58-1)/20 = 2 is the bottom map row.
            if (this.keyFire > 0) {
                if (this.playerY != 20 && this.playerY != 58) {
                    this.useItem();
                }
                else {
                    this.handleCell(this.playerX / 20, (this.playerY - 1) / 20);
                }
                this.keyFire = 0;
            }
            // Selects the next owned item after the current one, wrapping to the start; if nothing
            // is owned the selection falls to 0.
            if (this.keyCycle > 0) {
                byte previous = this.selectedItem;
                for (int i = this.selectedItem + 1; i < this.itemsOwned.length; ++i) {
                    if (this.itemsOwned[i]) {
                        this.selectedItem = (byte) i;
                        break;
                    }
                }
                if (this.selectedItem == previous) {
                    for (int i = 0; i < this.selectedItem + 1; ++i) {
                        if (this.itemsOwned[i]) {
                            this.selectedItem = (byte) i;
                            break;
                        }
                    }
                }
                if (!this.itemsOwned[this.selectedItem]) {
                    this.selectedItem = 0;
                }
                if (this.selectedItem != previous) {
                    this.hudDirty = true;
                }
                this.keyCycle = 0;
            }
            // Passing x 90 or going below 0 enters the neighbouring room at its far edge.
            // Otherwise the move is undone when the point at x or at x+8 on the player's y is in a
            // wall, and a move into a door row is checked for an exit.
            if (this.playerX != oldX || this.playerY != oldY) {
                this.walkFrame = (byte)((this.walkFrame + 1) % 4);
                if (this.playerX > 90) {
                    this.playerX = 0;
                    ++this.roomX;
                    this.reloadBoard();
                }
                else if (this.playerX < 0) {
                    this.playerX = 90;
                    --this.roomX;
                    this.reloadBoard();
                }
                else if (!this.isBlocked(this.playerX, this.playerY) && !this.isBlocked(this.playerX + 8, this.playerY)) {
                    if (this.playerY < 20 || this.playerY > 60) {
                        this.checkDoor();
                    }
                }
                else {
                    this.playerX = oldX;
                    this.playerY = oldY;
                }
            }
            this.blinkPhase = (byte)((this.blinkPhase + 1) % 2);
            ++this.starsScroll;
            if (this.starsScroll == 176) {
                this.starsScroll = 0;
            }
            // Draining rooms cost one health per frame without protection.
            if (this.roomColor == this.roomColors[0]) {
                if (!this.hasProtection) {
                    --this.health;
                }
                this.drawHealthBar();
                ++this.flashCounter;
            }
            boolean touched = false;
            for (int i = 0; i < 3; ++i) {
                if (this.enemyActive[i]) {
                    // Under the atomic shield, enemies other than type 1 step backwards while
                    // inside the room.
                    if (!this.atomicShieldActive) {
                        this.enemyX[i] += this.enemyDx[i];
                        this.enemyY[i] += this.enemyDy[i];
                    }
                    else if (this.enemyType[i] != 1) {
                        if (this.enemyX[i] > 0 && this.enemyX[i] < 90) {
                            this.enemyX[i] -= this.enemyDx[i];
                        }
                        if (this.enemyY[i] > 20 && this.enemyY[i] < 60) {
                            this.enemyY[i] -= this.enemyDy[i];
                        }
                    }
                    // Type 0 re-aims one unit toward the player on each axis every fourth frame.
                    if (this.enemyType[i] == 0) {
                        if (this.enemyCounter[i] == 0) {
                            if (this.playerX > this.enemyX[i]) {
                                this.enemyDx[i] = 1;
                            }
                            if (this.playerX < this.enemyX[i]) {
                                this.enemyDx[i] = -1;
                            }
                            if (this.playerY > this.enemyY[i]) {
                                this.enemyDy[i] = 1;
                            }
                            if (this.playerY < this.enemyY[i]) {
                                this.enemyDy[i] = -1;
                            }
                        }
                        ++this.enemyCounter[i];
                        if (this.enemyCounter[i] == 4) {
                            this.enemyCounter[i] = 0;
                        }
                        this.advanceFrame(i);
                    }
                    else if (this.enemyType[i] == 1) {
                        // Type 1 wanders. It steps back twice its move when outside 20 to 80
                        // across or 20 to 60 down, and picks a new random direction, each
                        // component -1 to 1, for 1 to 10 frames.
                        if (this.enemyX[i] > 80 || this.enemyX[i] < 20 || this.enemyY[i] > 60 || this.enemyY[i] < 20) {
                            this.enemyX[i] -= this.enemyDx[i] * 2;
                            this.enemyY[i] -= this.enemyDy[i] * 2;
                        }
                        if (this.enemyCounter[i] == 0) {
                            this.enemyDx[i] = (byte)(-1 + (this.random.nextInt() >>> 1) % 3);
                            this.enemyDy[i] = (byte)(-1 + (this.random.nextInt() >>> 1) % 3);
                            if (this.enemyDx[i] == 0 && this.enemyDy[i] == 0) {
                                this.enemyCounter[i] = 1;
                            }
                            else {
                                this.enemyCounter[i] = (byte)(1 + (this.random.nextInt() >>> 1) % 10);
                            }
                        }
                        --this.enemyCounter[i];
                        this.advanceFrame(i);
                    }
                    else if (this.enemyType[i] == 2) {
                        // Type 2 chases along one axis at a time: horizontal from frame 0 and
                        // vertical from frame 4 of an eight-frame cycle.
                        if (this.playerX > this.enemyX[i] && this.enemyCounter[i] == 0) {
                            this.enemyDx[i] = 1;
                            this.enemyDy[i] = 0;
                        }
                        else if (this.playerX < this.enemyX[i] && this.enemyCounter[i] == 0) {
                            this.enemyDx[i] = -1;
                            this.enemyDy[i] = 0;
                        }
                        if (this.playerY > this.enemyY[i] && this.enemyCounter[i] == 4) {
                            this.enemyDy[i] = 1;
                            this.enemyDx[i] = 0;
                        }
                        else if (this.playerY < this.enemyY[i] && this.enemyCounter[i] == 4) {
                            this.enemyDy[i] = -1;
                            this.enemyDx[i] = 0;
                        }
                        ++this.enemyCounter[i];
                        if (this.enemyCounter[i] == 8) {
                            this.enemyCounter[i] = 0;
                        }
                        this.advanceFrame(i);
                    }
                    else if (this.enemyType[i] == 3) {
                        // Type 3 closes the horizontal gap before the vertical one; type 4 below
                        // does the reverse.
                        if (this.playerX > this.enemyX[i]) {
                            this.enemyDx[i] = 1;
                            this.enemyDy[i] = 0;
                        }
                        else if (this.playerX < this.enemyX[i]) {
                            this.enemyDx[i] = -1;
                            this.enemyDy[i] = 0;
                        }
                        else if (this.playerY > this.enemyY[i]) {
                            this.enemyDy[i] = 1;
                            this.enemyDx[i] = 0;
                        }
                        else if (this.playerY < this.enemyY[i]) {
                            this.enemyDy[i] = -1;
                            this.enemyDx[i] = 0;
                        }
                        this.advanceFrame(i);
                    }
                    else if (this.enemyType[i] == 4) {
                        if (this.playerY > this.enemyY[i]) {
                            this.enemyDy[i] = 1;
                            this.enemyDx[i] = 0;
                        }
                        else if (this.playerY < this.enemyY[i]) {
                            this.enemyDy[i] = -1;
                            this.enemyDx[i] = 0;
                        }
                        else if (this.playerX > this.enemyX[i]) {
                            this.enemyDx[i] = 1;
                            this.enemyDy[i] = 0;
                        }
                        else if (this.playerX < this.enemyX[i]) {
                            this.enemyDx[i] = -1;
                            this.enemyDy[i] = 0;
                        }
                        this.advanceFrame(i);
                    }
                    else if (this.enemyType[i] == 5) {
                        // Type 5 chases only when within 30 units horizontally, and otherwise
                        // stands still.
                        this.enemyDx[i] = (byte)(this.enemyX[i] - this.playerX);
                        if (this.enemyDx[i] < 0) {
                            this.enemyDx[i] *= -1;
                        }
                        if (this.enemyDx[i] < 30) {
                            if (this.playerY > this.enemyY[i]) {
                                this.enemyDy[i] = 1;
                            }
                            else if (this.playerY < this.enemyY[i]) {
                                this.enemyDy[i] = -1;
                            }
                            else {
                                this.enemyDy[i] = 0;
                            }
                            if (this.playerX > this.enemyX[i]) {
                                this.enemyDx[i] = 1;
                            }
                            else if (this.playerX < this.enemyX[i]) {
                                this.enemyDx[i] = -1;
                            }
                            else {
                                this.enemyDx[i] = 0;
                            }
                            this.advanceFrame(i);
                        }
                        else {
                            this.enemyDx[i] = 0;
                            this.enemyDy[i] = 0;
                        }
                    }
                    else if (this.enemyType[i] == 6) {
                        // Type 6 rests for frames 0 to 10 of a 30-frame cycle, then moves 2 units
                        // per frame, stopping on each axis when within 5 units across or 6 down.
                        if (this.enemyCounter[i] > 10) {
                            if (this.playerX > this.enemyX[i]) {
                                this.enemyDx[i] = 2;
                            }
                            else if (this.playerX < this.enemyX[i]) {
                                this.enemyDx[i] = -2;
                            }
                            if (this.playerY > this.enemyY[i]) {
                                this.enemyDy[i] = 2;
                            }
                            else if (this.playerY < this.enemyY[i]) {
                                this.enemyDy[i] = -2;
                            }
                        }
                        else {
                            this.enemyDx[i] = 0;
                            this.enemyDy[i] = 0;
                        }
                        if (this.playerX > this.enemyX[i] - 5 && this.playerX < this.enemyX[i] + 5) {
                            this.enemyDx[i] = 0;
                        }
                        if (this.playerY > this.enemyY[i] - 6 && this.playerY < this.enemyY[i] + 6) {
                            this.enemyDy[i] = 0;
                        }
                        ++this.enemyCounter[i];
                        if (this.enemyCounter[i] == 30) {
                            this.enemyCounter[i] = 0;
                        }
                        if (this.enemyCounter[i] > 10) {
                            this.advanceFrame(i);
                        }
                    }
                }
                // The delay counts down to 0, which activates the enemy and parks the counter at
                // -1.
                if (this.enemyDelay[i] > 0) {
                    --this.enemyDelay[i];
                }
                else if (this.enemyDelay[i] == 0) {
                    this.enemyActive[i] = true;
                    --this.enemyDelay[i];
                }
                // Contact while the pistol is off drains 1 shield per enemy per frame; the hurt
                // sound repeats at most every 20 frames.
                if (!this.pistolActive && this.enemyActive[i] && this.hitsPlayer(this.enemyX[i], this.enemyY[i] - 12, 10, 12) && this.shield > 0) {
                    if (this.hurtSoundDelay == 0) {
                        this.playEffect(3);
                        this.hurtSoundDelay = 20;
                    }
                    --this.shield;
                    if (this.shield % 8 == 0) {
                        this.shieldBarState = 0;
                    }
                    touched = true;
                }
            }
            // Example: after contact ends, the shield goes from 170 to 171 four frames later.
            if (!touched && this.shield < 180) {
                --regenDelay;
                if (regenDelay == 0) {
                    ++this.shield;
                    if (this.shield % 8 == 0) {
                        this.shieldBarState = 0;
                    }
                    regenDelay = 4;
                }
            }
            // Walking over the item picks it up and selects it. Items 6 to 8 record the room's
            // slot bit so the same item is not placed again, and item 5 grants protection.
            if (this.roomItem > 0 && this.roomItem < 9 && (this.roomColor > 0 || this.hasProtection) && this.hitsPlayer(this.itemX, this.itemY, 10, 10)) {
                if (this.roomItem < 9) {
                    this.playEffect(2);
                    this.itemsOwned[this.roomItem] = true;
                    this.selectedItem = this.roomItem;
                }
                if (this.roomItem == 5) {
                    this.hasProtection = true;
                }
                else if (this.roomItem == 6) {
                    this.firstAidMask |= 1 << this.itemSlot;
                    ++this.firstAidCount;
                }
                else if (this.roomItem == 7) {
                    this.pistolMask |= 1 << this.itemSlot;
                    ++this.pistolCount;
                }
                else if (this.roomItem == 8) {
                    this.atomicShieldMask |= 1 << this.itemSlot;
                    ++this.atomicShieldCount;
                }
                this.showMessage(this.midlet.texts.getHudText(2) + this.midlet.texts.itemNames[this.roomItem - 1]);
                this.roomItem = 0;
                this.hudDirty = true;
            }
            // 250 frames make one game minute; a message announces every fifth minute and the last
            // one.
            if (this.gameState != 5) {
                ++this.minuteTicks;
                if (this.minuteTicks == 250) {
                    --this.minutesLeft;
                    if (this.minutesLeft % 5 == 0 || this.minutesLeft == 1) {
                        this.showMessage(String.valueOf(this.minutesLeft) + this.midlet.texts.getGameOverText(4));
                    }
                    this.minuteTicks = 0;
                }
                if (this.hurtSoundDelay > 0) {
                    --this.hurtSoundDelay;
                }
                this.renderFrame();
            }
            this.repaint();
            this.serviceRepaints();
            // Play ends when shield, health or time runs out, and the panel names the first cause
            // in that order. It waits for fire and returns to the title; menuActive stays set, so
            // the next pass opens the title menu.
            if (this.shield <= 0 || this.health <= 0 || this.minutesLeft <= 0) {
                this.showMenuCommands();
                this.vibrate();
                int reason;
                if (this.shield <= 0) {
                    reason = 1;
                }
                else if (this.health <= 0) {
                    reason = 2;
                }
                else {
                    reason = 3;
                }
                this.setMenuLayout(14, 4);
                this.rightButton = 1;
                this.itemCount = 8;
                this.menuTitle = this.midlet.texts.getGameOverText(-1);
                this.drawPanel(false);
                this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
                this.drawCenteredText(this.midlet.texts.getGameOverText(0), this.panelY + 22);
                this.drawCenteredText(this.midlet.texts.getGameOverText(reason), this.panelY + 41);
                this.drawCenteredText(this.midlet.texts.getGameOverText(6), this.panelY + 52);
                this.repaint();
                this.serviceRepaints();
                this.waiting = true;
                this.menuActive = true;
                this.keyFire = 0;
                while (this.waiting) {
                    if (this.keyFire > 0) {
                        this.waiting = false;
                    }
                }
                this.resetInput();
                this.exitToMenu();
            }
            // The room's 15 tiles are saved, the player walks right to x 66 during the first 28
            // steps, and from step 38 a tile changes every 6 steps with a sound. Fire cuts the
            // sequence short; only a full run of 84 steps leads on to the mission text. The room
            // is then restored and the game left.
            if (this.gameWon) {
                this.showMenuCommands();
                int computerColumn = 42;
                byte[] savedRow = new byte[15];
                for (int i = 0; i < 15; ++i) {
                    savedRow[i] = this.mapData[this.roomOffset + i];
                }
                int step = 0;
                this.mapData[this.roomOffset + 2] = 5;
                this.keyFire = 0;
                this.waiting = true;
                this.menuActive = true;
                int computerFrame = 1;
                while (this.waiting) {
                    this.drawTopRow();
                    this.drawBackWalls();
                    this.drawMainComputer(computerColumn, 22, computerFrame);
                    this.drawPlayer();
                    this.drawFrontWalls();
                    this.drawBottomRow();
                    if (step > 36) {
                        if (step == 38) {
                            this.mapData[this.roomOffset + 1] = 19;
                        }
                        else if (step == 44) {
                            this.mapData[this.roomOffset + 3] = 19;
                        }
                        else if (step == 50) {
                            this.mapData[this.roomOffset] = 5;
                        }
                        else if (step == 56) {
                            this.mapData[this.roomOffset + 4] = 5;
                        }
                        else if (step == 62) {
                            this.mapData[this.roomOffset + 10] = 19;
                            this.mapData[this.roomOffset + 5] = -1;
                        }
                        else if (step == 68) {
                            this.mapData[this.roomOffset + 11] = 5;
                        }
                        else if (step == 74) {
                            this.mapData[this.roomOffset + 13] = 5;
                        }
                        else if (step == 80) {
                            this.mapData[this.roomOffset + 9] = -1;
                            this.mapData[this.roomOffset + 14] = 19;
                        }
                        if ((step - 38) % 6 == 0) {
                            this.playEffect(6);
                        }
                    }
                    if (step < 28) {
                        if (this.playerX < 66) {
                            this.direction = 4;
                            ++this.playerX;
                            this.walkFrame = (byte)((this.walkFrame + 1) % 4);
                        }
                        else {
                            this.direction = 12;
                        }
                    }
                    if (step < 84) {
                        ++step;
                    }
                    else {
                        this.waiting = false;
                    }
                    this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
                    if (this.hudDirty) {
                        this.drawHud();
                    }
                    this.repaint();
                    this.serviceRepaints();
                    this.waitFrame();
                    if (this.keyFire > 0) {
                        this.waiting = false;
                    }
                }
                this.bufferGraphics.setColor(11184810);
                this.bufferGraphics.fillRect(0, 57, 176, 40);
                if (step == 84) {
                    this.keyFire = 0;
                    this.waiting = true;
                    this.drawText(this.midlet.texts.getMissionText(1), 76, 0, false);
                    int line = 3;
                    String text = this.midlet.texts.getMissionText(line);
                    int textX = this.viewWidth + 5;
                    int textWidth = this.font.stringWidth(text);
                    // scroll the closing lines across the screen
                    while (this.waiting) {
                        if (line < 6) {
                            this.bufferGraphics.setColor(11184810);
                            this.bufferGraphics.fillRect(0, 77, 176, 25);
                            this.bufferGraphics.setColor(0);
                            this.bufferGraphics.drawString(text, textX + 1, 84, Graphics.TOP | Graphics.LEFT);
                            --textX;
                            if (textX + textWidth < 0) {
                                if (++line == 6) {
                                    this.drawText(this.midlet.texts.getMissionText(2), 99, 0, false);
                                }
                                else {
                                    text = this.midlet.texts.getMissionText(line);
                                    textX = this.viewWidth + 5;
                                    textWidth = this.font.stringWidth(text);
                                }
                            }
                            this.repaint();
                            this.serviceRepaints();
                            this.waitFrame();
                        }
                        if (this.keyFire > 0) {
                            this.waiting = false;
                        }
                    }
                }
                // Restores the saved room tiles so the map is as it was before the sequence.
                this.resetInput();
                this.waitingForKey = false;
                this.hudDirty = true;
                for (int i = 0; i < 15; ++i) {
                    this.mapData[this.roomOffset + i] = savedRow[i];
                }
                this.exitToMenu();
                this.gameWon = false;
            }
            this.waitFrame();
        }
    }

    /**
     * Draws one frame in depth order: top row and room color, computers, back walls, item, floor
     * card, pistol beam, player and active enemies, then front walls and bottom row over them. The
     * status bar is redrawn only when hudDirty is set, the timer bars every frame, the shield bar
     * on request, and the message strip while messageTimer lasts.
     */
    private void renderFrame() {
        this.drawTopRow();
        if (this.computerIndex != 10) {
            this.drawComputer();
        }
        // Offset 945 is room 63, at 7,7, which holds the main computer.
        if (this.roomOffset == 945) {
            this.drawMainComputer(42, 22, 0);
        }
        this.drawBackWalls();
        if (this.roomItem > 0) {
            this.drawRoomItem();
        }
        if (this.cardIndex < 8) {
            // Example: cardX 47 is drawn at 47*36/20 = 84 pixels.
            this.drawX = this.cardX * this.tileWidth / 20;
            this.bufferGraphics.setClip(this.drawX, 16, 11, 18);
            this.bufferGraphics.drawImage(this.cardsImage, this.drawX - this.cardIndex * 11, 16, Graphics.TOP | Graphics.LEFT);
        }
        if (this.pistolActive && this.beamTarget > -1) {
            this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
            this.bufferGraphics.setColor(13417386);
            // The beam joins the scaled centers of the player and the target and is drawn three
            // lines thick.
            int x1 = (this.playerX + 5) * this.tileWidth / 20;
            int y1 = (this.playerY - 7) * this.tileHeight / 20 - 2;
            int x2 = (this.enemyX[this.beamTarget] + 5) * this.tileWidth / 20;
            int y2 = (this.enemyY[this.beamTarget] - 6) * this.tileHeight / 20;
            this.bufferGraphics.drawLine(x1, y1, x2, y2);
            this.bufferGraphics.drawLine(x1, y1 + 1, x2, y2 + 1);
            this.bufferGraphics.drawLine(x1 + 1, y1 + 1, x2 + 1, y2 + 1);
        }
        this.drawPlayer();
        for (int i = 0; i < 3; ++i) {
            if (this.enemyActive[i]) {
                this.drawEnemy(i);
            }
        }
        this.drawFrontWalls();
        this.drawBottomRow();
        if (this.hudDirty) {
            this.drawHud();
        }
        this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
        this.drawTimersBar();
        if (this.shieldBarState == 0) {
            this.drawShieldBar();
            this.shieldBarState = 1;
        }
        if (this.messageTimer > 0) {
            this.bufferGraphics.drawImage(this.messageImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            --this.messageTimer;
        }
    }

    /**
     * Clearing timerThread ends the pacing loop in run, and gameState 9 ends runLevel and
     * mainLoop.
     */
    public void stopThreads() {
        this.mainThread = null;
        this.timerThread = null;
        this.gameState = 9;
    }

    /**
     * Returns 1 after saving, 2 while the win sequence or a waiting screen is up, and 3 when no
     * saves remain; only result 1 spends a save.
     */
    public int trySave() {
        int result = 0;
        if (this.savesLeft > 0) {
            if (!this.gameWon && !this.waiting) {
                --this.savesLeft;
                this.saveProgress();
                result = 1;
            }
            else if (this.gameWon || this.waiting) {
                result = 2;
            }
        }
        else {
            result = 3;
        }
        return result;
    }

    /**
     * Called after the settings load and when the speed page closes; the default speed 11 gives 91
     * ms per frame.
     */
    public void updateFrameDelay() {
        // Speed 0 to 20 gives a frame delay of 201 down to 1 millisecond.
        this.frameDelay = (20 - this.speed) * 10 + 1;
    }

    /**
     * Clears every key flag so a press meant for one screen is not acted on by the next; digitKey
     * goes back to -1.
     */
    public void resetInput() {
        this.digitKey = -1;
        this.keyLeft = 0;
        this.keyRight = 0;
        this.keyUp = 0;
        this.keyDown = 0;
        this.keyFire = 0;
        this.keyCycle = 0;
    }

    /**
     * Runs on the event thread and only sets flags. Directions come from game actions or keys 2,
     * 4, 6 and 8. Outside waitingForKey, fire or 5 sets keyFire, 0 asks for the next item, and 1,
     * 3, 7 and 9 select and use the scanner, first aid, pistol or shield when owned. Soft keys act
     * as select or back in menus, and as fire or the menu during play.
     */
    protected void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        if (gameAction == LEFT || keyCode == KEY_NUM4) {
            this.keyLeft = 1;
        }
        if (gameAction == RIGHT || keyCode == KEY_NUM6) {
            this.keyRight = 1;
        }
        if (gameAction == UP || keyCode == KEY_NUM2) {
            this.keyUp = 1;
        }
        if (gameAction == DOWN || keyCode == KEY_NUM8) {
            this.keyDown = 1;
        }
        if (this.waitingForKey) {
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                this.digitKey = keyCode;
            }
        }
        else {
            if (gameAction == FIRE || keyCode == KEY_NUM5) {
                this.keyFire = 1;
            }
            if (keyCode == KEY_NUM0) {
                this.keyCycle = 1;
            }
            else if (keyCode == KEY_NUM1 && this.itemsOwned[3]) {
                this.selectedItem = 3;
                this.hudDirty = true;
                this.keyFire = 1;
            }
            else if (keyCode == KEY_NUM3 && this.itemsOwned[6]) {
                this.selectedItem = 6;
                this.hudDirty = true;
                this.keyFire = 1;
            }
            else if (keyCode == KEY_NUM7 && this.itemsOwned[7]) {
                this.selectedItem = 7;
                this.hudDirty = true;
                this.keyFire = 1;
            }
            else if (keyCode == KEY_NUM9 && this.itemsOwned[8]) {
                this.selectedItem = 8;
                this.hudDirty = true;
                this.keyFire = 1;
            }
        }
        if (this.menuActive) {
            if (gameAction != FIRE && keyCode != KEY_NUM5) {
                if (keyCode == this.softKeyA) {
                    this.keyLeft = 0;
                    this.keyRight = 0;
                    this.keyFire = 5;
                }
                else if (keyCode == this.softKeyB) {
                    this.keyRight = 0;
                    this.keyFire = 6;
                }
            }
            else {
                this.keyFire = 1;
            }
        }
        else if (keyCode == this.softKeyA) {
            this.keyLeft = 0;
            this.keyRight = 0;
            this.keyFire = 1;
        }
        else if (keyCode == this.softKeyB && this.initialized) {
            // softKeyB opens the in-game menu through menuActive, which runLevel sees on its next
            // pass.
            this.keyRight = 0;
            this.inTitle = true;
            this.gameStarted = true;
            this.menuActive = true;
        }
    }

    /**
     * Releases mark directions 3, so runLevel applies a pending tap once before clearing it; fire,
     * item keys and soft keys clear their flags at once.
     */
    protected void keyReleased(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        if (gameAction == LEFT || keyCode == KEY_NUM4) {
            this.keyLeft = 3;
        }
        if (gameAction == RIGHT || keyCode == KEY_NUM6) {
            this.keyRight = 3;
        }
        if (gameAction == UP || keyCode == KEY_NUM2) {
            this.keyUp = 3;
        }
        if (gameAction == DOWN || keyCode == KEY_NUM8) {
            this.keyDown = 3;
        }
        if (gameAction == FIRE || keyCode == KEY_NUM5 || keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM7 || keyCode == KEY_NUM9) {
            this.keyFire = 0;
        }
        if (keyCode == KEY_NUM0) {
            this.keyCycle = 0;
        }
        if (keyCode == this.softKeyA) {
            this.keyLeft = 0;
            this.keyRight = 0;
            this.keyFire = 0;
        }
        if (keyCode == this.softKeyB) {
            this.keyRight = 0;
            this.keyFire = 0;
        }
    }

    /**
     * Both threads start here. The main thread loads resources and runs the title menu, then
     * starts the timer thread and runs mainLoop. The timer thread's call to loadResources returns
     * at once; it then notifies and waits frameDelay ms until timerThread no longer names it.
     */
    public void run() {
        this.loadResources();
        if (this.timerThread != null) {
            // the second thread only paces the game loop
            Thread currentThread = Thread.currentThread();
            while (currentThread == this.timerThread) {
                try {
                    synchronized (this) {
                        this.notify();
                        this.wait(this.frameDelay);
                    }
                }
                catch (InterruptedException ex) {}
            }
            return;
        }
        this.timerThread = new Thread(this);
        this.timerThread.start();
        this.mainLoop();
    }

    /**
     * Cycles the enemy's animation row through 0 to 3.
     */
    public void advanceFrame(int index) {
        ++this.enemyFrame[index];
        if (this.enemyFrame[index] == 4) {
            this.enemyFrame[index] = 0;
        }
    }

    /**
     * Renders text into the message strip with the bitmap font, centered for 8-pixel cells, and
     * keeps it up for 50 frames. fillRect clears to color 0, which messageGraphics has held since
     * the constructor. Characters other than 'A' to '^' and digits leave gaps.
     */
    private void showMessage(String text) {
        this.messageTimer = 50;
        this.messageGraphics.fillRect(0, 0, 176, 9);
        this.drawX = (176 - text.length() * 8) / 2;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) > '@') {
                this.messageGraphics.drawImage(this.charImages[text.charAt(i) - 'A'], this.drawX + i * 8, 1, Graphics.TOP | Graphics.LEFT);
            }
            else if (text.charAt(i) > '/' && text.charAt(i) < ':') {
                this.messageGraphics.drawImage(this.digitImages[text.charAt(i) - '0'], this.drawX + i * 8, 1, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Scales the enemy position to pixels, with the figure's top 12 units above enemyY. The sheet
     * column is the type, 18 pixels, and the row the frame, 32 pixels. Below y 60 the clip shrinks
     * to cut off the part past the band: at y 64 only (60-64+12)*52/20 = 20 pixels show.
     */
    public void drawEnemy(int index) {
        this.drawX = this.enemyX[index] * this.tileWidth / 20;
        this.drawY = (this.enemyY[index] - 12) * this.tileHeight / 20;
        this.bufferGraphics.setClip(this.drawX, this.drawY, 18, this.enemyY[index] > 60 ? (60 - this.enemyY[index] + 12) * this.tileHeight / 20 : 32);
        this.bufferGraphics.drawImage(this.aliensImage, this.drawX - this.enemyType[index] * 18, this.drawY - this.enemyFrame[index] * 32, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Sprites 0 to 23 come from the elements grid, and 24 and up from the main computer sheet at
     * (sprite-24)*36. Example: sprite 20 is the cell at 72,156.
     */
    public void drawSprite(int sprite, int x, int y, boolean fill) {
        this.bufferGraphics.setClip(x, y, 36, 52);
        if (fill) {
            this.bufferGraphics.fillRect(x, y, 36, 52);
        }
        if (sprite < 24) {
            this.bufferGraphics.drawImage(this.elementsImage, x - SPRITE_X[sprite], y - SPRITE_Y[sprite], Graphics.TOP | Graphics.LEFT);
        }
        else {
            this.bufferGraphics.drawImage(this.mainComputerImage, x - (sprite - 24) * 36, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the computer sprite at column computerState*22, for states 0 to 3, with a line moving
     * over its screen each frame.
     */
    public void drawComputer() {
        this.drawX = this.computerX * this.tileWidth / 20;
        this.bufferGraphics.setClip(this.drawX, 6, 22, 52);
        this.bufferGraphics.drawImage(this.computersImage, this.drawX - this.computerState * 22, 6, Graphics.TOP | Graphics.LEFT);
        this.scanLineY += 2;
        if (this.scanLineY == 10) {
            this.scanLineY = 0;
        }
        this.bufferGraphics.setColor(10502176);
        this.bufferGraphics.drawRect(this.drawX + 3, this.scanLineY + 12, 14, 1);
    }

    public void drawRoomItem() {
        this.bufferGraphics.setClip(this.itemX * this.tileWidth / 20, this.itemY * this.tileHeight / 20, 18, 26);
        this.bufferGraphics.drawImage(this.itemsImage, this.itemX * this.tileWidth / 20 - this.roomItem * 18, this.itemY * this.tileHeight / 20, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Uses the same clipping rule as drawEnemy, with a figure 14 units high and 36-pixel sheet
     * rows; any active shot is drawn with the player.
     */
    public void drawPlayer() {
        this.drawX = this.playerX * this.tileWidth / 20;
        this.drawY = (this.playerY - 14) * this.tileHeight / 20;
        this.bufferGraphics.setClip(this.drawX, this.drawY, 18, this.playerY > 60 ? (60 - this.playerY + 14) * this.tileHeight / 20 : 36);
        this.bufferGraphics.drawImage(this.heroImage, this.drawX - this.walkFrame * 18, this.drawY - this.direction / 4 * 36, Graphics.TOP | Graphics.LEFT);
        if (this.shooting > 0) {
            this.drawShot();
        }
    }

    /**
     * Main computer frames start at x 72 of its sheet, 30 pixels each. y is the figure's foot, so
     * the clip starts one cell height above it.
     */
    public void drawMainComputer(int x, int y, int frame) {
        this.bufferGraphics.setClip(x * this.tileWidth / 20, y * this.tileHeight / 20 - this.tileHeight, 30, 52);
        this.bufferGraphics.drawImage(this.mainComputerImage, x * this.tileWidth / 20 - 72 - frame * 30, y * this.tileHeight / 20 - this.tileHeight, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Advances the shot each frame it is drawn. A miss ends when shotTimer reaches a multiple of
     * 4, after three frames. A hit counts from 10 to 14 while drawing a line to the computer, then
     * clears; the line's color depends on which item fired.
     */
    public void drawShot() {
        this.drawX = this.shotX * this.tileWidth / 20;
        this.drawY = (this.playerY - 8) * this.tileHeight / 20;
        this.bufferGraphics.setClip(this.drawX, this.drawY, 7, 4);
        this.bufferGraphics.drawImage(this.itemsImage, this.drawX, this.drawY - this.shotFrame * 4, Graphics.TOP | Graphics.LEFT);
        if (this.shotTimer < 8) {
            this.shotTimer = (byte)((this.shotTimer + 1) % 8);
            if (this.shotTimer % 4 == 0) {
                this.shooting = 0;
            }
        }
        else {
            ++this.shotTimer;
            if (this.shotTimer == 14) {
                this.shotTimer = 0;
                this.shooting = 0;
            }
            this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
            if (this.shotFrame < 2) {
                this.bufferGraphics.setColor(255);
            }
            else {
                this.bufferGraphics.setColor(16711680);
            }
            this.bufferGraphics.drawLine(this.drawX + 4, this.drawY, (this.computerX + 6) * this.tileWidth / 20 + 4, 12 * this.tileHeight / 20 - 4);
        }
    }

    /**
     * Redraws the status bar at y 156 with both gauges, the held card and the selected item, then
     * clears hudDirty.
     */
    public void drawHud() {
        this.bufferGraphics.setClip(0, 156, 176, 36);
        this.bufferGraphics.drawImage(this.statusBarImage, 0, 156, Graphics.TOP | Graphics.LEFT);
        this.drawHealthBar();
        this.drawShieldBar();
        if (this.heldCard != -1) {
            this.bufferGraphics.setClip(93, 166, 11, 18);
            this.bufferGraphics.drawImage(this.cardsImage, 93 - this.heldCard * 11, 166, Graphics.TOP | Graphics.LEFT);
        }
        if (this.selectedItem > 0) {
            this.bufferGraphics.setClip(68, 162, 18, 26);
            this.bufferGraphics.drawImage(this.itemsImage, 68 - this.selectedItem * 18, 162, Graphics.TOP | Graphics.LEFT);
        }
        this.hudDirty = false;
    }

    /**
     * Bar width is health*34/80 and color BAR_COLORS[health/27], so the index is 0 below 27, 1
     * below 54 and 2 up to 80. Health 40 gives 17 pixels in color 1.
     */
    public void drawHealthBar() {
        this.bufferGraphics.setColor(12303359);
        this.bufferGraphics.fillRect(4, 168, 34, 4);
        this.bufferGraphics.setColor(BAR_COLORS[this.health / 27]);
        this.bufferGraphics.fillRect(4, 168, this.health * 34 / 80, 4);
    }

    /**
     * Works the same for the shield out of 180, with color steps at 62 and 124.
     */
    public void drawShieldBar() {
        this.bufferGraphics.setColor(12303359);
        this.bufferGraphics.fillRect(138, 168, 34, 4);
        this.bufferGraphics.setColor(BAR_COLORS[this.shield / 62]);
        this.bufferGraphics.fillRect(138, 168, this.shield * 34 / 180, 4);
    }

    /**
     * Shows the remaining pistol and atomic shield time out of 400, only while charges remain.
     */
    public void drawTimersBar() {
        this.bufferGraphics.setColor(12303359);
        this.bufferGraphics.fillRect(4, 176, 34, 4);
        this.bufferGraphics.fillRect(138, 176, 34, 4);
        this.bufferGraphics.setColor(4210943);
        if (this.pistolCount > 0) {
            this.bufferGraphics.fillRect(4, 176, this.pistolTimer * 34 / 400, 4);
        }
        if (this.atomicShieldCount > 0) {
            this.bufferGraphics.fillRect(138, 176, this.atomicShieldTimer * 34 / 400, 4);
        }
    }

    // closes again all doors that were opened during the current game
    public void closeOpenedDoors() {
        // Walks all 64 rooms, using roomOffset as the room number. Every open door whose bit is
        // set in that room's saveData mask goes back to locked tile 4 with lock bit 0x20 set. It
        // must run while saveData still holds the masks of the game being left, and reloadBoard
        // must follow to restore roomOffset.
        this.roomOffset = 0;
        while (this.roomOffset < 64) {
            int door = 0;
            for (int row = 0; row < 3; row += 2) {
                for (int column = 0; column < 5; ++column) {
                    byte tile = this.mapData[this.roomOffset * 15 + row * 5 + column];
                    if (tile != 6 && tile != 20) {
                        if (tile == 4) {
                            ++door;
                        }
                    }
                    else {
                        if ((this.saveData[this.roomOffset] >> door & 1) == 1) {
                            if (row == 0) {
                                this.mapData[this.roomOffset * 15 + column] = 4;
                            }
                            else {
                                this.mapData[this.roomOffset * 15 + 10 + column] = 4;
                            }
                            this.tileData[this.roomOffset * 8 + door * 2] |= 0x20;
                        }
                        ++door;
                    }
                }
            }
            ++this.roomOffset;
        }
    }

    /**
     * Draws a loading caption in a framed black box: over the logo at y 94, or over a freshly
     * rendered game frame at y 78. During the win sequence the game frame is not redrawn.
     */
    private void drawLoadingBox(int textId, boolean onLogo) {
        int y = 78;
        this.bufferGraphics.setClip(0, 0, this.viewWidth, this.viewHeight);
        if (onLogo) {
            this.bufferGraphics.drawImage(this.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            y = 94;
        }
        else if (!this.gameWon) {
            this.renderFrame();
        }
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(16, y, 144, 21);
        this.bufferGraphics.setColor(13417386);
        this.bufferGraphics.drawRect(17, y + 1, 141, 18);
        this.drawCenteredText(this.midlet.texts.getLoadingText(textId), y + 7);
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Slots 1 and 3 continue from save slot one or two, and slots 2 and 4 start new games in them.
     * It swaps the logo for the game images and starts a new game instead when the chosen slot
     * lacks its end marker. It then builds the first room and switches to the play commands.
     */
    public void startLevel(int slot) {
        boolean startNew;
        if (slot == 1) {
            startNew = false;
            this.saveOffset = 0;
        }
        else if (slot == 2) {
            startNew = true;
            this.saveOffset = 0;
        }
        else if (slot == 3) {
            startNew = false;
            this.saveOffset = this.saveData.length;
        }
        else {
            startNew = true;
            this.saveOffset = this.saveData.length;
        }
        this.drawLoadingBox(2, true);
        try {
            this.logoImage = null;
            System.gc();
            if (this.elementsImage == null) {
                this.elementsImage = Image.createImage("/pics/elements.png");
            }
            if (this.aliensImage == null) {
                this.aliensImage = Image.createImage("/pics/aliens.png");
            }
            if (this.statusBarImage == null) {
                this.statusBarImage = Image.createImage("/pics/statbar.png");
            }
        }
        catch (Exception e) {}
        // 29 marks the end of a valid save
        if (this.saveOffset == 0 && this.saveBuffer[this.saveData.length - 1] != 29) {
            startNew = true;
        }
        // Slot two's marker is the last byte of the buffer, index 231.
        if (this.saveOffset == this.saveData.length && this.saveBuffer[this.saveBuffer.length - 1] != 29) {
            startNew = true;
        }
        if (!startNew) {
            this.restoreGame();
        }
        else {
            this.resetGame();
        }
        this.reloadBoard();
        this.inGame = true;
        this.resetInput();
        this.showGameCommands();
    }

    /**
     * Restores new-game values: no items, health 80 and shield 180, 250 minutes and ten saves,
     * with the player at 40,40 in room 0,0. Doors opened in the previous game are relocked before
     * saveData is zeroed, and cards return to their map positions.
     */
    public void resetGame() {
        for (int i = 0; i < 9; ++i) {
            this.itemsOwned[i] = false;
        }
        this.codesFound = 0;
        this.regeneratorMask = 0;
        this.atomicShieldMask = 0;
        this.pistolMask = 0;
        this.firstAidMask = 0;
        this.atomicShieldCount = 0;
        this.atomicShieldTimer = 400;
        this.pistolCount = 0;
        this.pistolTimer = 400;
        this.firstAidCount = 0;
        this.hasProtection = false;
        this.health = 80;
        this.shieldBarState = 0;
        this.shield = 180;
        this.minutesLeft = 250;
        this.minuteTicks = 0;
        this.messageTimer = 0;
        this.showMessage(String.valueOf(this.minutesLeft) + this.midlet.texts.getGameOverText(4));
        this.gameWon = false;
        this.heldCard = -1;
        this.selectedItem = 0;
        this.roomX = 0;
        this.roomY = 0;
        this.playerX = 40;
        this.playerY = 40;
        this.savesLeft = 10;
        this.closeOpenedDoors();
        for (int i = 0; i < this.slotData.length; ++i) {
            this.slotData[i] = this.initialSlotData[i];
        }
        this.atomicShieldActive = false;
        this.pistolActive = false;
        this.roomOffset = 0;
        this.lastRoomOffset = -1;
        for (int i = 0; i < this.saveData.length; ++i) {
            this.saveData[i] = 0;
        }
        this.waiting = false;
        this.hudDirty = true;
    }

    /**
     * Relocks the doors of the game being left, copies the chosen slot into saveData and reads the
     * fields in the order saveProgress wrote them. It then reopens every locked door whose bit is
     * set in its room's mask, counting doors as tileData does.
     */
    private void restoreGame() {
        this.closeOpenedDoors();
        for (int i = 0; i < this.saveData.length; ++i) {
            this.saveData[i] = this.saveBuffer[i + this.saveOffset];
        }
        this.savePos = 64;
        for (int i = 0; i < 9; ++i) {
            if (this.saveData[this.savePos] == 0) {
                this.itemsOwned[i] = false;
            }
            else {
                this.itemsOwned[i] = true;
            }
            if (this.itemsOwned[5]) {
                this.hasProtection = true;
            }
            else {
                this.hasProtection = false;
            }
            ++this.savePos;
        }
        for (int i = 0; i < this.slotData.length; ++i) {
            this.slotData[i] = this.readByte();
        }
        this.codesFound = this.readByte();
        this.regeneratorMask = this.readByte();
        this.atomicShieldMask = this.readByte();
        this.pistolMask = this.readByte();
        this.firstAidMask = this.readByte();
        this.atomicShieldCount = this.readByte();
        this.atomicShieldTimer = this.readShort();
        this.pistolCount = this.readByte();
        this.pistolTimer = this.readShort();
        this.firstAidCount = this.readByte();
        this.shield = this.readShort();
        this.health = this.readByte();
        this.minutesLeft = this.readShort();
        this.minuteTicks = this.readShort();
        this.heldCard = this.readByte();
        this.selectedItem = this.readByte();
        this.roomX = this.readByte();
        this.roomY = this.readByte();
        this.playerX = this.readByte();
        this.playerY = this.readByte();
        // Bytes 110 to 113 are skipped; in the buffer they hold the settings.
        this.savePos += 4;
        this.savesLeft = this.readByte();
        this.roomOffset = 0;
        while (this.roomOffset < 64) {
            int door = 0;
            for (int row = 0; row < 3; row += 2) {
                for (int column = 0; column < 5; ++column) {
                    byte tile = this.mapData[this.roomOffset * 15 + row * 5 + column];
                    if (tile == 4) {
                        if ((this.saveData[this.roomOffset] >> door & 1) == 1) {
                            if (row == 0) {
                                this.mapData[this.roomOffset * 15 + column] = 20;
                            }
                            else {
                                this.mapData[this.roomOffset * 15 + 10 + column] = 6;
                            }
                            this.tileData[this.roomOffset * 8 + door * 2] |= 0;
                        }
                        ++door;
                    }
                    else if (tile == 20 || tile == 6) {
                        ++door;
                    }
                }
            }
            ++this.roomOffset;
        }
        this.shieldBarState = 0;
        this.atomicShieldActive = false;
        this.pistolActive = false;
        this.lastRoomOffset = -1;
        this.messageTimer = 0;
        // The minutes message is shown only when the save was made within the first 50 frames of a
        // minute.
        if (this.minuteTicks <= 50) {
            this.showMessage(String.valueOf(this.minutesLeft) + this.midlet.texts.getGameOverText(4));
        }
        this.gameWon = false;
        this.waiting = false;
    }

    /**
     * Writes items, cards, counters, timers, position and savesLeft from byte 64 on, and ends with
     * marker 29 at byte 115. It then copies saveData into the chosen slot, stores the settings at
     * buffer bytes 110 to 113 and rewrites the whole record. The door masks in bytes 0 to 63 are
     * kept current during play.
     */
    private void saveProgress() {
        this.savePos = 64;
        for (int i = 0; i < 9; ++i) {
            if (!this.itemsOwned[i]) {
                this.saveData[this.savePos] = 0;
            }
            else {
                this.saveData[this.savePos] = 1;
            }
            ++this.savePos;
        }
        for (int i = 0; i < this.slotData.length; ++i) {
            this.writeByte(this.slotData[i]);
        }
        this.writeByte(this.codesFound);
        this.writeByte(this.regeneratorMask);
        this.writeByte(this.atomicShieldMask);
        this.writeByte(this.pistolMask);
        this.writeByte(this.firstAidMask);
        this.writeByte(this.atomicShieldCount);
        this.writeShort(this.atomicShieldTimer);
        this.writeByte(this.pistolCount);
        this.writeShort(this.pistolTimer);
        this.writeByte(this.firstAidCount);
        this.writeShort(this.shield);
        this.writeByte(this.health);
        this.writeShort(this.minutesLeft);
        this.writeShort(this.minuteTicks);
        this.writeByte(this.heldCard);
        this.writeByte(this.selectedItem);
        this.writeByte(this.roomX);
        this.writeByte(this.roomY);
        this.writeByte(this.playerX);
        this.writeByte(this.playerY);
        this.savePos += 4;
        this.writeByte(this.savesLeft);
        this.writeByte((byte) 29);
        for (int i = 0; i < this.saveData.length; ++i) {
            this.saveBuffer[i + this.saveOffset] = this.saveData[i];
        }
        this.saveBuffer[110] = this.speed;
        this.saveBuffer[111] = this.soundOn;
        this.saveBuffer[112] = this.vibraOn;
        this.saveBuffer[113] = this.lightOn;
        this.writeRecord(this.saveBuffer, 0);
    }

    private void writeByte(byte value) {
        this.saveData[this.savePos] = value;
        ++this.savePos;
    }

    /**
     * Writes the low byte, then value/256. Example: 400 is stored as 144 and 1, and the 144 reads
     * back as byte -112; readShort rebuilds (-112&0xff)+1*256 = 400. Values from 0 to 32767
     * round-trip.
     */
    private void writeShort(int value) {
        this.writeByte((byte)(value & 0xff));
        this.writeByte((byte)(value / 256));
    }

    private byte readByte() {
        byte value = this.saveData[this.savePos];
        ++this.savePos;
        return value;
    }

    /**
     * Java evaluates the left readByte first, so the low byte is read first and taken unsigned,
     * while the high byte stays signed.
     */
    private int readShort() {
        return (this.readByte() & 0xff) + this.readByte() * 256;
    }

    /**
     * Deletes and recreates the store so it holds a single record with the whole buffer; record
     * store failures are ignored.
     */
    private void writeRecord(byte[] data, int offset) {
        try {
            RecordStore.deleteRecordStore("Minutes250");
        }
        catch (RecordStoreException e) {}
        try {
            this.recordStore = RecordStore.openRecordStore("Minutes250", true);
        }
        catch (RecordStoreException e) {}
        try {
            this.recordStore.addRecord(data, offset, data.length - offset);
            this.recordStore.closeRecordStore();
        }
        catch (RecordStoreException e) {}
    }

    /**
     * Opens or creates the store and copies the first enumerated record into data, up to
     * data.length bytes. Returns false when there is no record or a step fails.
     */
    private boolean readRecord(byte[] data) {
        boolean found = false;
        try {
            this.recordStore = RecordStore.openRecordStore("Minutes250", true);
        }
        catch (RecordStoreException e) {}
        try {
            RecordEnumeration enumeration = this.recordStore.enumerateRecords(null, null, true);
            if (enumeration.hasNextElement()) {
                int nextRecordId = enumeration.nextRecordId();
                new ByteArrayInputStream(this.recordStore.getRecord(nextRecordId)).read(data, 0, data.length);
                found = true;
            }
            this.recordStore.closeRecordStore();
        }
        catch (RecordStoreException e) {}
        catch (Exception e) {}
        return found;
    }

    /**
     * Plays only when sound is on; errors from the sound helper are ignored.
     */
    private void playEffect(int id) {
        if (this.soundOn == 1) {
            try {
                this.midlet.sounds.playSound(id);
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Vibrates only when vibration is on; errors are ignored.
     */
    private void vibrate() {
        try {
            if (this.vibraOn == 1) {
                this.midlet.sounds.vibrate();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Switches the backlight on or off through the midlet's helper to match lightOn.
     */
    private void applyLightSetting() {
        try {
            if (this.lightOn == 1) {
                this.midlet.sounds.backlightOn();
            }
            else {
                this.midlet.sounds.backlightOff();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * During play the title image fills the top and the game buffer is drawn 28 pixels lower;
     * otherwise the buffer alone fills the screen.
     */
    public void paint(Graphics graphics) {
        if (this.inGame) {
            graphics.drawImage(this.titleImage, this.offsetX, this.offsetY, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.screenImage, this.offsetX, this.offsetY + 28, Graphics.TOP | Graphics.LEFT);
        }
        else {
            graphics.drawImage(this.screenImage, this.offsetX, this.offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
