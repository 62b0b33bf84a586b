/*
 * Checks the settings menu: its four rows, FIRE flipping the sound, vibra and light labels and
 * values, the speed page's 0 to 20 range, and where the settings sit in the saved record.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {
    @BeforeClass
    public static void startTheGame() throws Exception {
        start();
    }

    @Test
    public void settingsShowFourRowsAndFireFlipsSoundVibraAndLight() {
        open(1, 2);
        assertEquals(4, game.itemCount);
        // '!ON' is the label text for a row that is switched on, as the flips below show.
        assertArrayEquals(new String[] {"SPEED", "SOUND !ON", "VIBRA OFF", "LIGHT OFF"},
                Arrays.copyOf(game.menuItems, 4));
        select(1);
        press(FIRE, () -> "SOUND OFF".equals(game.menuItems[1]));
        assertEquals(0, game.soundOn);
        select(2);
        press(FIRE, () -> "VIBRA !ON".equals(game.menuItems[2]));
        assertEquals(1, game.vibraOn);
        select(3);
        press(FIRE, () -> "LIGHT !ON".equals(game.menuItems[3]));
        assertEquals(1, game.lightOn);
        press(game.softKeyB, () -> game.menuId == 0);
    }

    @Test
    public void theSpeedPageKeepsSpeedWithinZeroToTwentyAndBackAppliesIt() {
        open(1, 2);
        select(0);
        press(FIRE, () -> game.menuId == 27);
        // RIGHT raises speed by one up to 20; a further RIGHT changes nothing, so tap waits only
        // for the key to be taken.
        while (game.speed < 20) {
            int faster = game.speed + 1;
            press(RIGHT, () -> game.speed == faster);
        }
        tap(RIGHT);
        assertEquals(20, game.speed);
        while (game.speed > 0) {
            int slower = game.speed - 1;
            press(LEFT, () -> game.speed == slower);
        }
        tap(LEFT);
        assertEquals(0, game.speed);
        press(RIGHT, () -> game.speed == 1);
        press(game.softKeyB, () -> game.menuId == 2);
        // Back applies the speed as frameDelay: speed 1 gives (20 - 1) * 10 + 1 = 191.
        assertEquals((20 - 1) * 10 + 1, game.frameDelay);
        press(game.softKeyB, () -> game.menuId == 0);
    }

    @Test
    public void aSaveWritesTheSettingsIntoTheRecord() throws Exception {
        Phone.startGame(1);
        save();
        byte[] record = savedRecord();
        // Record bytes 110 to 113 hold speed, sound, vibra and light, in that order.
        assertArrayEquals(new byte[] {game.speed, game.soundOn, game.vibraOn, game.lightOn},
                Arrays.copyOfRange(record, 110, 114));
        quit();
    }
}
