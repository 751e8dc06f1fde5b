/*
 * Base of the UI tests: before each test it starts the MIDlet in a headless MicroEmulator with
 * in-memory record stores, sends HTTPS through a local tracking site and sets the replayed GPS
 * fixes, and after each test it exits the MIDlet. The static helpers drive the emulated screen:
 * press delivers a soft-key command by its label, waitFor and waitUntil poll the display, and
 * received reads what the site got.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import Aldadex.Aldadex_2;
import tracksite.TrackingSite;

/**
 * Starts Aldadex.Aldadex_2 in MicroEmulator before each test, as the phone does, with the GPS
 * stand-in replaying stubs/fixes.txt and the tracking-site stand-in behind the HTTPS proxy setting.
 */
public abstract class PhoneTest {

    /**
     * Directory the site writes received uploads into, and where the trust store site.p12 is read
     * from.
     */
    static final File RECEIVED = new File("target/site");
    /**
     * Static, so the site is created once per test JVM and reused by every later test.
     */
    private static TrackingSite site;

    @Before
    public void startPhone() throws Exception {
        if (site == null) {
            site = new TrackingSite(0, new File("stubs/accounts.txt"), RECEIVED);
            System.setProperty("https.proxyHost", "127.0.0.1");
            // The proxy port comes from site.getPort(), not from the 0 passed to the constructor.
            System.setProperty("https.proxyPort", "" + site.getPort());
            System.setProperty("javax.net.ssl.trustStore", new File(RECEIVED, "site.p12").getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "tracksite");
        }
        // Set before every start because some tests change or clear gps.fixes, and the GPS
        // provider reads it when its listener is set.
        System.setProperty("gps.fixes", "stubs/fixes.txt");
        System.setProperty("gps.interval", "100");
        start();
    }

    @After
    public void exitPhone() throws Exception {
        if (Aldadex_2.getInstance() != null) {
            Aldadex_2.exit();
        }
        if (Aldadex_2.getTrack().trackName.length() > 0) {
            Thread.sleep(2100); // the recorder's thread sees the stop after its 2 s sleep
        }
    }

    static void start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", "Aldadex.Aldadex_2"});
        waitFor(MainForm.class);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static List<String> labels() {
        List<String> labels = new ArrayList<String>();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            labels.add(((CommandUI) commands.elementAt(i)).getCommand().getLabel());
        }
        return labels;
    }

    /** A soft-key press on the current screen. */
    static void press(String label) {
        // An absent label gives index -1, and elementAt then throws
        // ArrayIndexOutOfBoundsException.
        Command command = ((CommandUI) display().getCurrentUI().getCommandsUI()
                .elementAt(labels().indexOf(label))).getCommand();
        display().commandAction(command, current());
    }

    static <T extends Displayable> T waitFor(final Class<T> type) throws Exception {
        waitUntil(() -> type.isInstance(current()));
        return type.cast(current());
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 200 polls 50 ms apart, about 10 s; the assert calls the condition once more, so
        // a success at the last moment still passes.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue("waited 10 s in vain", condition.call());
    }

    /** The lines that the site stand-in received at mup.php or pup.php. */
    static List<String> received(String fileName) throws Exception {
        File file = new File(RECEIVED, fileName);
        // A missing file reads as no lines, so tests delete it first to count only their own
        // uploads.
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }
}
