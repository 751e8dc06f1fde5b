/*
 * Lets the user pick a storage root to save a file under. The constructor fills an implicit list
 * with the roots reported by a file manager loaded by class name. Choosing an item or OK turns the
 * chosen root into a file URL and opens a DirectoryBrowser with the same file name, track id,
 * parent screen and file manager, while Cancel returns to the parent screen.
 */
package unnamed;

import Aldadex.Aldadex_2;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class FileBrowser extends List
  implements CommandListener
{
  private Displayable parent;
  private String fileName;
  private int trackId;
  private Command okCommand;
  private Command cancelCommand;
  private i fileManager;

  public FileBrowser(Displayable paramDisplayable, String paramString, int paramInt)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException
  {
    super("保存文件到:", List.IMPLICIT);

    this.parent = paramDisplayable;
    this.fileName = paramString;
    this.trackId = paramInt;

    // Reflection failures leave the constructor as the declared exceptions, so no list is built
    // when the class cannot be loaded.
    this.fileManager = ((i)Class.forName("unnamed.i").newInstance());

    Enumeration localEnumeration = this.fileManager.listRoots();
    while (localEnumeration.hasMoreElements()) {
      append((String)localEnumeration.nextElement(), null);
    }

    this.okCommand = new Command("确认", Command.OK, 0);

    this.cancelCommand = new Command("取消", Command.CANCEL, 0);

    addCommand(this.okCommand);
    addCommand(this.cancelCommand);
    setCommandListener(this);
  }

  public final void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    // In an implicit list, SELECT_COMMAND arrives when an item is chosen, so it is handled the
    // same as OK.
    if ((paramCommand == this.okCommand) || (paramCommand == List.SELECT_COMMAND)) {
      String str = "file:///" + getString(getSelectedIndex());
      try
      {
        Aldadex_2.display(new DirectoryBrowser(this.parent, this.fileName, this.trackId, str, this, this.fileManager));
      }
      catch (Exception localException)
      {
        Aldadex_2.display(localException, this.parent);
      }
    }
    else if (paramCommand == this.cancelCommand)
      Aldadex_2.display(this.parent);
  }
}
