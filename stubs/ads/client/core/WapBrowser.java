/*
 * Stand-in for the advertising SDK's browser; the real SDK can't be had. It opens no browser and
 * writes the address it was given to standard output.
 */
package ads.client.core;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class WapBrowser
{
	public static void open(String url, MIDlet midlet, Displayable back, Object context, Object listener)
	{
		System.out.println(url);
	}
}
