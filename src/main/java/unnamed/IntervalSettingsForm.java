/*
 * Edits the minimum distance and minimum time between recorded track points. Each preference is
 * shown as an exclusive choice from a fixed table, preselected at the entry nearest the stored
 * value. OK writes the chosen table values back to the shared Preferences, saves them and returns
 * to the parent screen. Labels and values are parallel arrays, so one index selects both.
 */
package unnamed;

import Aldadex.Aldadex_2;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class IntervalSettingsForm extends Form
  implements CommandListener
{
  private Displayable parent;
  private Command cancelCommand;
  private Command okCommand;
  private ChoiceGroup distanceChoice;
  private ChoiceGroup timeChoice;
  private static final String[] distanceLabels = { "无最小间隔", "10米", "20米", "50米", "100米", "200米", "500米", "1公里" };

  /**
   * Metres, matched to distanceLabels entry by entry; both arrays must keep the same length and
   * order.
   */
  private static final int[] distanceValues = { 0, 10, 20, 50, 100, 200, 500, 1000 };
  private static final String[] timeLabels = { "无最小间隔", "10秒", "20秒", "30秒", "1分", "2分" };

  /**
   * Seconds, paired with timeLabels by index.
   */
  private static final int[] timeValues = { 0, 10, 20, 30, 60, 120 };

  public IntervalSettingsForm(Displayable paramDisplayable)
  {
    super("选项");
    this.parent = paramDisplayable;
    Preferences localPreferences = Aldadex_2.getPreferences();

    int i = localPreferences.minDistance;
    this.distanceChoice = new ChoiceGroup("最小间隔距离", Choice.EXCLUSIVE, distanceLabels, null);

    // A stored value that is not in the table is snapped to the nearest entry. For example, 700
    // picks 500米 (a gap of 200 against 300 for 1000), and OK then stores 500.
    this.distanceChoice.setSelectedIndex(findClosestIndex(distanceValues, i), true);

    i = localPreferences.minTime;
    this.timeChoice = new ChoiceGroup("最小间隔时间", Choice.EXCLUSIVE, timeLabels, null);

    this.timeChoice.setSelectedIndex(findClosestIndex(timeValues, i), true);

    this.cancelCommand = new Command("取消", Command.EXIT, 1);
    this.okCommand = new Command("确认", Command.OK, 1);

    append(this.distanceChoice);
    append(this.timeChoice);

    addCommand(this.cancelCommand);
    addCommand(this.okCommand);

    setCommandListener(this);
  }

  public final void commandAction(Command paramCommand, Displayable paramDisplayable) {
    if (paramCommand == this.okCommand) {
      Preferences localPreferences = Aldadex_2.getPreferences();
      localPreferences.minDistance = distanceValues[this.distanceChoice.getSelectedIndex()];
      localPreferences.minTime = timeValues[this.timeChoice.getSelectedIndex()];
      localPreferences.save();
      Aldadex_2.display(this.parent);
    } else if (paramCommand == this.cancelCommand) {
      Aldadex_2.display(this.parent);
    }
  }

  private static int findClosestIndex(int[] paramArrayOfInt, int paramInt) {
    // bestGap = -1 means no candidate yet. -1 is returned only for an empty array.
    int bestIndex = -1;
    int bestGap = -1;
    for (int i = 0; i < paramArrayOfInt.length; i++) {
      int gap = Math.abs(paramArrayOfInt[i] - paramInt);
      // A later entry replaces the best only when its gap is strictly smaller, so ties keep the
      // lower index. For example, 15 against 10 and 20 gives gaps of 5 and 5 and picks 10.
      if ((bestGap <= gap) && (bestGap >= 0))
        continue;
      bestGap = gap;
      bestIndex = i;
    }
    return bestIndex;
  }
}
