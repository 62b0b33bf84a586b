/*
 * Walks the help, about and status-report pages with Phone's key and command helpers, checking
 * where paging stops and that each page leads back to its parent menu. All tests share one started
 * game, so each ends on the main menu for the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenusTest {
    @BeforeClass
    public static void startTheGame() throws Exception {
        start();
    }

    @Test
    public void helpPagesTurnUpToTheirLastPageAndGoBack() {
        open(2, 3);
        // Selection reached on the last page of help entries 0 to 3; each RIGHT adds pageRows
        // until this value.
        int[] lastPage = {21, 36, 42, 28};
        for (int entry = 0; entry < 4; entry++) {
            open(entry, 20 + entry);
            while (game.selection < lastPage[entry]) {
                int next = game.selection + game.pageRows;
                press(RIGHT, () -> game.selection == next);
            }
            // On the last page RIGHT changes nothing, so tap only waits for the key to be taken
            // before the selection is checked.
            tap(RIGHT);
            assertEquals(lastPage[entry], game.selection);
            int previous = game.selection - game.pageRows;
            press(LEFT, () -> game.selection == previous);
            press(FIRE, () -> game.menuId == 3);
        }
        press(game.softKeyB, () -> game.menuId == 0);
    }

    @Test
    public void aboutOpensFromTheMainAndTheInGameMenu() {
        open(3, 28);
        press(FIRE, () -> game.menuId == 0);
        Phone.startGame(1);
        gameMenu();
        open(5, 28);
        press(FIRE, () -> game.menuId == 10);
        open(1, 0);
    }

    @Test
    public void theStatusReportPagesThroughItemsCountsAndCodes() {
        Phone.startGame(1);
        change(() -> {
            game.itemsOwned[1] = true;
            game.itemsOwned[5] = true;
            game.firstAidCount = 2;
            // 0x81 marks two codes as found, bits 0 and 7.
            game.codesFound = (byte) 0x81;
        });
        gameMenu();
        open(2, 26);
        press(RIGHT, () -> game.selection == 6);
        press(RIGHT, () -> game.selection == 12);
        tap(RIGHT);
        assertEquals(12, game.selection);
        press(FIRE, () -> game.menuId == 10);
        open(1, 0);
    }
}
