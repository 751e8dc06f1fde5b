/*
 * Asks whether a new track should be private or public and turns that choice into a group id. The
 * id and the current date are saved in the preferences before recording starts, so they are kept
 * even if starting fails. Cancel goes back without touching the preferences.
 */
package unnamed;

import Aldadex.Aldadex_2;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Form for selecting options for track recording.
 */
public final class TrackOptionsForm
	extends Form
	implements CommandListener
{
	private Command cancelCommand;
	private Command okCommand;
	private ChoiceGroup visibilityChoice;

	private static final String[] visibilityOptions =
    				{"保密", "公开"};							  
						  
	public TrackOptionsForm(Displayable display)
	{
		super("轨迹选项");
		visibilityChoice = new ChoiceGroup("是否公开发布？",
    							Choice.EXCLUSIVE, TrackOptionsForm.visibilityOptions, null);
		// Private, at index 0, is selected by default.
		visibilityChoice.setSelectedIndex(0, true);
		
		cancelCommand = new Command("取消", Command.EXIT, 1);
		okCommand = new Command("确认", Command.OK, 1);
		
		// Append all of the choice groups and add the commands.
		append(visibilityChoice);
		addCommand(cancelCommand);
		addCommand(okCommand);
		setCommandListener(this);
	}
	
	// Implementation of the CommandListener interface.
	public final void commandAction(Command c, Displayable d)
	{
		// Process the OK command.
		if (c == okCommand)
		{
			// Get the user preferences.
			Preferences prefs = Aldadex_2.getPreferences();
			
			// Index 0 (private) maps to "32001" and index 1 (public) maps to "0". An exclusive
			// choice group always has one selection, so one of the two is set.
			int vIndex = this.visibilityChoice.getSelectedIndex();
			String groupId = null;
			if (vIndex == 0)
				groupId = "32001";
			else if (vIndex == 1)
				groupId = "0";
				
			prefs.lastDate = Aldadex_2.getDateStr(1);
			prefs.groupId = groupId;
			prefs.save();
			try {
				// Whether start succeeds or throws, the track status screen is shown. On failure
				// it is shown along with the error.
				Aldadex_2.getTrack().start();
				Aldadex_2.display(Aldadex_2.getTrackStatus());
			} catch (Exception e) {
				Aldadex_2.display(e, Aldadex_2.getTrackStatus());
			}
		}
		else if (c == cancelCommand)
			Aldadex_2.getback();
	}
}
