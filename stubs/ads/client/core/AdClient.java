/*
 * Stand-in for the advertising client that the game is wrapped in; the real SDK can't be had.
 * It shows no advert: start() starts the game at once, and show() hands back as the SDK does when
 * its exit advert is closed. The server address is a setting (system property ads.server) that
 * points at this machine.
 */
package ads.client.core;

import unnamed.iMidlet;

public class AdClient
{
	// CLDC's System.getProperty takes no default, and the host maps the call onto that form
	private static String server = System.getProperty("ads.server");
	public static String serverUrl = server != null ? server : "http://localhost";
	public static String clientId = "0";
	private static iMidlet midlet;
	public Object context;

	public AdClient(iMidlet midlet)
	{
		AdClient.midlet = midlet;
	}

	public void start()
	{
		midlet.fxStart();
	}

	public void setTypes(int[] types)
	{
		// no advert is shown, so the advert types are not kept
	}

	public void show(byte place)
	{
		midlet.fxDestroy();
	}

	public static void release()
	{
		midlet = null;
	}
}
