/*
 * Lets the user name a waypoint at the current GPS position. The position, altitude, speed and
 * date are captured when the form is built. On OK they are joined with the cleaned name, the user
 * name and the group id into a comma-separated mark that goes to the upload queue.
 */
package unnamed;

import Aldadex.Aldadex_2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class WaypointNameForm
	extends TextBox
	implements CommandListener
{
	private Displayable previous;
	private Command okCommand;
	private Command cancelCommand;
    
    private String latitude;
    private String longitude;
    private String altitude;
    private String date;
    private String accuracy;
    
    public WaypointNameForm(Displayable previous)
	{
		// The name is limited to 20 characters.
		super("请输入地点名称", "", 20, TextField.ANY);
		this.previous = previous;
		// Initialize the command processing.
		addCommand(okCommand = new Command("确认", Command.OK, 0));
		addCommand(cancelCommand = new Command("取消", Command.CANCEL, 0));
		setCommandListener(this);
		
        GpsLocator gps = Aldadex_2.getGps();
        // Before the first fix both coordinates are 0. Here the form gives up only when both are 0.
        // At OK, either one at 0 is enough to refuse.
        if (gps.latitude == 0 && gps.longitude == 0) {
        	Aldadex_2.display("GPS无数据，返回", 1, this.previous);
        	return;
        }
        
        this.latitude  = "" + gps.latitude;
        this.longitude = "" + gps.longitude;
        this.altitude  = "" + (int)gps.altitude;
        this.date      = Aldadex_2.getDateStr(2);
        this.accuracy  = "" + gps.speed;
   }
	
	public final void commandAction(Command c, Displayable d)
	{
		// Handle the OK command.
		if (c == okCommand)
		{
			Preferences prefs = Aldadex_2.getPreferences();
			String gid    = prefs.groupId;
			String name   = getString();
			if (name.length() < 1) name = "未命名";
			// Commas would split the mark's fields, and line breaks would split it into separate
			// records, since the upload queue joins queued records with newlines. So "a,b\nc"
			// becomes "a，b c".
			name = name.replace(',', '，');
			name = name.replace('|', '/');
			name = name.replace('\r', ' ');
			name = name.replace('\n', ' ');

	    	GpsLocator gps = Aldadex_2.getGps();
	    	// This only checks the live fix. The mark itself still uses the values captured in the
	    	// constructor.
	    	if (gps.latitude == 0 || gps.longitude == 0) {
	    		Aldadex_2.display("GPS无数据，返回", 1, this.previous);
	    		return;
	    	}
	    	
    		// Field order is "mm", latitude, longitude, altitude, date, user name, URL-encoded
    		// name, "-", accuracy, group id.
    		String mark = "mm,"+this.latitude;
    		mark += "," + this.longitude;
    		mark += "," + this.altitude;
    		mark += "," + this.date;
    		mark += "," + prefs.userName;
    		mark += "," + UrlEncoder.encode(name, "UTF-8");
    		mark += ",-," + this.accuracy;
    		mark += "," + gid;
    		
    		// The queue's thread posts the mark later and deletes it only after a successful post.
    		Aldadex_2.uploadQueue.addMark(mark);
			
			// Display the previous form.
    		Aldadex_2.display("地标已进入发送队列，返回", 1, this.previous);
		}
		// Handle the cancel command.
		else if (c == cancelCommand)
			Aldadex_2.display(this.previous);
	}
}
