/*
 * Each test starts a new game in slot A and checks one part of play: walking between rooms, cards
 * and doors, computers and codes, the items on the number keys, and the ways the game ends. State
 * is set by change, which edits the game while the in-game menu holds it still, and rooms are
 * reached with enterRoom instead of walking there. The After step quits to the main menu so the
 * next Before can start again.
 */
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
        // Room 0 is the left end: a held LEFT stops the hero at x 2 and the room stays 0.
        assertHeld(LEFT, 2, 0);
        enterRoom(7, 40, 40);
        assertHeld(RIGHT, 88, 7);
    }

    /**
     * Waits for the hero to reach x, then checks 200 ms later that he is still there and in the
     * same room.
     */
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
        press(FIRE, () -> game.heldCard == 5);
        enterRoom(7, 26, 58);
        change(() -> game.messageTimer = 0);
        // With card 5 the door stays shut and only a message appears: map cell 7 * 15 + 11 = 116
        // keeps the value 4.
        press(FIRE, () -> game.messageTimer > 0);
        assertEquals(4, game.mapData[7 * 15 + 11]);
        enterRoom(3, 40, 20);
        press(FIRE, () -> game.heldCard == 0);
        assertEquals(5, game.cardIndex);
        enterRoom(7, 26, 58);
        // With card 0 the same cell turns to 6, and tile 63 loses its 0x20 bit.
        press(FIRE, () -> game.mapData[7 * 15 + 11] == 6);
        assertEquals(0, game.tileData[63 * 8] & 0x20);
        // DOWN through the open door leads to roomOffset 945, room 63 (945 / 15); UP returns to
        // offset 105, room 7.
        press(DOWN, () -> game.roomOffset == 945);
        assertTrue(game.playerY < 40);
        press(UP, () -> game.roomOffset == 7 * 15);
    }

    @Test
    public void allEightCodesEndTheMissionAtTheMainComputer() {
        change(() -> {
            game.heldCard = 0;
            game.codesFound = 0x7f;
        });
        enterRoom(7, 26, 58);
        press(FIRE, () -> game.mapData[7 * 15 + 11] == 6);
        change(() -> game.messageTimer = 0);
        press(DOWN, () -> game.roomOffset == 945);
        // Seven of eight codes are not enough: room 63 shows a message and allCodesFound stays
        // false.
        assertFalse(game.allCodesFound);
        assertTrue(game.messageTimer > 0);
        change(() -> {
            game.playerX = 45;
            game.playerY = 20;
        });
        // FIRE at (45, 20) does nothing visible with codes missing, so tap is used and the game
        // must not be won.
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
            // Each game over ends on the main menu, so every case after the first starts a new
            // game.
            if (i > 0) {
                startGame(1);
            }
            // Backing out of the menu ends in the waiting state with GAME OVER as the title, not
            // in play.
            change(runOuts[i], () -> game.waiting);
            assertEquals("GAME OVER", game.menuTitle);
            press(FIRE, Phone::onMainMenu);
        }
    }

    @Test
    public void anItemIsTakenByWalkingOverItAndDoesNotComeBack() {
        change(() -> game.messageTimer = 0);
        press(LEFT, () -> game.itemsOwned[1]);
        assertEquals(1, game.selectedItem);
        assertTrue(game.messageTimer > 0);
        press(RIGHT, () -> game.roomX == 1);
        press(LEFT, () -> game.roomX == 0);
        assertEquals(0, game.roomItem);
    }

    @Test
    public void theDoorScannerShowsTheRoomsDoorsUntilFire() {
        change(() -> game.itemsOwned[3] = true);
        enterRoom(7, 40, 40);
        // Key '1' scans the room; the game then waits for a key, titled SCAN ROOM 8 for roomX 7.
        press('1', () -> game.waitingForKey);
        assertEquals("SCAN ROOM 8", game.menuTitle);
        press(FIRE, Phone::playing);
        assertFalse(game.waitingForKey);
    }

    @Test
    public void firstAidRestoresEnergyAndShield() {
        change(() -> {
            game.itemsOwned[6] = true;
            game.firstAidCount = 1;
            game.health = 20;
            game.shield = 50;
        });
        // Key '3' with one first aid sets health to 80 and shield to 180, and uses the item up.
        press('3', () -> game.health == 80);
        assertEquals(180, game.shield);
        assertFalse(game.itemsOwned[6]);
    }

    @Test
    public void theFazePistolSwitchesAnEnemyOff() {
        change(() -> {
            game.itemsOwned[7] = true;
            game.pistolCount = 1;
        });
        enterRoom(1, 40, 40);
        waitFor(() -> game.enemyActive[0]);
        press('7', () -> !game.enemyActive[0]);
    }

    @Test
    public void theAtomicShieldTurnsOnAndOff() {
        change(() -> {
            game.itemsOwned[8] = true;
            game.atomicShieldCount = 1;
        });
        press('9', () -> game.atomicShieldActive);
        press('9', () -> !game.atomicShieldActive);
    }

    @Test
    public void fireAtTheEnergyRegeneratorRestoresEnergy() {
        change(() -> game.health = 30);
        enterRoom(7, 45, 20);
        press(FIRE, () -> game.health == 80);
    }

    @Test
    public void zeroCyclesTheOwnedItems() {
        change(() -> {
            game.itemsOwned[1] = true;
            game.itemsOwned[2] = true;
            game.selectedItem = 2;
        });
        // Key '0' steps selectedItem to the next owned item and wraps: 2 to 1, then 1 to 2.
        press('0', () -> game.selectedItem == 1);
        press('0', () -> game.selectedItem == 2);
    }

    @Test
    public void theBluetoothDeviceCracksAnOddComputerInFiveHits() {
        change(() -> {
            game.itemsOwned[1] = true;
            game.selectedItem = 1;
            game.playerX = 60;
            game.playerY = 24;
        });
        hitComputer(5);
        // 1 << 1 is 2: the computer in room 0 sets code bit 1.
        assertEquals(1 << 1, game.codesFound);
    }

    @Test
    public void theInfraredDeviceCracksAnEvenComputerInSevenHitsAndTheWrongDeviceNothing() {
        change(() -> {
            game.itemsOwned[1] = true;
            game.itemsOwned[2] = true;
            game.selectedItem = 1;
        });
        enterRoom(1, 60, 24);
        // Item 1 at the computer in room 1 must give no hit; the 100 ms sleep lets a hit show
        // before hitCount is checked.
        tap(FIRE);
        sleep(100);
        assertEquals(0, game.hitCount);
        change(() -> game.selectedItem = 2);
        hitComputer(7);
        assertEquals(1, game.codesFound);
    }

    private static void hitComputer(int hits) {
        for (int i = 1; i <= hits; i++) {
            int hit = i;
            // Each press waits until shooting is 0 and then for hitCount to rise by one, so every
            // hit is counted once.
            waitFor(() -> game.shooting == 0);
            press(FIRE, () -> game.hitCount == hit);
        }
        // The cracked state depends on parity: 3 for an odd computerIndex, 2 for an even one.
        assertEquals(game.computerIndex % 2 + 2, game.computerState);
    }

    @Test
    public void theContaminatedRoomDrainsEnergyUnlessHr2WearsSafetyGlasses() {
        game.speed = 15;
        game.updateFrameDelay();
        enterRoom(4, 40, 40);
        int health = game.health;
        sleep(300);
        assertTrue(game.health < health);
        change(() -> {
            game.hasProtection = true;
            game.health = 80;
        });
        sleep(300);
        assertEquals(80, game.health);
    }
}
