/*
 * Checks that the exit command on the main menu drops the game canvas and sets bDestroyAdvShowed.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class ExitCommandTest {
    @Test
    public void exitOnTheMainMenuEndsTheMidletThroughTheExitAdvert() throws Exception {
        start();
        command(midlet.exitCommand, () -> midlet.gameCanvas == null);
        assertTrue(midlet.bDestroyAdvShowed);
    }
}
