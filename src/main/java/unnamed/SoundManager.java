/*
 * Loads nine MIDI clips from the /audio resources into realized players, each set to play once,
 * and plays them by index so that at most one sounds at a time. It also forwards backlight and
 * vibration requests to the Display. All loading is in one try block, so the first failure stops
 * it and every later slot stays null, which playSound then skips.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundManager {

	private Player[] players;
	private Display display;
	
	public SoundManager(Display display) 
	{
		this.display = display;
		// Slot numbers are fixed by the load order below and are the indexes playSound takes.
		players = new Player[9];
		
		try 
		{
			InputStream stream;

			stream = getClass().getResourceAsStream("/audio/vrata.mid");
			players[0] = Manager.createPlayer(stream, "audio/midi");
			// Realizing up front lets start skip that step; setLoopCount(1) makes each clip play
			// once.
			players[0].realize();
			players[0].setLoopCount(1);

			stream = getClass().getResourceAsStream("/audio/kljuc.mid");
			players[1] = Manager.createPlayer(stream, "audio/midi");
			players[1].realize();
			players[1].setLoopCount(1);
			
			stream = getClass().getResourceAsStream("/audio/uzmi.mid");
			players[2] = Manager.createPlayer(stream, "audio/midi");
			players[2].realize();
			players[2].setLoopCount(1);

			stream = getClass().getResourceAsStream("/audio/alien.mid");
			players[3] = Manager.createPlayer(stream, "audio/midi");
			players[3].realize();
			players[3].setLoopCount(1);
			
			stream = getClass().getResourceAsStream("/audio/energija.mid");
			players[4] = Manager.createPlayer(stream, "audio/midi");
			players[4].realize();
			players[4].setLoopCount(1);
			
			stream = getClass().getResourceAsStream("/audio/lozinka.mid");
			players[5] = Manager.createPlayer(stream, "audio/midi");
			players[5].realize();
			players[5].setLoopCount(1);
			
			stream = getClass().getResourceAsStream("/audio/rabi.mid");
			players[6] = Manager.createPlayer(stream, "audio/midi");
			players[6].realize();
			players[6].setLoopCount(1);
			
			stream = getClass().getResourceAsStream("/audio/laser.mid");
			players[7] = Manager.createPlayer(stream, "audio/midi");
			players[7].realize();
			players[7].setLoopCount(1);
			
			stream = getClass().getResourceAsStream("/audio/eksplozija.mid");
			players[8] = Manager.createPlayer(stream, "audio/midi");
			players[8].realize();
			players[8].setLoopCount(1);

			System.gc();
		} 
		catch(Exception e) 
		{
			
		}
	}

	public void backlightOn()
	{
		// Integer.MAX_VALUE milliseconds keeps the light on until another flashBacklight call,
		// such as backlightOff with 0.
		display.flashBacklight(Integer.MAX_VALUE);
	}

	public void backlightOff()
	{
		display.flashBacklight(0);
	}

	public void vibrate() 
	{
		// Duration is in milliseconds.
		display.vibrate(200);
	}
	
	/**
	 * Only one sound plays at a time: every started player is stopped and every prefetched one
	 * deallocated before idx starts. A null slot, a file that did not load, is skipped and stays
	 * silent, and an idx outside 0 to 8 throws ArrayIndexOutOfBoundsException.
	 */
	public void playSound(int idx) 
	{
		try 
		{
			int q;
			for(q = 0; q < 9; q++)
			{
				if(players[q] == null) continue;
				if(players[q].getState() == Player.STARTED)
				{
					players[q].stop();
				}
				// A player just stopped is back in PREFETCHED, so this check also deallocates it,
				// returning it to REALIZED.
				if(players[q].getState() == Player.PREFETCHED)
				{
					players[q].deallocate();
				}
			}

			// From REALIZED, start prefetches again before playing.
			if(players[idx] != null) players[idx].start();
		}
		catch(IllegalArgumentException e)
		{
			// Media, argument and security errors are printed and dropped, so a failed sound never
			// reaches the caller.
			System.out.println("Exc: "+e);
		}
		catch(MediaException e)
		{
			System.out.println("Exc: "+e);
		}
		catch(SecurityException e)
		{
			System.out.println("Exc: "+e);
		}
	}
}
