/*
 * Abstract MIDlet base that creates the display, sound manager, texts and game canvas once in its
 * constructor. It turns soft-key commands into writes on the canvas's key and menu fields:
 * applyMenuChoice only sets keyLeft, keyRight, keyFire and the menu flags. destroyApp stops the
 * canvas threads and then calls iMidlet.fxEnd.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class Minutes250 extends MIDlet implements CommandListener 
{
	public GameView gameCanvas;
	/**
	 * Static, and set first in the constructor because SoundManager keeps it for backlight and
	 * vibration calls; destroyApp sets it back to null.
	 */
	private static Display display;
	public SoundManager sounds;
	public GameTexts texts;

	/**
	 * All four share type HELP and priority 1; commandAction tells them apart by object identity,
	 * not by label.
	 */
	public Command exitCommand  = new Command("Exit", Command.HELP, 1);
	public Command backCommand  = new Command("Back", Command.HELP, 1);
	public Command menuCommand  = new Command("Menu", Command.HELP, 1);
	public Command selectCommand  = new Command("Select", Command.HELP, 1);
	
	public Minutes250() 
	{
		display = Display.getDisplay(this);
		sounds = new SoundManager(display);
		texts = new GameTexts();

		gameCanvas = new GameView(this);
		gameCanvas.setCommandListener(this);


	}

	public void showGameCanvas() throws MIDletStateChangeException 
	{
		display.setCurrent(gameCanvas);
	}

	public void pauseApp() 
	{
		try
		{
			// Pausing only raises the menu flag, and any exception is swallowed so pauseApp cannot
			// fail.
			gameCanvas.menuActive = true;
		}
		catch(Exception e){}


	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException 
	{
		display.setCurrent(null);
		gameCanvas.stopThreads();
		
		gameCanvas = null;
		display = null;
		// When the exit ad has not yet been shown, this calls destroyApp(false), and fxEnd
		// swallows the exception that call throws.
		iMidlet.fxEnd();
		System.gc();
	}

	public void commandAction(Command c, Displayable d) 
	{
		if(c == exitCommand)
		{
			try{
				destroyApp(false);
			}catch(Exception e){}

		}		
		else if(c == selectCommand)
		{
			applyMenuChoice(1);
		}
		else if(c == menuCommand)
		{
			// Menu and Back both pass 2, so they act the same.
			applyMenuChoice(2);
		}
		else if(c == backCommand)
		{
			applyMenuChoice(2);
		}	
	}
	/**
	 * In a menu, choice 1 acts as soft key A (fire value 5) and anything else as soft key B (fire
	 * value 6, back). In play, choice 1 fires, and choice 2 opens the in-game menu once the game
	 * is initialized, otherwise it does nothing.
	 */
	private void applyMenuChoice(int choice)
	{

		if(gameCanvas.menuActive)
		{
			
			if(choice == 1)
			{
				gameCanvas.keyLeft = 0;
				gameCanvas.keyRight = 0;
				gameCanvas.keyFire = 5;
			}
			else
			{
				
				gameCanvas.keyRight = 0;
				gameCanvas.keyFire = 6;
				
			}
			
		}
		else
		{
			if(choice == 1)
			{
				gameCanvas.keyLeft = 0;
				gameCanvas.keyRight = 0;
				gameCanvas.keyFire = 1;
			}
			else if(gameCanvas.initialized)
			{
				gameCanvas.keyRight = 0;
				gameCanvas.inTitle = true;
				gameCanvas.gameStarted = true;
				gameCanvas.menuActive = true;
			}
		}
	}
}
