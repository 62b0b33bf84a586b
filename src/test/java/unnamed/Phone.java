package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM in MicroEmulator's Headless host and works its keys and
 * commands as a player does.
 */
final class Phone {
    /**
     * These are the key codes of the keypad digits 4, 6, 2, 8 and 5 ('4' is 52).
     */
    static final int LEFT = 52, RIGHT = 54, UP = 50, DOWN = 56, FIRE = 53;

    /**
     * These are shared by every test class in the JVM, so game state carries over from test to
     * test.
     */
    static iMidlet midlet;
    static GameView game;

    /** Starts the MIDlet and skips the logo with a key, so the main menu is up. */
    static synchronized void start() throws Exception {
        // Later calls reuse the running game, so the MIDlet is never started twice.
        if (midlet != null) {
            return;
        }
        // The game loads on its own thread, which must see the host's MIDlet context.
        Field contexts = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
        contexts.setAccessible(true);
        contexts.set(null, new InheritableThreadLocal<Object>());
        // The system class loader is used here, so iMidlet.instance is the instance the game
        // itself sets.
        Headless.main(new String[] {"--appclassloader", "system", "unnamed.iMidlet"});
        waitFor(() -> iMidlet.instance != null && iMidlet.instance.gameCanvas != null);
        midlet = iMidlet.instance;
        game = midlet.gameCanvas;
        // The key that skips the logo is pressed only after loading reaches step 13 and a short
        // pause.
        waitFor(() -> game.loadStep == 13);
        Thread.sleep(100);
        press(FIRE, () -> game.menuActive && game.menuId == 0);
    }

    static void waitFor(BooleanSupplier done) {
        // The wait is ten seconds in all. A condition still false after that fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("the game did not get there in time");
            }
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds a key until it has done what it should: a key pressed while a menu is still drawing
     * is lost, so it is pressed again after a while.
     */
    static void press(int key, BooleanSupplier done) {
        // The key stays down while act retries, and it is released once, after done holds.
        act(() -> game.keyPressed(key), done);
        game.keyReleased(key);
    }

    static void command(Command command, BooleanSupplier done) {
        act(() -> midlet.commandAction(command, game), done);
    }

    /**
     * Repeats the action every 2 seconds until done holds. The deadline is checked only after each
     * 2-second round, so a failure can come up to about 12 seconds in.
     */
    private static void act(Runnable action, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            action.run();
            long retry = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < retry) {
                if (done.getAsBoolean()) {
                    if (game.menuActive) {
                        // a menu clears the keys when it has drawn what the key did, and a menu
                        // just opened clears them once drawn
                        waitFor(Phone::settled);
                        sleep(50);
                    }
                    return;
                }
                sleep(5);
            }
            if (System.currentTimeMillis() > end) {
                // Rooms are 15 map entries apart, so roomOffset / 15 gives the room index.
                fail("the game did not answer: menu " + game.menuId + (game.menuActive ? " open" : "")
                        + ", selection " + game.selection + ", room " + game.roomOffset / 15 + " at " + game.playerX + "," + game.playerY);
            }
        }
    }

    private static boolean settled() {
        // A direction key at 1, or fire not at 0, means the game has not yet taken it.
        return game.keyLeft != 1 && game.keyRight != 1 && game.keyUp != 1 && game.keyDown != 1 && game.keyFire == 0;
    }

    /** Presses a key whose effect can't be seen, and waits until the game has taken it. */
    static void tap(int key) {
        // Unlike press, this makes no retry, so a key lost while a menu draws is not pressed
        // again.
        game.keyPressed(key);
        waitFor(Phone::settled);
        game.keyReleased(key);
    }

    /** Moves the main menu or a menu panel to an entry. */
    static void select(int entry) {
        while (game.selection != entry) {
            // Only moves forward with RIGHT, wrapping at itemCount, so any entry is reached from
            // any start.
            int next = (game.selection + 1) % game.itemCount;
            press(RIGHT, () -> game.selection == next);
        }
    }

    static void open(int entry, int menu) {
        select(entry);
        press(FIRE, () -> game.menuId == menu && game.menuActive);
    }

    static boolean playing() {
        return game.inGame && !game.menuActive && game.gameState == 2;
    }

    /** From the main menu: START GAME, then the slot entry (0 LOAD A, 1 NEW A, 2 LOAD B, 3 NEW B). */
    static void startGame(int entry) {
        open(0, 1);
        select(entry);
        press(FIRE, Phone::playing);
        // frameDelay is (20 - speed) * 10 + 1, so speed 20 gives 1. It takes effect only after
        // updateFrameDelay.
        game.speed = 20;
        game.updateFrameDelay();
    }

    /** Opens the in-game menu. */
    static void gameMenu() {
        // the play loop does not read menuId; opening the menu sets it to 10
        game.menuId = 0;
        command(midlet.menuCommand, () -> game.menuId == 10 && game.menuActive);
    }

    /** Opens the in-game menu, changes the game while it stands still there, and plays on. */
    static void change(Runnable change) {
        change(change, Phone::playing);
    }

    static void change(Runnable change, BooleanSupplier done) {
        gameMenu();
        change.run();
        command(midlet.backCommand, done);
    }

    static boolean onMainMenu() {
        return game.menuActive && game.menuId == 0 && !game.inGame;
    }

    /** Walks in from the room on its left into a room of the top row, then stands at (x, y). */
    static void enterRoom(int room, int x, int y) {
        change(() -> {
            // room must be at least 1, because the walk starts in room - 1.
            game.roomY = 0;
            game.roomX = (byte) (room - 1);
            game.playerX = 89;
            game.playerY = 40;
            game.direction = 4;
        });
        press(RIGHT, () -> game.roomX == room);
        change(() -> {
            game.playerX = (byte) x;
            game.playerY = (byte) y;
        });
    }

    /** In-game menu, QUIT GAME, back on the main menu. */
    static void quit() {
        gameMenu();
        open(1, 0);
        waitFor(Phone::onMainMenu);
    }

    /** The one record the game keeps in its RecordStore. */
    static byte[] savedRecord() throws Exception {
        // With false, the store must already exist, so call this only after a save.
        RecordStore store = RecordStore.openRecordStore("Minutes250", false);
        try {
            // This takes the first id the enumeration yields. With more than one record, which one
            // comes first is not fixed.
            return store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        } finally {
            store.closeRecordStore();
        }
    }

    /** In-game menu, SAVE GAME, back in the in-game menu. */
    static void save() {
        gameMenu();
        // Entry 0 opens menu 29, the save page. FIRE there returns to menu 10.
        open(0, 29);
        press(FIRE, () -> game.menuId == 10);
        command(midlet.backCommand, Phone::playing);
    }
}
