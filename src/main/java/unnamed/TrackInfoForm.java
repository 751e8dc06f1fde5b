/*
 * Shows live recording status from the shared GpsLocator and TrackRecorder, plus the upload
 * queue's sent counts. updateInfo re-reads all of them each time it is called. The commands show
 * the GPS status screen, call Aldadex_2.stop, or open a WaypointNameForm that is given this form.
 */
package unnamed;

import Aldadex.Aldadex_2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class TrackInfoForm extends Form
  implements CommandListener
{
  private Command switchCommand;
  private Command stopCommand;
  private Command sendMarkerCommand;
  private StringItem fileNameItem;
  private StringItem pointsItem;
  private StringItem speedItem;
  private StringItem distanceItem;
  private StringItem sentMarkersItem;
  private GpsLocator gps;
  private TrackRecorder track;

  public TrackInfoForm()
  {
    super("轨迹信息");

    this.gps = Aldadex_2.getGps();
    this.track = Aldadex_2.getTrack();

    this.pointsItem = new StringItem("轨迹航点:", " \n");
    append(this.pointsItem);

    this.speedItem = new StringItem("当前速度:", " \n");
    append(this.speedItem);

    this.distanceItem = new StringItem("前进距离:", " \n");
    append(this.distanceItem);

    this.sentMarkersItem = new StringItem("已发送路标:", " \n");
    append(this.sentMarkersItem);

    this.fileNameItem = new StringItem("文件名:", " \n");
    append(this.fileNameItem);

    this.stopCommand = new Command("停止", Command.STOP, 0);

    this.switchCommand = new Command("切换", Command.SCREEN, 0);

    this.sendMarkerCommand = new Command("发送地标", Command.SCREEN, 0);

    addCommand(this.stopCommand);
    addCommand(this.switchCommand);
    addCommand(this.sendMarkerCommand);

    setCommandListener(this);
  }

  public final void updateInfo() {
    float f1 = this.gps.speed; //当前速度
    float f2 = this.gps.distance; //前进距离
    // trackName is empty until a recording has started.
    this.fileNameItem.setText(this.track.trackName + "\n");
    // The recorded count comes from the track's record store and reads 0 when no store is open;
    // the sent count is the upload queue's trackSent counter.
    this.pointsItem.setText("记录" + this.track.getRecordCount() + "个," + "已发送" + Aldadex_2.uploadQueue.trackSent + "个\n");

    // A NaN speed keeps the last speed text.
    if (!Float.isNaN(f1)) {
     this.speedItem.setText(f1 + "公里/小时\n");
    }
    if (!Float.isNaN(f2)) {
      // The metre total is shown as metres below 1000 and as kilometres otherwise, e.g. 2500
      // becomes 2.5公里.
      if (f2 < 1000.0F)
        this.distanceItem.setText(f2 + "米\n");
      else
        this.distanceItem.setText(f2 / 1000.0F + "公里\n");
    }
    // The sent-marker count comes from the upload queue's markSent counter.
    this.sentMarkersItem.setText(Aldadex_2.uploadQueue.markSent + "个");
  }

  public final void commandAction(Command paramCommand, Displayable paramDisplayable) {
    if (paramCommand == this.switchCommand)
      Aldadex_2.display(Aldadex_2.getGpsStatus());
    else if (paramCommand == this.stopCommand)
      Aldadex_2.stop();
    else if (paramCommand == this.sendMarkerCommand)
      Aldadex_2.display(new WaypointNameForm(this));
  }
}
