/*
 * Lists the device's record stores in sorted order and acts on the one selected. The preference,
 * mark and track stores that other code keeps are left out. Commands open a details form, hand the
 * name to a FileBrowser when the device has file access, delete the store, or go back to the
 * previous screen.
 */
package unnamed;

import Aldadex.Aldadex_2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public final class TrackListForm
	extends List
	implements CommandListener
{
	private Displayable previous;
	private Command detailsCommand;
	private Command saveAsCommand;
	private Command deleteCommand;
	private Command saveCommand;
	
	public TrackListForm(Displayable previous)
	{
		super("轨迹", List.IMPLICIT);
		this.previous = previous;
		// Every store name is read once here, so later changes to the stores do not show in this
		// list.
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; i < stores.length; i++)
		{
			if (stores[i].compareTo("preferences") == 0 || 
				stores[i].compareTo("mark") == 0 ||
				stores[i].compareTo("track") == 0)
			{
				continue;
			}
			
			// Insert the name in sorted order.
			int idx = 0;
			// Skips past every entry that sorts at or before the new name. For example, adding
			// "b", then "a", then "c" gives "a", "b", "c".
			while (idx < size() && stores[i].compareTo(getString(idx)) >= 0)
				idx++;
			insert(idx, stores[i], null);
		}

		// Initialize the command processing.
		addCommand(detailsCommand = new Command("详细",
												Command.ITEM, 0));
		addCommand(saveAsCommand = new Command("另存为文件",
											   Command.ITEM, 1));
		addCommand(deleteCommand = new Command("删除",
											   Command.ITEM, 1));
		addCommand(saveCommand = new Command("保存",
											 Command.BACK, 0));
		setCommandListener(this);
	}
	
	public final void commandAction(Command c, Displayable d)
	{
		// The selected name is read before the command is checked, so every command, the back
		// command included, reads it.
		String name = getString(getSelectedIndex());
		if (c == detailsCommand)
		{
			// Display a form with details about the selected track record store.
			Aldadex_2.display(new TrackDetailsForm(this, name));
		}
		else if (c == saveAsCommand)
		{
			// Use the FileBrowser to select a path and file name to save to.
			if (Aldadex_2.fileCapable())
			{
				try {
					Aldadex_2.display(new FileBrowser(previous, name, 2));
				} catch (Exception ex) { Aldadex_2.display(ex, previous); }
			}
			else 
			{
				Aldadex_2.display("This device does not support local file access from Java.", previous);
			}
		}
		else if (c == deleteCommand)
		{
			// Try to delete the record store.
			try
			{
				RecordStore.deleteRecordStore(name);
				// Goes to the previous screen rather than back to this list, which still holds the
				// deleted name.
				Aldadex_2.display("删除 \"" + name + "\".", 3, previous);
			}
			catch (Exception ex) { Aldadex_2.display(ex, previous); }
		}
		else if (c == saveCommand)
			Aldadex_2.display(previous);
	}
}
