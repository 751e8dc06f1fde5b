package unnamed;

import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Queues marks and track points in record stores and uploads them.
 */
public final class UploadQueue
	extends Thread
{
	/**
	 * A background thread that every 200 ms sends queued marks from store "mark" as type 1 and
	 * track points from store "track" as type 2.
	 */
	private volatile boolean stopped;
	public  int markSent;
	public  int trackSent;
	private RecordStore markStore;
	private RecordStore trackStore;
	
	public UploadQueue()
	{
		
		stopped = false;
		markSent = 0;
		trackSent = 0;
		markStore = null;
		trackStore = null;
		
		// If opening fails, a store stays null. addMark then returns -1, addTrackPoint drops the
		// point, and flush fails inside its own catch.
		try
		{
			// Open the mark record store and the track record store.
			markStore = RecordStore.openRecordStore("mark", true);
			trackStore = RecordStore.openRecordStore("track", true);
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse.getMessage());
		}
	}
	
	public final void run()
	{
		while (!stopped)
		{
			try
			{
				sleep(200);
				flush(markStore, 1);
				flush(trackStore, 2);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public final int addMark(String mark)
	{
		if (mark.equals("")) return -1;
		int result = -1;
		if (markStore != null)
		{
			try {
				// Returns the new record id, or -1 for an empty mark, a missing store or a failed
				// add.
				result = markStore.addRecord(mark.getBytes("UTF-8"), 0, mark.getBytes("UTF-8").length);
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public final void addTrackPoint(String point)
	{
		if (point.equals("")) return;
		
		if (trackStore != null)
		{
			try {
				trackStore.addRecord(point.getBytes("UTF-8"), 0, point.getBytes("UTF-8").length);
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void flush(RecordStore store, int type)
		{
			try
			{
				// Records are deleted only after a successful post, so unsent ones are picked up
				// again by the run loop after its sleep.
				while (store.getNumRecords() > 0)
				{
					// Initialize a message list.
					Vector mlist = new Vector();
					RecordEnumeration renum = null;
					String msg = "";
					renum = store.enumerateRecords(null, null, false);
					int i = 0;
					while (renum.hasNextElement())
					{
						int id = renum.nextRecordId();
						String send = null;
						byte[] rec = null;
						// A record with no data is deleted without being sent.
						if ((rec = store.getRecord(id)) == null)
						{
							store.deleteRecord(id);
							continue;
						}
	       	
						send = new String(rec, "UTF-8");
						// Each record becomes one line of the posted message.
						msg += send + "\n";
						mlist.addElement(id+"");
						// Since i is incremented before the test, a batch holds up to 21 records.
						if (++i > 20) break;
					}
						
						// Send the records to the server, deleting
						// them once they have been transmitted.
						if (post(msg, type))
						{
							if (type == 1)
								markSent += mlist.size();
							else
								trackSent += mlist.size();
							for (int x = 0; x < mlist.size(); x++)
								store.deleteRecord(Integer.parseInt(mlist.elementAt(x).toString()));
						}
						else
							break;
					
				}
			}
			// Ignore any errors during flushing.
			catch (Exception ex)
			{
			}
			
		}
	
	
	/**
	 * stopped is set before the stores close, so the thread ends even if closing fails.
	 */
	public final void shutdown()
	{
		stopped = true;
		try {
			if (markStore != null) markStore.closeRecordStore();
			if (trackStore != null) trackStore.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repeats the POST every 200 ms until the server answers 200. It returns false only when an
	 * exception ends the loop.
	 */
	private static boolean post(String msg, int type)
	{
		// Declare any objects that must be cleaned up in finally blocks.
		HttpConnection hc = null;
		boolean success = false;
		String url;
		if (type == 1)
			url = "https://upload.example/showmap/mup.php";
		else
			url = "https://upload.example/showmap/pup.php";
		// The message is sent as is. WaypointNameForm URL-encodes the mark name before queueing.
		String body = "h=" + msg; 
			
		// Initialize the connection and DataOutputStream.
		try {
			while (!success)
			{
				hc = (HttpConnection) Connector.open(url);
				hc.setRequestMethod("POST");
					
				// Set the HTTP headers.
				hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				hc.setRequestProperty("Content-Length", String.valueOf(body.getBytes("UTF-8").length));
					
				// Write the parameters to the output stream.
				DataOutputStream dos = hc.openDataOutputStream();
				dos.write(body.getBytes("UTF-8"));
				dos.close();
					
				int c = hc.getResponseCode();
				if (c == HttpConnection.HTTP_OK)
					success = true;
				else
				{
					hc.close();
					sleep(200);
				}
			}
		}
		catch (Exception ex) { /* ignore */ }
		finally
		{
			// Clean up the connection objects, ignoring exceptions.
			try
			{
				if (hc != null) hc.close();
			}
			catch (Exception ex) { /* ignore */ }
		}
		
		return success;
	}
}
