/*
 * Main menu screen: shows fixed intro text and dispatches its six commands to other screens
 * through Aldadex_2's static display helpers. The track command opens the saved-track list only
 * when more record stores exist than the fixed ones. Options opens interval settings, help and
 * about show info alerts, and exit ends the MIDlet. Start chooses one of three paths from the
 * saved preferences: login when the user is guest, direct recording when lastDate equals today's
 * date string, and the track options form otherwise.
 */
package unnamed;

import Aldadex.Aldadex_2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

/*
 * 主界面，提供功能菜单
 */
public final class MainForm extends Form implements CommandListener {

    private Command startCommand;
    private Command trackCommand;
    private Command optionsCommand;
    private Command helpCommand;
    private Command aboutCommand;
    private Command exitCommand;

    public MainForm() {
        super("Aldadex");

        append(new StringItem(null, "GPS在线定位\n"));
        append(new StringItem(null, "实时分享你的轨迹和地标\n"));
        append(new StringItem(null, "请到tracks.example/showmap查看最新公开轨迹\n"));
        append(new StringItem(null, "保密轨迹请到论坛“人在旅途”版查看、下载\n"));
        append(new StringItem(null, "\n"));
        append(new StringItem(null, "版本 1.1\n"));

        startCommand = new Command("开始", Command.SCREEN, 0);
        addCommand(startCommand);

        trackCommand = new Command("轨迹", Command.SCREEN, 1);
        addCommand(trackCommand);

        optionsCommand = new Command("选项", Command.SCREEN, 1);
        addCommand(optionsCommand);

        helpCommand = new Command("帮助", Command.SCREEN, 1);
        addCommand(helpCommand);

        aboutCommand = new Command("关于", Command.SCREEN, 1);
        addCommand(aboutCommand);

        exitCommand = new Command("退出", Command.EXIT, 0);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable disp) {
        if (command == trackCommand) {
            // With exactly three stores, 3 < 4 holds, so a three-second notice appears over this
            // form and the list is not opened.
            if (RecordStore.listRecordStores().length < 4) {
                //除preferences、mark、track外没有记录库
                Aldadex_2.display("您还没有记录任何轨迹.", 3, this);
                return;
            }
            Aldadex_2.display(new TrackListForm(this));
        } else if (command == optionsCommand) {
            Aldadex_2.display(new IntervalSettingsForm(this));
        } else if (command == helpCommand) {
            // This overload uses a zero timeout, so the help alert waits for dismissal before
            // returning here.
            Aldadex_2.display(""
                    + "Maply能够连接GPS设备，获得位置信息，"
                    + "记录轨迹，并将位置和轨迹信息实时发布到网络. "
                    + "您可以利用Maply记录自己的轨迹"
                    + "，也可以通过网络与朋友分享自己的轨迹，"
                    + "或者让家人与朋友实时了解您的位置. "
                    + "请登录www.tracks.example/showmap查看您的轨迹. ", this);
        } else if (command == aboutCommand) {
            Aldadex_2.display("2008 www.tracks.example\n", this);
        } else if (command == startCommand) { //开始轨迹
            Preferences preferences = Aldadex_2.getPreferences();
            String user = preferences.userName;
            String last=preferences.lastDate;
            String now=Aldadex_2.getDateStr(1);
            // "guest" marks a user who has not logged in; any other stored name counts as logged
            // in.
            if (!user.equals(null) && !user.equals("guest")) { //用户已登录
                // Same test LoginTask applies after a successful login: when lastDate equals
                // getDateStr(1), recording starts right away.
                if (last != null && last.equals(now)) {
                    try {
                            Aldadex_2.getTrack().start();
                            Aldadex_2.display(Aldadex_2.getTrackStatus());
                    } catch (Exception e) {
                            Aldadex_2.display(e,Aldadex_2.getTrackStatus());
                    }
                } else {
                    //今天还没提交轨迹
                    Aldadex_2.display(new TrackOptionsForm(this));
                }
            } else {
                //用户尚未登录
                Aldadex_2.display(new LoginForm());
            }
        } else if (command == exitCommand) {
            Aldadex_2.exit();
        }
    }
}
