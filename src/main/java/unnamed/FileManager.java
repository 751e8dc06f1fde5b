/*
 * Lists the entries under a path, opens a data output stream for writing to a path, and closes the
 * connection.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/*
 * 文件访问接口，DirectoryBrowser和KmlSaveForm通过它浏览目录、写文件；由i实现
 */
public interface FileManager {

	Enumeration listFiles(String path) throws IOException;

	DataOutputStream openOutputStream(String path) throws IOException;

	void closeConnection() throws IOException;
}
