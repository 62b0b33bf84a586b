/*
 * Starts MicroEmulator's window for the game; run as a source file (java ... emulator/Window.java).
 * The host finds the images a MIDlet loads through a per-thread setting that only the thread that
 * constructs the MIDlet holds, and the game starts its loading thread in its constructor: that
 * thread found no images now and then, and the screen stayed white. Made inheritable, the setting
 * reaches the threads the game starts.
 */
import java.lang.reflect.Field;

public class Window {
	public static void main(String[] args) throws Exception {
		Field contexts = org.microemu.MIDletBridge.class.getDeclaredField("threadMIDletContexts");
		contexts.setAccessible(true);
		// Swapped in before Main.main runs, so the thread that builds the MIDlet and the threads
		// it starts all read this inheritable setting.
		contexts.set(null, new InheritableThreadLocal<Object>());
		org.microemu.app.Main.main(args);
	}
}
