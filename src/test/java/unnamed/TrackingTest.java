/*
 * Drives login, track start, recording, uploads and the status screens against the local tracking
 * site and replayed fixes. Uploaded marks and points are checked line by line in the files the
 * site writes. The record helper sets the preferences so that several tests start recording
 * without the login and option screens.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import Aldadex.Aldadex_2;

/** Log in, start a track, record, upload, status screens, stop, waypoints. */
public class TrackingTest extends PhoneTest {

    /**
     * Item 2 of the login form holds the status text shown after a login attempt.
     */
    private static String message(LoginForm form) {
        return ((StringItem) form.get(2)).getText();
    }

    private static void login(LoginForm form, String user, String password) {
        ((TextField) form.get(0)).setString(user);
        ((TextField) form.get(1)).setString(password);
        press("登录");
    }

    /** Logs in as demo by the preferences, with options 0/0 and today's track already chosen. */
    private static void record() throws Exception {
        // Group 32001 ends each uploaded line; 开始 then opens TrackInfoForm directly, without the
        // login or track options screens.
        Preferences preferences = Aldadex_2.getPreferences();
        preferences.userName = "demo";
        preferences.lastDate = Aldadex_2.getDateStr(1);
        preferences.groupId = "32001";
        press("选项");
        IntervalSettingsForm options = waitFor(IntervalSettingsForm.class);
        ((ChoiceGroup) options.get(0)).setSelectedIndex(0, true);
        ((ChoiceGroup) options.get(1)).setSelectedIndex(0, true);
        press("确认");
        waitFor(MainForm.class);
        press("开始");
        waitFor(TrackInfoForm.class);
    }

    @Test
    public void loginRefusesBadAccountsAndSavesAGoodOne() throws Exception {
        press("开始");
        waitFor(LoginForm.class);
        press("取消");
        waitFor(MainForm.class);
        press("开始");
        final LoginForm form = waitFor(LoginForm.class);
        Thread.sleep(300); // LoginTask starts waiting for the form
        // A two-letter user name is refused with no wait: the message is set right after the press
        // and is unchanged 500 ms later.
        login(form, "ab", "demo123");
        assertEquals("用户名和密码错误，请重新输入", message(form));
        Thread.sleep(500);
        assertEquals("nothing is posted", "用户名和密码错误，请重新输入", message(form));

        // A wrong password is refused by the site, so the reply comes later and with a different
        // text than the local refusal.
        login(form, "demo", "wrong-password");
        waitUntil(() -> message(form).equals("用户名密码错误，请重试"));
        Thread.sleep(300); // LoginTask waits for the form again

        login(form, "demo", "demo123");
        waitFor(TrackOptionsForm.class);
        // The good login leads on to the track options and saves the user name.
        assertEquals("demo", new Preferences().userName);
    }

    @Test
    public void startingATrackSavesTheChoiceAndOpensTheDatedStore() throws Exception {
        // Only the user name is set, so 开始 shows the track options; confirming saves group 32001
        // and today's date and opens a store named in the form yyyy-MM-dd HH:mm.
        Aldadex_2.getPreferences().userName = "demo";
        press("开始");
        waitFor(TrackOptionsForm.class);
        press("确认");
        waitFor(TrackInfoForm.class);
        Preferences saved = new Preferences();
        assertEquals("32001", saved.groupId);
        assertEquals(Aldadex_2.getDateStr(1), saved.lastDate);
        String name = Aldadex_2.getTrack().trackName;
        assertTrue(name, name.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains(name));

        // With today's date now saved, the second 开始 skips the options.
        press("停止");
        waitFor(MainForm.class);
        press("开始");
        waitFor(TrackInfoForm.class);
    }

    @Test
    public void recordedPointsAreStoredAndUploaded() throws Exception {
        new File(RECEIVED, "pup.txt").delete();
        record();
        // Waits for two uploaded points so recording and upload are both under way before
        // stopping.
        waitUntil(() -> Aldadex_2.uploadQueue.trackSent >= 2);
        String name = Aldadex_2.getTrack().trackName;
        press("停止");
        waitFor(MainForm.class);

        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] point = store.getRecord(1);
        assertEquals(6, point.length);
        // The first 3 bytes hold latitude times 46603, high byte first; the masks stop sign
        // extension of each byte.
        int latitude = (point[0] & 0xFF) << 16 | (point[1] & 0xFF) << 8 | point[2] & 0xFF;
        assertEquals(39.904, latitude / 46603.0, 0.01);
        // The store's count is final after stopping, so every stored point must reach the site as
        // one line. Each line holds pp, latitude, longitude, the fix's altitude, a 14-digit field,
        // the user, a 4-digit field, a number, the fix's speed 1.4 and the group.
        waitUntil(() -> Aldadex_2.uploadQueue.trackSent == store.getNumRecords());
        List<String> lines = received("pup.txt");
        assertEquals(store.getNumRecords(), lines.size());
        for (String line : lines) {
            assertTrue(line, line.matches("pp,39\\.90\\d*,116\\.40\\d*,\\d+,\\d{14},demo,\\d{4},[\\d.]+,1\\.4,32001"));
        }
    }

    @Test
    public void westernPointsAndWaypointsAreUploadedInUtf8() throws Exception {
        new File(RECEIVED, "pup.txt").delete();
        new File(RECEIVED, "mup.txt").delete();
        File fixes = new File("target/west.txt");
        // Two fixes with negative longitudes; the MIDlet is restarted so the GPS provider reads
        // the new file when its listener is set.
        Files.write(fixes.toPath(), Arrays.asList("40.7128,-74.0060,10,1.4", "40.7138,-74.0071,10,1.4"));
        Aldadex_2.exit();
        System.setProperty("gps.fixes", fixes.getPath());
        start();
        record();
        waitUntil(() -> Aldadex_2.uploadQueue.trackSent >= 1);
        String point = received("pup.txt").get(0);
        assertTrue(point, point.matches("pp,40\\.71\\d*,-74\\.0\\d*,10,\\d{14},demo,\\d{4},[\\d.]+,1\\.4,32001"));

        // A non-ASCII user name must arrive unchanged in the mark line sent to mup.php.
        Aldadex_2.getPreferences().userName = "josé";
        press("发送地标");
        waitFor(WaypointNameForm.class).setString("Pier");
        press("确认");
        waitUntil(() -> Aldadex_2.uploadQueue.markSent == 1);
        String mark = received("mup.txt").get(0);
        assertTrue(mark, mark.matches("mm,40\\.71\\d*,-74\\.0\\d*,10,\\d{14},josé,Pier,-,1\\.4,32001"));
    }

    @Test
    public void resumingKeepsTheRecording() throws Exception {
        record();
        TrackRecorder track = Aldadex_2.getTrack();
        // Pausing and resuming must keep the same recorder, which goes on adding points, and the
        // track status screen.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(track, Aldadex_2.getTrack());
        waitUntil(() -> track.getRecordCount() > 0);
        assertTrue(current() instanceof TrackInfoForm);
    }

    @Test
    public void statusScreensShowTheFiguresAndSwitch() throws Exception {
        record();
        waitUntil(() -> Aldadex_2.getTrack().getRecordCount() > 0);
        TrackInfoForm track = Aldadex_2.getTrackStatus();
        track.updateInfo();
        assertTrue(((StringItem) track.get(0)).getText().startsWith("记录" + Aldadex_2.getTrack().getRecordCount() + "个,已发送"));
        // 1.4 is the fix speed that also ends the uploaded lines, shown here with the unit 公里/小时.
        assertEquals("1.4公里/小时\n", ((StringItem) track.get(1)).getText());
        assertEquals(Aldadex_2.getTrack().trackName + "\n", ((StringItem) track.get(4)).getText());

        press("切换");
        GpsInfoForm gps = waitFor(GpsInfoForm.class);
        gps.refresh();
        assertEquals(Aldadex_2.getGps().latitude + "度\n", ((StringItem) gps.get(0)).getText());
        assertEquals("1.4\n", ((StringItem) gps.get(3)).getText());
        press("切换");
        waitFor(TrackInfoForm.class);
        press("停止");
        waitFor(MainForm.class);
        assertEquals(0, Aldadex_2.getTrack().getRecordCount());
    }

    @Test
    public void waypointIsQueuedWithItsNameEncodedAndUploaded() throws Exception {
        new File(RECEIVED, "mup.txt").delete();
        record();
        waitUntil(() -> Aldadex_2.getGps().latitude > 1);
        press("发送地标");
        WaypointNameForm form = waitFor(WaypointNameForm.class);
        // The comma in the name is sent as the percent-encoded bytes shown and the space as +, so
        // the name cannot split the comma-separated line.
        form.setString("Tea, house");
        press("确认");
        waitUntil(() -> Aldadex_2.uploadQueue.markSent == 1);
        List<String> lines = received("mup.txt");
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches("mm,39\\.90\\d*,116\\.40\\d*,\\d+,\\d{14},demo,Tea%EF%BC%8C\\+house,-,1\\.4,32001"));
    }

    @Test
    public void uploadWaitsWhileTheSiteIsUnreachableAndSendsLater() throws Exception {
        new File(RECEIVED, "mup.txt").delete();
        // Shows the track status screen without starting a track, so only the mark goes to the
        // queue.
        Aldadex_2.display(Aldadex_2.getTrackStatus());
        waitFor(TrackInfoForm.class);
        waitUntil(() -> Aldadex_2.getGps().latitude != 0);
        String port = System.getProperty("https.proxyPort");
        AtomicInteger attempts = new AtomicInteger();
        // A server on a free port that accepts and closes each connection, so every post fails;
        // its thread ends when the socket closes at the end of the try.
        try (ServerSocket unreachable = new ServerSocket(0)) { // drops every connection
            System.setProperty("https.proxyPort", "" + unreachable.getLocalPort());
            new Thread(() -> {
                try {
                    while (true) {
                        unreachable.accept().close();
                        attempts.incrementAndGet();
                    }
                } catch (IOException e) {
                    // closed
                }
            }).start();
            press("发送地标");
            waitFor(WaypointNameForm.class);
            press("确认");
            waitUntil(() -> attempts.get() > 0);
            Thread.sleep(1000);
            // Fewer than 30 attempts in a second shows the queue pauses between failed posts
            // instead of retrying in a tight loop; failed posts leave the mark in its store.
            assertTrue(attempts + " posts in 1 s", attempts.get() < 30);
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        // With the site's port back, the kept mark is sent once.
        waitUntil(() -> Aldadex_2.uploadQueue.markSent == 1);
        assertEquals(1, received("mup.txt").size());
    }

    @Test
    public void waypointWithoutAFixIsRefused() throws Exception {
        Aldadex_2.exit();
        // Without gps.fixes the provider sends no fix, so the GPS reader has no position.
        System.clearProperty("gps.fixes");
        start();
        Aldadex_2.display(Aldadex_2.getTrackStatus());
        waitFor(TrackInfoForm.class);
        press("发送地标");
        waitFor(WaypointNameForm.class);
        press("确认");
        assertEquals("GPS无数据，返回", waitFor(Alert.class).getString());
        Thread.sleep(500);
        // Half a second later the mark store is still empty and nothing was sent, so the refused
        // mark never reached the queue.
        assertEquals(0, RecordStore.openRecordStore("mark", false).getNumRecords());
        assertEquals(0, Aldadex_2.uploadQueue.markSent);
    }
}

