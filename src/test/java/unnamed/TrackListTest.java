/*
 * Checks the track list screens against track stores written directly by the test: the empty case,
 * sorting, details, saving a track as KML through the file and folder browsers, and deleting. The
 * track helper writes points in the recorder's 6-byte format, and the select helpers pick a list
 * entry before pressing a command.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** List tracks, track details, save as KML, delete a track. */
public class TrackListTest extends PhoneTest {

    private static final File ROOT = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");

    /** A track store holding the points as TrackRecorder stores them: 24-bit degrees * 46603. */
    private static void track(String name, double... latitudeLongitude) throws Exception {
        // Each point is 6 bytes, latitude then longitude, each value in 3 bytes high first; 39.9
        // gives 1859459 (the int cast truncates 1859459.7), stored as 28, 95, 131. Since 46603 *
        // 360 = 16777080 is just below 2^24, values up to 360 degrees fit in 3 bytes.
        RecordStore store = RecordStore.openRecordStore(name, true);
        for (int i = 0; i < latitudeLongitude.length; i += 2) {
            byte[] point = new byte[6];
            for (int j = 0; j < 2; j++) {
                int value = (int) (latitudeLongitude[i + j] * 46603);
                point[3 * j] = (byte) (value >> 16);
                point[3 * j + 1] = (byte) (value >> 8);
                point[3 * j + 2] = (byte) value;
            }
            store.addRecord(point, 0, 6);
        }
        store.closeRecordStore();
    }

    private static void select(int index, String command) {
        ((List) current()).setSelectedIndex(index, true);
        press(command);
    }

    private static void select(String entry, String command) {
        List list = (List) current();
        int index = 0;
        // An absent entry runs past the end, and getString then throws IndexOutOfBoundsException.
        while (!list.getString(index).equals(entry)) {
            index++;
        }
        select(index, command);
    }

    @Test
    public void noTrackShowsTheMessage() throws Exception {
        press("轨迹");
        assertEquals("您还没有记录任何轨迹.", waitFor(Alert.class).getString());
    }

    @Test
    public void listIsSortedWithoutTheQueueAndPreferenceStores() throws Exception {
        // Created out of order; only three entries show, so the queue's mark and track stores and
        // the preference store are left out, and the names appear in ascending order.
        track("2026-03-01 10:00");
        track("2025-12-31 23:59");
        track("2026-03-01 09:30");
        press("轨迹");
        List list = waitFor(TrackListForm.class);
        assertEquals(3, list.size());
        assertEquals(Arrays.asList("2025-12-31 23:59", "2026-03-01 09:30", "2026-03-01 10:00"),
                Arrays.asList(list.getString(0), list.getString(1), list.getString(2)));
    }

    @Test
    public void detailsShowNameAndPoints() throws Exception {
        track("2026-03-01 10:00", 39.9, 116.4, 39.91, 116.41, 39.92, 116.42);
        press("轨迹");
        waitFor(TrackListForm.class);
        select(0, "详细");
        TrackDetailsForm details = waitFor(TrackDetailsForm.class);
        assertEquals("2026-03-01 10:00\n", ((StringItem) details.get(0)).getText());
        assertEquals("3\n", ((StringItem) details.get(1)).getText());
        assertTrue(((StringItem) details.get(2)).getText().endsWith("字节\n"));
    }

    @Test
    public void trackIsSavedAsKmlThroughTheFileBrowsers() throws Exception {
        // Prepares the folder and removes an earlier KML so the file read below is the one this
        // test saves; its name is the track name with the space and colon turned into underscores.
        new File(ROOT, "tracks").mkdirs();
        File kml = new File(ROOT, "tracks/2026-03-01_10_00.kml");
        kml.delete();
        track("2026-03-01 10:00", 39.9042, 116.4074, 39.9051, 116.4089, 39.9063, 116.4101);
        press("轨迹");
        waitFor(TrackListForm.class);
        select(0, "另存为文件");
        waitFor(FileBrowser.class);
        select("c/", "确认");
        DirectoryBrowser folders = waitFor(DirectoryBrowser.class);
        select("tracks/", "确认");
        // The folder screen is again a DirectoryBrowser, so the wait compares identity to see the
        // new one.
        waitUntil(() -> current() != folders && current() instanceof DirectoryBrowser);
        assertEquals("file:///c/tracks/", ((List) current()).getTitle());
        select(0, "确认");
        // After the save form, the main screen comes back before the file is read.
        waitFor(KmlSaveForm.class);
        waitFor(MainForm.class);

        String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.indexOf("起点") < text.indexOf("<LineString>") && text.indexOf("</LineString>") < text.indexOf("终点"));
        Matcher point = Pattern.compile("([\\d.]+),([\\d.]+),0\\s").matcher(text);
        // Five coordinates, longitude first: the start mark at the first point, the three line
        // points, and the end mark at the last point. The 0.0001 tolerance covers the up to
        // 1/46603 degree lost when points are stored.
        double[] expected = {116.4074, 39.9042, 116.4074, 39.9042, 116.4089, 39.9051, 116.4101, 39.9063, 116.4101, 39.9063};
        for (int i = 0; i < expected.length; i += 2) {
            assertTrue(point.find());
            assertEquals(expected[i], Double.parseDouble(point.group(1)), 0.0001);
            assertEquals(expected[i + 1], Double.parseDouble(point.group(2)), 0.0001);
        }
        assertFalse(point.find());
    }

    @Test
    public void deleteRemovesTheStore() throws Exception {
        track("2026-03-01 10:00", 39.9, 116.4);
        press("轨迹");
        waitFor(TrackListForm.class);
        select(0, "删除");
        // Deleting shows a confirmation alert and removes the record store itself.
        assertEquals("删除 \"2026-03-01 10:00\".", waitFor(Alert.class).getString());
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("2026-03-01 10:00"));
    }
}
