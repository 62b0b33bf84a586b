/*
 * Checks the save limit, the two save slots, and that a new game after quitting has its doors shut
 * again. Saves go through the in-game menu's SAVE GAME entry, menu 29; startGame entries pick the
 * slot: 0 LOAD A, 1 NEW A, 2 LOAD B, 3 NEW B.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveLoadTest {
    @BeforeClass
    public static void startTheGame() throws Exception {
        start();
    }

    @Test
    public void saveGameCountsDownTenSavesAndThenIsNotAvailable() throws Exception {
        Phone.startGame(1);
        save();
        assertEquals(9, game.savesLeft);
        byte[] record = savedRecord();
        assertEquals(29, record[115]);
        change(() -> {
            // With no saves left the save must write nothing: byte 100 of the record stays as the
            // first save left it, though minutesLeft changed.
            game.savesLeft = 0;
            game.minutesLeft = 100;
        });
        save();
        assertEquals(0, game.savesLeft);
        assertEquals(record[100], savedRecord()[100]);
        quit();
    }

    @Test
    public void loadGameRestoresTheGameSavedInItsSlotAndNewGameStartsOver() {
        Phone.startGame(2);
        assertNewGame();
        quit();
        // NEW A and NEW B are each played into their own room and minutes, 198 and 195, and saved.
        int[] a = playAndSave(1, 2, 30, 40);
        int[] b = playAndSave(3, 5, 50, 30);
        // LOAD A must bring back the values captured before its save, together with the codes and
        // item 2.
        Phone.startGame(0);
        assertEquals(a[0], game.roomX);
        assertEquals(a[1], game.playerX);
        assertEquals(a[2], game.playerY);
        assertEquals(a[3], game.minutesLeft);
        assertEquals(3, game.codesFound);
        assertTrue(game.itemsOwned[2]);
        quit();
        Phone.startGame(2);
        assertEquals(b[0], game.roomX);
        assertEquals(b[1], game.playerX);
        assertEquals(b[3], game.minutesLeft);
        quit();
        Phone.startGame(1);
        assertNewGame();
        quit();
    }

    private static int[] playAndSave(int newGame, int room, int x, int y) {
        Phone.startGame(newGame);
        assertNewGame();
        enterRoom(room, x, y);
        change(() -> {
            game.codesFound = 3;
            game.itemsOwned[2] = true;
            game.minutesLeft = 200 - room;
        });
        gameMenu();
        // Read while the menu holds the game still, so they match what the save writes.
        int[] saved = {game.roomX, game.playerX, game.playerY, game.minutesLeft};
        open(0, 29);
        press(FIRE, () -> game.menuId == 10);
        open(1, 0);
        return saved;
    }

    private static void assertNewGame() {
        assertEquals(0, game.roomX);
        assertEquals(0, game.codesFound);
        assertEquals(250, game.minutesLeft);
    }

    @Test
    public void quitGameReturnsToTheMainMenuAndANewGameHasItsDoorsClosedAgain() {
        Phone.startGame(1);
        change(() -> game.heldCard = 0);
        enterRoom(7, 26, 58);
        // Opening the door in room 7 turns map cell 116 from 4 to 6; the new game must show 4 and
        // tile 7's 0x20 bit set again.
        press(FIRE, () -> game.mapData[7 * 15 + 11] == 6);
        quit();
        Phone.startGame(1);
        assertEquals(4, game.mapData[7 * 15 + 11]);
        assertEquals(0x20, game.tileData[7 * 8] & 0x20);
        quit();
    }
}
