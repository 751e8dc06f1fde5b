/*
 * Shows the shared GpsLocator's latitude, longitude, altitude and speed on a form. refresh
 * re-reads those public fields into the string items, and the form keeps no other state, so its
 * text is only as current as the last refresh call. The commands show the track status screen,
 * call Aldadex_2.stop, or open a WaypointNameForm that is given this form.
 */
package unnamed;

import Aldadex.Aldadex_2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class GpsInfoForm extends Form
  implements CommandListener
{
  private StringItem speedItem;
  private StringItem latitudeItem;
  private StringItem longitudeItem;
  private StringItem altitudeItem;
  private GpsLocator gps;
  private Command switchCommand;
  private Command stopCommand;
  private Command sendMarkerCommand;

  public GpsInfoForm()
  {
    super("GPS信息");

    this.gps = Aldadex_2.getGps();

    this.latitudeItem = new StringItem("纬度:", "");
    append(this.latitudeItem);

    this.longitudeItem = new StringItem("经度:", " \n");
    append(this.longitudeItem);

    this.altitudeItem = new StringItem("高度:", " \n");
    append(this.altitudeItem);

    this.speedItem = new StringItem("速度:", " \n");
    append(this.speedItem);

    this.stopCommand = new Command("停止", Command.STOP, 0);

    this.switchCommand = new Command("切换", Command.SCREEN, 0);

    this.sendMarkerCommand = new Command("发送地标", Command.SCREEN, 0);

    addCommand(this.stopCommand);
    addCommand(this.switchCommand);
    addCommand(this.sendMarkerCommand);

    setCommandListener(this);
  }

  public final void refresh() {
    updateItems();
  }

  public final void commandAction(Command paramCommand, Displayable paramDisplayable) {
    if (paramCommand == this.switchCommand)
      Aldadex_2.display(Aldadex_2.getTrackStatus());
    else if (paramCommand == this.stopCommand)
      Aldadex_2.stop();
    else if (paramCommand == this.sendMarkerCommand)
      Aldadex_2.display(new WaypointNameForm(this));
  }

  private void updateItems()
  {
    float f = this.gps.latitude;
    float f1 = this.gps.longitude;

    // Latitude and longitude are updated together and only when longitude is a number. Before any
    // fix both fields are still 0.0, so the form then shows 0.0度.
    if (!Float.isNaN(f1)) {
      this.latitudeItem.setText(f + "度\n");
      this.longitudeItem.setText(f1 + "度\n");
    }
     f = this.gps.altitude;
    // A NaN altitude leaves the previous altitude text in place.
    if (!Float.isNaN(f)) {
      this.altitudeItem.setText(f + " 米\n");
    }

    // Speed is shown without a NaN check or a unit.
    this.speedItem.setText(this.gps.speed + "\n");
  }
}
