package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    @Before
    public void newGame() throws Exception {
        start();
        startGame(1);
    }

    @After
    public void backToMainMenu() {
        if (game.inGame) {
            quit();
        }
    }

    @Test
    public void theHeroWalksFromRoomToRoomBetweenTheEndWalls() {
        assertEquals(0, game.roomX);
        assertEquals(40, game.playerX);
        assertEquals(40, game.playerY);
        assertEquals(250, game.minutesLeft);
        press(RIGHT, () -> game.roomX == 1);
        press(LEFT, () -> game.roomX == 0);
        assertHeld(LEFT, 2, 0);
        enterRoom(7, 40, 40);
        assertHeld(RIGHT, 88, 7);
    }

    private static void assertHeld(int key, int x, int room) {
        game.keyPressed(key);
        waitFor(() -> game.playerX == x);
        sleep(200);
        assertEquals(x, game.playerX);
        assertEquals(room, game.roomX);
        game.keyReleased(key);
    }

    @Test
    public void cardsAreTakenAndSwappedAndOnlyTheirOwnCardOpensADoor() {
        change(() -> game.playerY = 20);
        press(FIRE, () -> game.heldItem == 5);
        enterRoom(7, 26, 58);
        change(() -> game.messageTimer = 0);
        press(FIRE, () -> game.messageTimer > 0);
        assertEquals(4, game.mapData[7 * 15 + 11]);
        enterRoom(3, 40, 20);
        press(FIRE, () -> game.heldItem == 0);
        assertEquals(5, game.cardIndex);
        enterRoom(7, 26, 58);
        press(FIRE, () -> game.mapData[7 * 15 + 11] == 6);
        assertEquals(0, game.tileData[63 * 8] & 0x20);
        press(DOWN, () -> game.roomOffset == 945);
        assertTrue(game.playerY < 40);
        press(UP, () -> game.roomOffset == 7 * 15);
    }

    @Test
    public void allEightCodesEndTheMissionAtTheMainComputer() {
        change(() -> {
            game.heldItem = 0;
            game.codesFound = 0x7f;
        });
        enterRoom(7, 26, 58);
        press(FIRE, () -> game.mapData[7 * 15 + 11] == 6);
        change(() -> game.messageTimer = 0);
        press(DOWN, () -> game.roomOffset == 945);
        assertFalse(game.allCodesFound);
        assertTrue(game.messageTimer > 0);
        change(() -> {
            game.playerX = 45;
            game.playerY = 20;
        });
        tap(FIRE);
        assertFalse(game.gameWon);
        change(() -> game.playerX = 26);
        press(UP, () -> game.roomOffset == 7 * 15);
        change(() -> game.codesFound = -1);
        press(DOWN, () -> game.roomOffset == 945);
        assertTrue(game.allCodesFound);
        change(() -> {
            game.playerX = 45;
            game.playerY = 20;
        });
        press(FIRE, () -> game.gameWon);
        press(FIRE, Phone::onMainMenu);
        assertEquals(0, game.mapData[945 + 2]);
    }

    @Test
    public void theGameIsOverWhenShieldEnergyOrTimeRunOut() {
        // The shield may regain a point in the frame before the check.
        Runnable[] runOuts = {() -> game.shield = -1, () -> game.health = 0, () -> game.minutesLeft = 0};
        for (int i = 0; i < runOuts.length; i++) {
            if (i > 0) {
                startGame(1);
            }
            change(runOuts[i], () -> game.waiting);
            assertEquals("GAME OVER", game.menuTitle);
            press(FIRE, Phone::onMainMenu);
        }
    }
}
