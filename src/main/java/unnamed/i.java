package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

// instantiated by class name from FileBrowser, so the class name must stay
public class i implements FileManager
{
	public FileConnection connection;
	
	public final Enumeration listRoots()
	{
		return FileSystemRegistry.listRoots();
	}

	public final Enumeration listFiles(String paramString)
			throws IOException
	{
		FileConnection localFileConnection = null;
		try {
			// Opened read-only and closed in finally.
			localFileConnection = (FileConnection) Connector.open(paramString, Connector.READ);

			return localFileConnection.list();
		} finally {
			if (localFileConnection != null)
				localFileConnection.close();
		}
	}

	public final DataOutputStream openOutputStream(String paramString)
			throws IOException
	{
		// Kept in a field so closeConnection can close it after the caller finishes with the
		// returned stream.
		this.connection = (FileConnection)Connector.open(paramString);

		// Creates the file if absent, else empties it so no old bytes stay after the new content.
		if (!this.connection.exists()) {
			this.connection.create();
		} else {
			this.connection.truncate(0);
		}

		this.connection.setWritable(true);

		return this.connection.openDataOutputStream();
	}

	public final void closeConnection() throws IOException {
		if (this.connection != null)
			this.connection.close();
	}
}
