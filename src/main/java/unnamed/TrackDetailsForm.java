/*
 * Shows a saved track's name, point count and size. It opens the record store of that name without
 * creating it, reads its record count and byte size, and closes it again; Back returns to the
 * parent screen. If the store is missing or fails, the exception is ignored and zero points and
 * zero bytes are shown.
 */
package unnamed;

import Aldadex.Aldadex_2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class TrackDetailsForm extends Form
  implements CommandListener
{
  private Displayable parent;
  private Command backCommand;

  public TrackDetailsForm(Displayable paramDisplayable, String paramString)
  {
    super("轨迹细节");
    this.parent = paramDisplayable;

    int count = 0;
    int size = 0;
    try
    {
      RecordStore store = RecordStore.openRecordStore(paramString, false);

      count = store.getNumRecords();

      size = store.getSize();
      store.closeRecordStore();
    } catch (RecordStoreException localRecordStoreException) {
    }
    append(new StringItem("文件名:", paramString + "\n"));

    append(new StringItem("记录点:", count + "\n"));
    if (size < 1024)
      append(new StringItem("文件大小:", size + " 字节\n"));
    else {
      // Kilobytes are truncated by integer division, e.g. 5000 bytes shows 4K字节.
      append(new StringItem("文件大小:", size / 1024 + "K字节\n"));
    }
    this.backCommand = new Command("后退", Command.BACK, 0);

    addCommand(this.backCommand);
    setCommandListener(this);
  }

  public final void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    if (paramCommand == this.backCommand)
      Aldadex_2.display(this.parent);
  }

}
