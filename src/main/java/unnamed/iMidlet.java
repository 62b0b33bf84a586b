/*
 * Concrete MIDlet that puts the game behind an ad client. startApp creates and starts the client
 * once, and the fx methods start, resume, report on or end the game. destroyApp shows one ad
 * before allowing exit, and the bDestroyAdvShowed flag links destroyApp, fxDestroy and fxEnd so
 * that ad is shown at most once.
 */
package unnamed;

import ads.client.core.AdClient;
import ads.client.core.WapBrowser;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

public class iMidlet extends Minutes250
{
	public static int APP_ID=0;
	public static String APP_NAME = "250Minutes";
	/**
	 * Parsed into APP_ID by the constructor; a non-numeric value makes construction throw
	 * NumberFormatException.
	 */
	public static String APP_IDS = "37";

	/**
	 * Set by the constructor; the static fxEnd and fxShowScores read it.
	 */
	static iMidlet instance;
	public boolean qStarted = false, gameMidletStarted=false;
	public static AdClient wb = null;

	/**
	 * The screen that was current when startApp first ran; fxContinueGame restores it and then
	 * clears it.
	 */
	private static Displayable lastView;

	private static Display myDisplay;


	public boolean fxIsStarted(){
		return gameMidletStarted;
	}

	public String fxGetAppName()
	{
		return APP_NAME;
	}

	public long fxGetAppID()
	{
		return APP_ID;
	}

	public int fxGetScore()
	{
		return 0;
	}


	public iMidlet()
	{
		APP_ID = Integer.parseInt(APP_IDS);
		instance = this;

	}

	public void fxContinueGame()
	{
		// Needs startApp to have set myDisplay.
		myDisplay.setCurrent(lastView);
		lastView = null;
	}


	public void pauseApp()
	{
		super.pauseApp();
	}


	public void fxStart()
	{
		try
		{
			// Set before the canvas is shown, so fxIsStarted reports true even if showing fails.
			gameMidletStarted=true;
			if (lastView!=null)
			{
				myDisplay.setCurrent(lastView);
			}
			super.showGameCanvas();
		} catch (Exception e){e.printStackTrace();}

	}

	public void fxDestroy()
	{
		try
		{
			// Raising the flag first means the fxEnd call inside the superclass destroyApp does
			// not re-enter destroyApp.
			bDestroyAdvShowed=true;
			destroyApp( true );
		} 
		catch (Throwable e){}
		super.notifyDestroyed();
	}

	boolean bDestroyAdvShowed=false;
	/**
	 * The first call that may be refused shows an ad and throws to refuse destruction. An
	 * unconditional call, a later call, or one after fxDestroy has set the flag, releases the
	 * client and actually exits.
	 */
	public void destroyApp (boolean unconditional) throws MIDletStateChangeException
	{
		if (!bDestroyAdvShowed && !unconditional)
		{
			bDestroyAdvShowed=true;
			// Uses the client created in startApp.
			wb.setTypes(new int[]{5});
			wb.show((byte) 16);
			throw new MIDletStateChangeException("");
		}
		else
		{
			bDestroyAdvShowed=true;
			AdClient.release();
		}

		super.destroyApp(true);
		notifyDestroyed();		
	}

	public void startApp()
	{


		if ( !qStarted )
		{

			qStarted 	= true;
			myDisplay 	= Display.getDisplay( this );
			lastView	= myDisplay.getCurrent();
			wb = new AdClient( this );
			wb.start();
		}
	}

	// *****************************************************************************
	// general commands (no midlet method)
	// *****************************************************************************

	public static void fxShowScores(Canvas c){
		WapBrowser.open( AdClient.serverUrl +
				"/wap/ac_showscore.jsp?app="
				+ APP_NAME+"_"+AdClient.clientId+"", instance, c,wb.context,null);
	}

	public static void fxEnd()
	{

		if (!instance.bDestroyAdvShowed){
			try{instance.destroyApp( false );}catch(Exception e){}
		}
	}


}
