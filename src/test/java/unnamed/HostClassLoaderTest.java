package unnamed;

import static unnamed.Phone.waitFor;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class HostClassLoaderTest {
    /** As in the window, the host loads the game with its own class loader, which maps calls onto CLDC's. */
    @Test
    public void theGameStartsUnderTheHostsOwnClassLoader() throws Exception {
        // Unlike Phone.start, this loads the game from target/classes through the host's loader,
        // so it runs a second copy of iMidlet.
        Headless.main(new String[] {"--appclasspath", "target/classes", "unnamed.iMidlet"});
        // A MIDlet from the test's own loader does not satisfy this wait.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getClassLoader() != iMidlet.class.getClassLoader());
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        waitFor(() -> {
            try {
                // This goes through reflection because the game's class is not the test's iMidlet,
                // so a cast would fail.
                return (Boolean) midlet.getClass().getMethod("fxIsStarted").invoke(midlet);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
