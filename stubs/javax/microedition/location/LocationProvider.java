/*
 * Stand-in for the JSR-179 Location API and the phone's GPS receiver. It replays fixes to the
 * listener: lines "latitude,longitude,altitude,speed" from the file that the system property
 * gps.fixes names, one every gps.interval milliseconds (default: the interval the listener asks
 * for), from the first line again when the file ends. With no file it sends nothing, like a
 * receiver with no fix.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationProvider {

    public static LocationProvider getInstance(Criteria criteria) {
        return new LocationProvider();
    }

    public void setLocationListener(final LocationListener listener, int interval, int timeout, int maxAge) {
        String file = System.getProperty("gps.fixes");
        if (listener == null || file == null) {
            return;
        }
        final List<Location> fixes = new ArrayList<Location>();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split(",");
                if (f.length == 4) {
                    fixes.add(new Location(new QualifiedCoordinates(Double.parseDouble(f[0]),
                            Double.parseDouble(f[1]), Float.parseFloat(f[2])), Float.parseFloat(f[3])));
                }
            }
        } catch (IOException e) {
            System.err.println("GPS stand-in: " + e);
        }
        if (fixes.isEmpty()) {
            return;
        }
        final long pause = Long.getLong("gps.interval", interval * 1000L);
        Thread replay = new Thread("GPS stand-in") {
            public void run() {
                try {
                    for (int i = 0; ; i = (i + 1) % fixes.size()) {
                        Thread.sleep(pause);
                        listener.locationUpdated(LocationProvider.this, fixes.get(i));
                    }
                } catch (InterruptedException e) {
                    // the receiver is switched off
                }
            }
        };
        replay.setDaemon(true);
        replay.start();
    }
}
