package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ItemsTest {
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
        press('1', () -> game.waitingForKey);
        assertEquals("SCAN ROOM 8", game.menuTitle);
        press(FIRE, Phone::playing);
        assertFalse(game.waitingForKey);
    }

    @Test
    public void firstAidRestoresEnergyAndShield() {
        change(() -> {
            game.itemsOwned[6] = true;
            game.item6Count = 1;
            game.health = 20;
            game.shield = 50;
        });
        press('3', () -> game.health == 80);
        assertEquals(180, game.shield);
        assertFalse(game.itemsOwned[6]);
    }

    @Test
    public void theFazePistolSwitchesAnEnemyOff() {
        change(() -> {
            game.itemsOwned[7] = true;
            game.item7Count = 1;
        });
        enterRoom(1, 40, 40);
        waitFor(() -> game.enemyActive[0]);
        press('7', () -> !game.enemyActive[0]);
    }

    @Test
    public void theAtomicShieldTurnsOnAndOff() {
        change(() -> {
            game.itemsOwned[8] = true;
            game.item8Count = 1;
        });
        press('9', () -> game.item8Active);
        press('9', () -> !game.item8Active);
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
            waitFor(() -> game.shooting == 0);
            press(FIRE, () -> game.hitCount == hit);
        }
        assertEquals(game.computerIndex % 2 + 2, game.computerState);
    }

    @Test
    public void theContaminatedRoomDrainsEnergyUnlessHr2WearsSafetyGlasses() {
        game.speed = 15;
        game.updateDifficulty();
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
