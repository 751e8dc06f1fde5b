package unnamed;

import Aldadex.Aldadex_2;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

/**
 * Shows save progress while a worker thread writes the track as a KML file. The constructor starts
 * that thread, so saving begins as soon as the form is built.
 */
public final class KmlSaveForm
	extends Form
	implements CommandListener, Runnable
{
	private Displayable previous;
	private String trackName;
	private int format;
	private String pathPrefix;
	private Gauge progressGauge;
	private Command cancelCommand;
	private FileManager sink;
	
	public KmlSaveForm(Displayable previous, String trackName,
					   int format, String pathPrefix, FileManager sink)
	{
		super("保存为文件");
		this.previous = previous;
		this.trackName = trackName;
		this.format = format;
		this.pathPrefix = pathPrefix;
		this.sink = sink;
		
		// Append our string items to the form.
		append(new StringItem("保存中...", "\n"));
		// The gauge runs from 0 to 10 and is handed to exportKml, which reports progress on it.
		append(progressGauge = new Gauge(null, false, 10, 0));
		
		// Initialize the command processing.
		addCommand(cancelCommand = new Command("取消", Command.CANCEL, 0));
		setCommandListener(this);
		
		// Start saving the file.
		(new Thread(this)).start();
	}
	
	public final void commandAction(Command c, Displayable d)
	{
		// Cancel only switches the screen. The worker thread keeps writing and shows the previous
		// screen again when it finishes.
		if (c == cancelCommand)
			Aldadex_2.display(previous);
	}
	
	public final void run()
	{
		// Release the processor to allow
		// the canvas to finish rendering.
		Thread.yield();
		
		// Create a KML file with the
		// given track recording.
		saveTrack();
	}
	
	private void saveTrack()
	{
		DataOutputStream out = null;
		try
		{
			// Process the given name and add a file extension.
			String name = trackName.replace(' ', '_');
			name = name.replace(':', '_');
			name = pathPrefix + name + ".kml";
			
			// Call the exportKml method to export the track as a
			// KML file, indicating progress using the gauge.
			out = sink.openOutputStream(name);
			// exportKml gets the unmodified track name, not the file name built above.
			TrackRecorder.exportKml(out, trackName, progressGauge);
			
			// Return to the previous screen.
			Aldadex_2.display(previous);
		}
		// Display any errors.
		catch (Exception ex)
		{
			Aldadex_2.display(ex, previous);
		}
		finally
		{
			try
			{
				// Close the file output stream, 
				// ignoring any exceptions.
				if (out != null)
					out.close();
				// This also runs when opening the stream failed and out is still null.
				sink.closeConnection();
			}
			catch (IOException e) {
			}
		}
	}
}
