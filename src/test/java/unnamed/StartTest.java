/*
 * Checks the main screen after start, the interval options, the help and about alerts, and that
 * exit ends recording and the upload thread.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

import Aldadex.Aldadex_2;

/** Start, options, help and about, exit. */
public class StartTest extends PhoneTest {

    @Test
    public void startShowsMainFormAndRunsItsParts() throws Exception {
        assertTrue(current() instanceof MainForm);
        // Compared as sets, so the order of the soft keys does not matter.
        assertEquals(new HashSet<String>(Arrays.asList("开始", "轨迹", "选项", "帮助", "关于", "退出")),
                new HashSet<String>(labels()));
        assertNotNull(Aldadex_2.getTrack());
        assertNotNull(Aldadex_2.getTrackStatus());
        assertNotNull(Aldadex_2.getGpsStatus());
        assertTrue(Aldadex_2.uploadQueue.isAlive());
        // Passes once a replayed fix has set the latitude, which shows the GPS listener is
        // running.
        waitUntil(() -> Aldadex_2.getGps().latitude > 39);
    }

    @Test
    public void optionsPreselectTheNearestChoiceAndSaveOnlyOnConfirm() throws Exception {
        Preferences preferences = Aldadex_2.getPreferences();
        // With 60 and 100 stored, the form preselects 50米 and 2分, the closest choices it offers.
        preferences.minDistance = 60;
        preferences.minTime = 100;
        press("选项");
        IntervalSettingsForm form = waitFor(IntervalSettingsForm.class);
        ChoiceGroup distance = (ChoiceGroup) form.get(0);
        ChoiceGroup time = (ChoiceGroup) form.get(1);
        assertEquals("50米", distance.getString(distance.getSelectedIndex()));
        assertEquals("2分", time.getString(time.getSelectedIndex()));
        distance.setSelectedIndex(1, true);
        // Cancel must leave minDistance at 60 although choice 1 was selected.
        press("取消");
        waitFor(MainForm.class);
        assertEquals(60, preferences.minDistance);

        press("选项");
        form = waitFor(IntervalSettingsForm.class);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(7, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(2, true);
        press("确认");
        waitFor(MainForm.class);
        // A fresh Preferences reads the saved values, so this proves confirm wrote them: distance
        // choice 7 saves 1000 and time choice 2 saves 20.
        Preferences saved = new Preferences();
        assertEquals(1000, saved.minDistance);
        assertEquals(20, saved.minTime);
    }

    @Test
    public void helpAndAboutShowTheirAlerts() throws Exception {
        press("帮助");
        assertTrue(waitFor(Alert.class).getString().startsWith("Maply能够连接GPS设备"));
        Aldadex_2.getback();
        waitFor(MainForm.class);
        press("关于");
        assertEquals("2008 www.tracks.example\n", waitFor(Alert.class).getString());
    }

    @Test
    public void exitStopsTheRecorderAndTheQueue() throws Exception {
        Preferences preferences = Aldadex_2.getPreferences();
        // A user name and today's date let 开始 go straight to recording, and minimum distance and
        // time of 0 let fixes be recorded at once.
        preferences.userName = "demo";
        preferences.lastDate = Aldadex_2.getDateStr(1);
        preferences.minDistance = preferences.minTime = 0;
        press("开始");
        waitUntil(() -> Aldadex_2.getTrack().getRecordCount() > 0);
        Aldadex_2.getback();
        waitFor(MainForm.class);
        press("退出");
        // After 退出 the recorder holds no points, the queue thread ends within 2 s and the instance
        // is cleared.
        assertEquals(0, Aldadex_2.getTrack().getRecordCount());
        Aldadex_2.uploadQueue.join(2000);
        assertFalse(Aldadex_2.uploadQueue.isAlive());
        assertNull(Aldadex_2.getInstance());
    }
}
