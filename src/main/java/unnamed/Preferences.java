package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Settings are kept as a single record, id 1, in the "preferences" record store. They are loaded
 * on construction.
 */
public final class Preferences
{
	private int  userId;
	private int  sessionId;
	private int  colorIndex;
	public int   minDistance;
	public int   minTime;

	private String token;
	private String password;
	private String email;
	private String nickname;
	
	public String lastDate;
	public String groupId;
	public String userName;
	
	public Preferences()
	{
		// Load persisted preference data.
		load();
	}
	
	public final void save()
	{
		RecordStore store = null;
		try
		{
			// Open the record store, creating it if necessary.
			store = RecordStore.openRecordStore("preferences", true);
		}
		catch (RecordStoreException ex)
		{
			// If the store cannot be opened, fail silently.
			return;
		}
		
		// Create a new byte array, and wrap an output 
		// stream around it; then, do the same with a 
		// java.io.DataOutputStream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(baos);
		try
		{
			// Write the preference settings to the stream.
			data.writeInt(userId);
			data.writeInt(sessionId);
			data.writeInt(colorIndex);
			data.writeInt(minDistance);
			data.writeInt(minTime);
			
			// writeUTF cannot take null, so null is stored as an empty string. load turns empty
			// strings back into null, so a saved "" comes back as null.
			data.writeUTF(nullToEmpty(token));
			data.writeUTF(nullToEmpty(password));
			data.writeUTF(nullToEmpty(email));
			data.writeUTF(nullToEmpty(nickname));

			data.writeUTF(nullToEmpty(lastDate));
			data.writeUTF(nullToEmpty(groupId));
			data.writeUTF(nullToEmpty(userName));
			
			// Get a byte array from the stream.
			byte[] array = baos.toByteArray();
			
			// If there are no records, write the byte 
			// array to the record store as a new record.
			if (store.getNumRecords() == 0)
				store.addRecord(array, 0, array.length);

			// Otherwise, write the byte array to the 
			// record store, replacing the existing record.
			else
				store.setRecord(1, array, 0, array.length);
			
			// Clean up the output stream.
			data.close();
		}
		catch (Exception ex)
		{
		}
		finally
		{
			// Close the record store, also when writing failed.
			try { store.closeRecordStore(); } catch (Exception ex) { }
		}
	}
	
	private static String nullToEmpty(String s)
	{
		return (s != null) ? s : "";
	}
	
	/**
	 * The argument must be non-null. Empty strings map to null.
	 */
	private static String emptyToNull(String s)
	{
		return (s.length() > 0) ? s : null;
	}
	
	private void load()
	{
		RecordStore store = null;
		try
		{
			// Open the record store for reading.
			store = RecordStore.openRecordStore("preferences", false);

			// Read the preference data record into an array.
			byte[] array = store.getRecord(1);
			
			// Wrap a data-stream reader around an array input stream.
			ByteArrayInputStream bais = new ByteArrayInputStream(array);
			DataInputStream data = new DataInputStream(bais);
		
			// Read the data from the array into the preferences.
			userId     = data.readInt();
			sessionId  = data.readInt();
			colorIndex = data.readInt();
			minDistance = data.readInt();
			minTime     = data.readInt();

			token    = emptyToNull(data.readUTF());
			password = emptyToNull(data.readUTF());
			email    = emptyToNull(data.readUTF());
			nickname = emptyToNull(data.readUTF());

			lastDate = emptyToNull(data.readUTF());
			groupId  = emptyToNull(data.readUTF());
			userName = emptyToNull(data.readUTF());

			// Close the data-stream reader and the record store.
			data.close();
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
			// Close a store opened before the failure.
			try { if (store != null) store.closeRecordStore(); } catch (Exception e) { }
			// If the preference settings could not 
			// be loaded, use default settings.
			userId = 0;
			sessionId = 0;
			colorIndex = 0;
			minDistance = 10;
			minTime = 10;
			
			// Set the default authentication credentials.
			token = null;
			password = null;
			email = null;
			nickname = null;
			
			// Set the default track settings.
			lastDate = "";
			groupId = "";
			userName = "guest";
			
			// Write the default settings to the data store.
			save();
		}
	}
}
