/*
 * Directory picker used when saving: each instance lists only the subdirectories of one path,
 * below two fixed entries for saving here and going up. Choosing a directory opens a new browser
 * for the joined path with this one as its previous screen, so going up walks back along that
 * chain. Saving opens a KmlSaveForm for the current path, and cancel returns to the screen that
 * started the browsing.
 */
package unnamed;

import Aldadex.Aldadex_2;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/*
 * 简单的文件浏览器 ，结合FileManager进行
 */
public final class DirectoryBrowser extends List implements CommandListener{

	private Displayable backParent;
	/**
	 * Screen shown for the up entry, which is the browser or screen that opened this one.
	 */
	private Displayable backPrevious;

	private Command okCommand;
	private Command cancelCommand;

	private String saveName;
	private int saveType;
	private String path;

	private FileManager fm;

	public DirectoryBrowser(Displayable parent,
			String saveName, int saveType, String path, Displayable previous,FileManager manager)
			throws IOException {
		super(path, List.IMPLICIT);
		backParent = parent;
		this.saveName=saveName;
		this.saveType=saveType;
		this.path=path;
		backPrevious=previous;

		this.fm = manager;

                Enumeration e = fm.listFiles(path);
		append("[保存]", null);
		append("[上一级目录]", null);
		while (e.hasMoreElements()) {
			String fileName = (String) e.nextElement();
			// Only entries ending in the platform separator, which are directories, are listed;
			// plain files are skipped.
			if (fileName.endsWith(System.getProperty("file.separator"))) {
                                append(fileName,null);
			}
		}

		okCommand = new Command("确认", Command.OK, 0);
		addCommand(okCommand);

		cancelCommand = new Command("取消", Command.CANCEL, 0);
		addCommand(cancelCommand);

		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable disp) {
		// Indexes 0 and 1 are the two fixed entries appended first; any higher index is a
		// directory name.
		if (command == okCommand || command == List.SELECT_COMMAND) {
                        switch (getSelectedIndex()) {
				case 0:
					Aldadex_2.display(new KmlSaveForm(backParent,saveName,saveType,path,fm));
					break;
				case 1:
					Aldadex_2.display(backPrevious);
					break;
				default:
					// Joining assumes path ends with a separator, which holds because listed names
					// end with one, e.g. "root/" plus "maps/" gives "root/maps/".
					StringBuffer sb = new StringBuffer(path);
					sb.append(getString(getSelectedIndex()));
					String link = sb.toString();
					try {
						Aldadex_2.display(new DirectoryBrowser(backParent,
								saveName, saveType, link, this, fm));
					} catch (IOException e) {
                                                //一般不会发生
						Aldadex_2.display(e, backParent);
					}
			}//end switch
		} else if (command == cancelCommand) {
			Aldadex_2.display(backParent);
		}
	}
}
