/*
 * Checks the main menu after start-up: entries wrap in both directions and open and close with
 * keys or commands, and during play both the menu command and a pause from the phone open the
 * in-game menu. The game is started once for the whole class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MidletTest {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void startsThroughTheAdvertClientAndShowsTheMainMenu() {
        assertTrue(midlet.fxIsStarted());
        assertEquals(0, game.menuId);
        assertEquals(0, game.selection);
        assertEquals("START GAME", game.menuItems[game.selection]);
    }

    @Test
    public void mainMenuEntriesCycleOpenAndGoBack() {
        for (int i = 1; i <= 4; i++) {
            // For i from 1 to 4, next runs 1, 2, 3, 0, so the fourth RIGHT wraps back to the first
            // entry.
            int next = i % 4;
            press(RIGHT, () -> game.selection == next);
        }
        // LEFT from entry 0 wraps to the last entry, 3.
        press(LEFT, () -> game.selection == 3);
        assertEquals("ABOUT", game.menuItems[game.selection]);
        press(FIRE, () -> game.menuId == 28);
        command(midlet.backCommand, () -> game.menuId == 0);
        open(1, 2);
        press(game.softKeyB, () -> game.menuId == 0);
        select(2);
        command(midlet.selectCommand, () -> game.menuId == 3);
        command(midlet.backCommand, () -> game.menuId == 0);
        open(0, 1);
        press(game.softKeyB, () -> game.menuId == 0);
    }

    @Test
    public void menuCommandOpensTheInGameMenuAndBackPlaysOn() {
        Phone.startGame(1);
        command(midlet.menuCommand, () -> game.menuActive && game.menuId == 10);
        command(midlet.backCommand, Phone::playing);
        press(game.softKeyB, () -> game.menuActive && game.menuId == 10);
        press(game.softKeyB, Phone::playing);
        quit();
    }

    @Test
    public void aPauseFromThePhoneOpensTheInGameMenu() {
        Phone.startGame(1);
        // Called directly, as the phone would, to show that a pause lands in the in-game menu,
        // menuId 10.
        midlet.pauseApp();
        waitFor(() -> game.menuActive && game.menuId == 10);
        command(midlet.backCommand, Phone::playing);
        quit();
    }
}
