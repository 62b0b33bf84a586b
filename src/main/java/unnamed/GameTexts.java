/*
 * Supplies the fixed strings the game shows. The constructor fills two parallel eight-slot arrays,
 * one of codes and one of item names. Each lookup method maps an integer key, or a menu number and
 * row index, to a literal, and falls back to an empty string or a single space for any unlisted
 * key, so none of them throws. getMenuLabel and getRowsPerScreen share the menu numbers 0 to 3,
 * 10, 20 to 23 and 26 to 29, with idx -1 as each menu's title.
 */
package unnamed;

public class GameTexts 
{
	/**
	 * Indexed 0 to 7 in step with itemNames: slot i of each array is filled in the constructor,
	 * and both fields are public and reassignable.
	 */
	public String codes[];
	public String itemNames[];
	
	public GameTexts()
	{
		codes = new String[8];
		codes[0]= "DA F0";
		codes[1]= "B6 E2";
		codes[2]= "8F 43";
		codes[3]= "7D 9B";
		codes[4]= "A7 CE";
		codes[5]= "F0 5C";
		codes[6]= "C6 1D";
		codes[7]= "FF FF";

		itemNames = new String[8];
		itemNames[0]= "BLUETOOTH DEVICE";
		itemNames[1]= "INFRARED DEVICE";
		itemNames[2]= "DOOR SCANNER";
		itemNames[3]= "KEY";
		itemNames[4]= "SAFETY GLASSES";
		itemNames[5]= "FIRST AID";
		itemNames[6]= "FAZE PISTOL";
		itemNames[7]= "ATOMIC SHIELD";
	}
	
	/**
	 * Keys 0 to 3 have text; every other value, negative ones included, returns the empty string.
	 */
	public String getLoadingText( int msg )
	{
		if(msg == 0) return "Loading...";
		if(msg == 1) return "Please wait!";
		if(msg == 2) return "LOADING GAME]]]";
		if(msg == 3) return "QUITING GAME]]]";

		return "";
	}
	
	public String getMissionText( int msg )
	{
		if(msg == 0) return "FIND 8 SECRET CODES";
		if(msg == 1) return "Mission accomplished!";
		if(msg == 2) return "Congratulations!";
		if(msg == 3) return "Safety protocol HR00GAMA activated!";
		if(msg == 4) return "All alien modifications removed and all life signs other than Zorgdion destroyed.";
		if(msg == 5) return "HR2 successfully completed another dangerous task and the Universe may rest in peace.";

		return "";
	}
	
	/**
	 * Keys 0 to 3 and 5 to 9 have text, so 4 returns the empty string like any unlisted key. Keys
	 * 1, 2 and 5 end in a space that is part of the returned value.
	 */
	public String getHudText( int msg )
	{
		if(msg == 0) return "FIRST AID USED";
		if(msg == 1) return "SECRET CODE ";
		if(msg == 2) return "GOT ";
		if(msg == 3) return "ENERGY REGENERATED";
		if(msg == 5) return "SCAN ROOM ";
		if(msg == 6) return "CARD IS NOT ACCEPTED";
		if(msg == 7) return "SHIELD ACTIVATED";
		if(msg == 8) return "SHIELD DEACTIVATED";
		if(msg == 9) return "FIND SAFETY GLASSES";

		return "";
	}
	
	/**
	 * Keys run from -1 to 6, and the fallback is a single space rather than the empty string the
	 * loading, mission and HUD lookups return. Key 4 starts with a space.
	 */
	public String getGameOverText( int msg )
	{
		if(msg == -1) return "GAME OVER";
		if(msg ==  0) return "GOODBYE ZORGDION";
		if(msg ==  1) return "TOO MUCH DAMAGE^";
		if(msg ==  2) return "ALL ENERGY LOST^";
		if(msg ==  3) return "TIME IS OUT^";
		if(msg ==  4) return " MINUTES OF HOPE";		
		if(msg ==  5) return "Demo timeout";		
		if(msg ==  6) return "HR2 IS DEAD]";		

		return " ";
	}

	/**
	 * Selects the menu first, then the row. Each menu branch has its own default, so the final
	 * empty string is reached only for a menu number with no branch, such as 4.
	 */
	public String getMenuLabel( byte menu, int idx )
	{
		if(menu == 0 )
		{
			// Every idx other than -1 to 2 falls to the else, so 3 and anything larger or below -1
			// gives ABOUT.
			if(idx == -1) return "MENU";
			if(idx == 0) return "START GAME";
			if(idx == 1) return "SETTINGS";
			if(idx == 2) return "HELP";
			else return "ABOUT";
		}
		else if(menu == 1 )
		{
			// Any idx other than -1 to 2 returns NEW  GAME B; both NEW labels keep two spaces
			// after NEW.
			if(idx == -1) return "START GAME";
			if(idx == 0) return "LOAD GAME A";
			if(idx == 1) return "NEW  GAME A";
		    if(idx == 2) return "LOAD GAME B";
			return "NEW  GAME B";
		}
		else if(menu == 2 )
		{
			if(idx == -1) return "SETTINGS";
			// Rows 0 to 3 are setting names ending in a space; idx 4 gives OFF and every other
			// idx, 5 included, gives !ON.
			if(idx == 0) return "SPEED";
			if(idx == 1) return "SOUND ";
			if(idx == 2) return "VIBRA ";
			if(idx == 3) return "LIGHT ";
			if(idx == 4) return "OFF";
			else return "!ON";
		}
		else if(menu == 3 )
		{
			if(idx == -1) return "HELP";
			if(idx == 0) return "CONTROL KEYS";
			if(idx == 1) return "GAME STORY";
			if(idx == 2) return "ITEMS";
			if(idx == 3) return "OBJECTS";
			else return "";
		}
		else if(menu == 10)
		{
			if(idx == -1) return "MENU";
			// Rows 0 to 4 are listed, and idx 5 or any other unlisted idx gives ABOUT.
			if(idx == 0) return "SAVE GAME";	
			if(idx == 1) return "QUIT GAME";	
			if(idx == 2) return "STATUS REPORT";
			if(idx == 3) return "SETTINGS";	
			if(idx == 4) return "HELP";						
			else return "ABOUT";
			
		}
		else if(menu == 20)
		{
			if(idx == -1) return "CONTROL KEYS";			
			// Text rows run from 0 to 27 in groups; idx 2, 11, 17, 20 and 23, and any idx above
			// 27, return the empty string.
			if(idx == 0) return "TO MOVE PRESS";
			if(idx == 1) return "THE ARROW KEYS OR^";						
			
			if(idx == 3) return "4 TO MOVE LEFT[";
			if(idx == 4) return "6 TO MOVE RIGHT[";
			if(idx == 5) return "2 TO MOVE UP["; 
			if(idx == 6) return "8 TO MOVE DOWN]";	
			
			if(idx == 7) return "PRESS FIRE OR 5 TO";
			if(idx == 8) return "OPEN DOORS AND USE";
			if(idx == 9) return "CURRENT ITEM OR AN";
			if(idx == 10) return "OBJECT IN A ROOM]";
			
			if(idx == 12) return "PRESS 0 TO CHANGE";
			if(idx == 13) return "CURRENT ITEM]";
			if(idx == 14) return "PRESS 1 TO SCAN";
			if(idx == 15) return "THE DOORS OF THE";
			if(idx == 16) return "CURRENT ROOM]";
			
			if(idx == 18) return "PRESS 3 TO USE";
			if(idx == 19) return "FIRST AID]";
			
			if(idx == 21) return "PRESS 7 TO FIRE";	
			if(idx == 22) return "THE FAZE PISTOL]";
			
			if(idx == 24) return "PRESS 9 TO";
			if(idx == 25) return "ACTIVATE AND";
			if(idx == 26) return "DEACTIVATE";
			if(idx == 27) return "THE ATOMIC SHIELD]";
			
			return "";

		}
		else if(menu == 21)
		{
			if(idx == -1) return "GAME STORY";
			// Only the title is defined; every row of this menu returns the empty string.
			return "";
		}
		else if(menu == 22)
		{
			if(idx == -1) return "ITEMS";
			if(idx == 0) return "1 BLUETOOTH DEVICE";
			if(idx == 3) return "USE IT TO ACCESS";						
			if(idx == 4) return "TO A COMPUTER WITH";
			if(idx == 5) return "A BLUETOOTH PORT]";
			
			if(idx == 7) return "2 INFRARED DEVICE";
			if(idx == 10) return "USE IT TO ACCESS";						
			if(idx == 11) return "TO A COMPUTER WITH";
			if(idx == 12) return "AN INFRARED PORT]";
			
			if(idx == 14) return "3 DOOR SCANNER";
			if(idx == 17) return "USE IT TO SCAN";						
			if(idx == 18) return "THE DOORS AND";
			if(idx == 19) return "THEIR CARDS IN";
			if(idx == 20) return "THE CURRENT ROOM]";
			
			if(idx == 21) return "5 SAFETY GLASSES";
			if(idx == 24) return "USE IT TO PROTECT";
			if(idx == 25) return "HR2 FROM DEADLY";
			if(idx == 26) return "RADIATION IN";
			if(idx == 27) return "CONTAMINATED ROOMS";
			
			if(idx == 28) return "6 FIRST AID";
			if(idx == 31) return "USE IT TO REPAIR";
			if(idx == 32) return "ALL YOUR DAMAGED";						
			if(idx == 33) return "ELECTRIC PARTS AND";
			if(idx == 34) return "REFRESH ENERGY]";
			
			if(idx == 35) return "7 FAZE PISTOL";
			if(idx == 38) return "USE IT AGAINST";
			if(idx == 39) return "ENEMIES TO MAKE";
			if(idx == 40) return "THEM UNAVAILABLE"; 
			if(idx == 41) return "FOR A SHORT TIME]";
			
			if(idx == 42) return "8 ATOMIC SHIELD";
			if(idx == 45) return "USE IT AGAINST";						
			if(idx == 46) return "ENEMY MUTANTS AND";
			if(idx == 47) return "ALIENS TO RUN";
			if(idx == 48) return "AWAY OF YOU]";

			return " ";
		}
		else if(menu == 23)
		{
			if(idx == -1) return "OBJECTS";
			// Each heading uses a multiple of 7 and the row after it, with its description from
			// four rows after the heading: heading 14 uses rows 14, 15 and 18 to 20.
			if(idx == 0) return "1 ELECTRIC";
			if(idx == 1) return "  DOOR CARD";
			
			if(idx == 4) return "USE IT TO OPEN THE";
			if(idx == 5) return "DOOR]YOU CAN CARRY";
			if(idx == 6) return "ONLY ONE CARD]";
			
			if(idx == 7) return "2 ENERGY";
			if(idx == 8) return "  REGENERATOR";
			
			if(idx == 11) return "USE IT TO REFRESH";
			if(idx == 12) return "ALL YOUR LOST";
			if(idx == 13) return "ENERGY]";
			
			if(idx == 14) return "3 BLUETOOTH";
			if(idx == 15) return "  COMPUTER";
			
			if(idx == 18) return "GET A SECRET CODE";
			if(idx == 19) return "FROM IT USING THE";						
			if(idx == 20) return "BLUETOOTH DEVICE]";

			if(idx == 21) return "4 INFRARED";
			if(idx == 22) return "  COMPUTER";
			
			if(idx == 25) return "GET A SECRET CODE";
			if(idx == 26) return "FROM IT USING THE";						
			if(idx == 27) return "INFRARED DEVICE]";
			
			if(idx == 28) return "5 TELEPORT";
			if(idx == 29) return "  DEVICE";
			
			if(idx == 32) return "FIND IT AND RUN";
			if(idx == 33) return "SAFETY PROTOCOL";
			if(idx == 34) return "BY 8 SECRET CODES]";

			return " ";
		}
		else if(menu == 26)
		{
			if(idx == -1) return "STATUS REPORT";
			// Rows 0 and 6 both return INVENTORY^ and row 12 SECRET CODES^; every other row
			// returns a single space.
			if(idx == 0 || idx == 6) return "INVENTORY^";
			if(idx == 12) return "SECRET CODES^";
			return " ";
		}
		else if(menu == 27)
		{
			if(idx == -1) return "SPEED";
			if(idx == 0) return "SLOW";
			if(idx == 1) return "FAST";
			return " ";
		}
		else if(menu == 28)
		{
			if(idx == -1) return "ABOUT";
			// Text rows run up to 23, and unlisted rows return a single space.
			if(idx == 0) return "250 MINUTES";
			if(idx == 1) return "OF HOPE";
			if(idx == 3) return "VERSION 1]0";
			if(idx == 5) return "CREATED BY";
			if(idx == 6) return "SAMPLE STUDIO";
			if(idx == 8) return "WWW]SAMPLESTUDIO]EXAMPLE";

			if(idx == 11) return "COPYRIGHT 2004]";
			if(idx == 12) return "ANOTHER HR2";
			if(idx == 13) return "GREAT ADVENTURE^";			
			if(idx == 14) return "MISSION^";
			if(idx == 15) return "SELF DESTRUCT";
			if(idx == 17) return "THE FIRST MISSION";
			if(idx == 18) return "OF HR2 THAT SAVED";
			if(idx == 19) return "THE ZORGDION FROM";
			if(idx == 20) return "COMPETE EXTINCTION";
			if(idx == 22) return "CHECK OUT THIS";
			if(idx == 23) return "THRILLING GAME";

			return " ";			
		}
		else if(menu == 29)
		{
			if(idx == -1) return "SAVE GAME";
			if(idx == 0) return "GAME SAVED^";
			if(idx == 1) return " OF 10 TIMES";
			if(idx == 2) return "NOT AVAILABLE";
			return " ";			
		}
		
		return "";
	}
	
	public String getStoryText( int msg )
	{
		// Keys 0 to 3 select one paragraph each, and paragraphs 0 to 2 end in a space; any other
		// key yields a single space.
		String str = "";

		if(msg == 0) 
		{
			str = "AFTER A BRAVE MISSION THAT SAVED THE NATION OF " +
					"ZORGDION HR2 IS BACK IN ACTION] THE THREAT OF VIRUS SPREADING TO THE ENTIRE FLEET " +
					"HAS BEEN REMOVED BUT THE XEORG EXECUTED THEIR PLAN B] THEY ATTACKED AN ISOLATED SHIP[ ";
		}
		else if(msg == 1) 
		{
			str = "OCCUPIED IT AND IT IS NOW MOVING RAPIDLY TOWARDS THE XEORG HOME PLANET XEORGONOS] " +
					"THIS WOULD BRING ADVANCED ZORGDION TECHNOLOGY TO THE MOST DEADLY CREATURES " +
					"MAKING ENTIRE UNIVERSE A DANGEROUS PLACE] ";
		}
		else if(msg == 2) 
		{
			str = "BUT THERE IS HOPE] USING SECRET TELEPORT DEVICE HR2 WILL BOARD THE SHIP[ " +
					"TAKE CONTROL AND ACTIVATE SAFETY PROTOCOL HROOGAMA] THIS IS NOT AN EASY TASK] ";
		}
		else if(msg == 3) 
		{
			str = "EVERY SECTION OF THE SHIP MUST BE CHECKED[ HROOGAMA PROTOCOL MANUALLY CONFIRMED " +
					"AND THE XEORG ARE EVERYWHERE READY TO DESTROY THE BRAVE HR2]]]]]";
		}
		else str = " ";

		return str;
	}

	/**
	 * Returns 1 for any menu without a branch, the same as menu 27. Menu 10 gives 6, matching rows
	 * 0 to 5 where row 5 is ABOUT, and menus 20, 23 and 28 give the highest row index that has
	 * text.
	 */
	public byte getRowsPerScreen( byte menu )
	{
		if(menu == 0 )
		{
			return 4;
		}
		else if(menu == 1 )
		{
			return 4;
		}
		else if(menu == 2 )
		{
			return 4;
		}
		else if(menu == 3 )
		{
			return 4;
		}
		else if(menu == 10)
		{
			return 6;			
		}
		else if(menu == 20)
		{				
			return 27;
		}
		else if(menu == 21)
		{				
			return 46;
		}
		else if(menu == 22)
		{				
			return 46;
		}
		else if(menu == 23)
		{				
			return 34;
		}
		else if(menu == 26)
		{
			return 17;
		}
		else if(menu == 27)
		{				
			return 1;
		}
		else if(menu == 28)
		{				
			return 23;
		}
		else if(menu == 29)
		{				
			return 3;
		}
		
		return 1;
	}

}
