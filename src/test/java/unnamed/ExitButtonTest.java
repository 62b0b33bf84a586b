/*
 * Checks that the main menu's right soft key, softKeyB, ends the game: the canvas is dropped and
 * bDestroyAdvShowed is set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class ExitButtonTest {
    @Test
    public void theRightHandButtonOfTheMainMenuEndsTheMidlet() throws Exception {
        start();
        assertEquals(2, game.rightButton);
        press(game.softKeyB, () -> midlet.gameCanvas == null);
        assertTrue(midlet.bDestroyAdvShowed);
    }
}
