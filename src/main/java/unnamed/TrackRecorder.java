/*
 * Records a GPS track. start reads the interval preferences, opens a record store named after the
 * current time and launches a polling thread. Every two seconds the thread reads the shared
 * GpsLocator; once enough time has passed and the distance has grown past the minimum, it appends
 * a packed 6-byte latitude/longitude record and queues a comma-separated point for upload. stop
 * ends the loop and closes the store, and exportKml later reads a store back by name and writes it
 * as KML.
 */
package unnamed;

import Aldadex.Aldadex_2;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//记录轨迹文件
public final class TrackRecorder
  implements Runnable
{
  /**
   * Opened by start and set to null by stop; recordPoint writes only while it is non-null.
   */
  private RecordStore store;
  public String trackName;
  private String userName;
  private String hmName;
  /**
   * Volatile so the polling thread sees the flag set by stop; the thread checks it once per loop,
   * after its sleep.
   */
  private volatile boolean stopped;
  private float minDistance;
  private long minIntervalMs;
  /**
   * fastTime and slowTime add up the milliseconds of ticks whose speed is at or above 3 and below
   * 3; start resets both.
   */
  private int fastTime;
  private int slowTime;
  /**
   * Taken from the groupId preference and sent as the last field of each uploaded point.
   */
  private String sessionTag;

  public TrackRecorder()
  {
    this.store = null;

    this.trackName = "";
  }

  public final void start() throws RecordStoreException {
    Preferences prefs = Aldadex_2.getPreferences();
    // The minDistance and minTime preferences hold the minimum distance in metres and the minimum
    // time in seconds, as set by IntervalSettingsForm.
    this.minDistance = prefs.minDistance;
    // Computed in int and then widened, e.g. 120 seconds gives 120000.
    this.minIntervalMs = (prefs.minTime * 1000);
    this.slowTime = (this.fastTime = 0);
    this.store = null;
    this.userName = prefs.userName;
    this.sessionTag = prefs.groupId;
    try {
      this.trackName = Aldadex_2.getDateString(System.currentTimeMillis());
      this.hmName = Aldadex_2.getHMName();

      this.store = RecordStore.openRecordStore(this.trackName, true);
      // stopped is cleared before the thread starts so the new loop does not exit at once.
      this.stopped = false;
      new Thread(this).start();
    } catch (RecordStoreException e) {
      if (this.store != null) {
        this.store.closeRecordStore();
      }
      throw e;
    }
  }

  public final void stop()
  {
    this.stopped = true;
    if (this.store != null) {
      try {
        this.store.closeRecordStore();
      }
      catch (Exception localException)
      {
      }
      this.store = null;
    }
  }

  public final int getRecordCount()
  {
    int count = 0;
    if (this.store != null) {
      try {
        count = this.store.getNumRecords();
      }
      catch (Exception e) {
      }
    }
    return count;
  }

  public final void run() {
    // lastPointTime is the time of the last recorded point, lastTick the previous tick, and
    // lastDistance the cumulative distance at the last recorded point.
    long lastPointTime = 0L;
    long lastTick = 0L;

    float lastDistance = 0.0F;

    GpsLocator gps = Aldadex_2.getGps();

    while (!this.stopped) {
      try {
        // Each tick sleeps first, so the first sample comes two seconds after start and stop takes
        // effect within one sleep.
        Thread.sleep(2000L);

        long now = System.currentTimeMillis();
        if (lastTick == 0L) {
          lastTick = now;
        }
        long elapsed = now - lastTick;
        // lastTick advances even on ticks skipped below, so time without a fix is never added to
        // slowTime or fastTime.
        lastTick = now;

        float latitude = gps.latitude;
        float longitude = gps.longitude;
        float altitude = gps.altitude;
        float speed = gps.speed;

        // Points are considered only when neither coordinate is 0. This skips the initial 0 before
        // any fix; negative (south or west) coordinates are kept.
        if ((latitude == 0.0F) || (longitude == 0.0F))
          continue;
        // For example, a 2000 ms tick at speed 5 adds 2000 to fastTime.
        if (speed < 3.0F)
          this.slowTime = ((int)(this.slowTime + elapsed));
        else {
          this.fastTime = ((int)(this.fastTime + elapsed));
        }

        float distance = gps.distance;
        // The negated comparison also skips a NaN distance; an equal or smaller total means no
        // movement since the last recorded point.
        if (!(distance > lastDistance)) {
          continue;
        }

        float gain = distance - lastDistance;

        // lastPointTime starts at 0, so the time test always passes for the first point. The gain
        // must be strictly above minDistance: minDistance 50, lastDistance 120 and distance 175
        // give a gain of 55, which records.
        if ((now - lastPointTime >= this.minIntervalMs) && (gain > this.minDistance))
        {
          // recordPoint reads the locator's current fields, not the latitude/longitude snapshot.
          recordPoint(gps);
          lastPointTime = now;
          // lastDistance moves only when a point is recorded, so small gains add up across ticks
          // until they pass minDistance.
          lastDistance = distance;

          String time = Aldadex_2.getDateStr(2);

        	  // The upload line's fields, in order, are pp, latitude, longitude, altitude
        	  // truncated to int, time, user name, hmName, distance gain, speed and session tag.
        	  String point = "pp,"+latitude;
        	  point = point+","+longitude;
        	  point = point+","+(int)altitude;
        	  point = point+","+time;
        	  point = point+","+this.userName;
        	  point = point+","+this.hmName;
        	  point = point+","+gain;
        	  point = point+","+speed;
        	  point = point+","+this.sessionTag;
        	  Aldadex_2.uploadQueue.addTrackPoint(point);
        }
      }
      catch (InterruptedException e) {
        return;
      }
    }
  }

  // stores latitude and longitude as 24-bit fixed point values (degrees * 46603)
  private void recordPoint(GpsLocator gps) {
    try {
      byte[] record = new byte[6];
      // Each coordinate is scaled, cast toward zero, and its low 24 bits are stored high byte
      // first. For example, 30.5 gives 1421391, stored as the bytes 21, 176, 79; negative values
      // keep their two's complement low bits.
      int value = (int)(gps.latitude * 46603.0F);
      record[0] = ((byte)(value >> 16 & 0xFF));
      record[1] = ((byte)(value >> 8 & 0xFF));
      record[2] = ((byte)(value & 0xFF));

      value = (int)(gps.longitude * 46603.0F);
      record[3] = ((byte)(value >> 16 & 0xFF));
      record[4] = ((byte)(value >> 8 & 0xFF));
      record[5] = ((byte)(value & 0xFF));
      if (this.store != null)
        this.store.addRecord(record, 0, record.length);
    }
    catch (RecordStoreException e) {
    }
  }

  public static void exportKml(DataOutputStream paramDataOutputStream, String trackName, Gauge gauge)
    throws IOException, RecordStoreException
  {
    writeKml(paramDataOutputStream, trackName, gauge);
  }

  private static void writeKml(DataOutputStream paramDataOutputStream, String trackName, Gauge gauge)
    throws IOException, RecordStoreException
  {
    RecordStore store = null;
    try {
      paramDataOutputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n".getBytes());
      paramDataOutputStream.write("<kml xmlns=\"http://www.google.com/earth/kml/2\">\r\n".getBytes());
      paramDataOutputStream.write("  <Document>\r\n".getBytes());
      paramDataOutputStream.write("    <name>gpstrack.example GPS在线定位</name>\r\n".getBytes("UTF-8"));

      paramDataOutputStream.write("    <Style id=\"waypoint\">\r\n".getBytes());
      paramDataOutputStream.write("      <IconStyle>\r\n".getBytes());
      paramDataOutputStream.write("        <Icon>\r\n".getBytes());

      paramDataOutputStream.write("          <href>root://icons/bitmap-4.png</href>\r\n".getBytes());
      paramDataOutputStream.write("          <x>160</x>\r\n".getBytes());
      paramDataOutputStream.write("          <w>32</w>\r\n".getBytes());
      paramDataOutputStream.write("          <h>32</h>\r\n".getBytes());

      paramDataOutputStream.write("        </Icon>\r\n".getBytes());
      paramDataOutputStream.write("      </IconStyle>\r\n".getBytes());
      paramDataOutputStream.write("    </Style>\r\n".getBytes());

      paramDataOutputStream.write("    <Style id=\"track\">\r\n".getBytes());
      paramDataOutputStream.write("      <LineStyle>\r\n".getBytes());
      paramDataOutputStream.write("        <color>ff00ff00</color>\r\n".getBytes());
      paramDataOutputStream.write("        <width>2.5</width>\r\n".getBytes());
      paramDataOutputStream.write("      </LineStyle>\r\n".getBytes());

      paramDataOutputStream.write("    </Style>\r\n".getBytes());

      // The store is opened without create, so a missing track throws RecordStoreException to the
      // caller after the header has already been written.
      store = RecordStore.openRecordStore(trackName, false);

      int count = store.getNumRecords();
      byte[] record = new byte[6];
      //从1开始，不是0
      for (int j = 1; j <= count; j++) {
        store.getRecord(j, record, 0);

        int latitude = record[0] << 16 & 0xFF0000;
        latitude |= record[1] << 8 & 0xFF00;
        latitude |= record[2] & 0xFF;
        // When bit 23 is set the top byte is filled with ones, so the bytes FF FF FF become -1
        // rather than 16777215.
        latitude |= (latitude & 0x800000) != 0 ? -16777216 : 0;
        int longitude = record[3] << 16 & 0xFF0000;
        longitude |= record[4] << 8 & 0xFF00;
        longitude |= record[5] & 0xFF;
        longitude |= (longitude & 0x800000) != 0 ? -16777216 : 0;

        // The first record opens both the start placemark and the track line. With a single
        // record, j is both 1 and count, so the line holds one coordinate and the start and end
        // points coincide.
        if (j == 1) {
          paramDataOutputStream.write("    <Placemark>\r\n".getBytes());
          paramDataOutputStream.write("      <name>起点</name>\r\n".getBytes("UTF-8"));
          paramDataOutputStream.write("      <styleUrl>#waypoint</styleUrl>\r\n".getBytes());
          paramDataOutputStream.write("      <Point>\r\n".getBytes());
          paramDataOutputStream.write("        <coordinates>\r\n".getBytes());

          writeCoordinate(paramDataOutputStream, latitude, longitude);

          paramDataOutputStream.write("        </coordinates>\r\n".getBytes());
          paramDataOutputStream.write("      </Point>\r\n".getBytes());
          paramDataOutputStream.write("    </Placemark>\r\n".getBytes());

          paramDataOutputStream.write("    <Placemark>\r\n".getBytes());
          paramDataOutputStream.write("      <name>Track</name>\r\n".getBytes());
          paramDataOutputStream.write("      <styleUrl>#track</styleUrl>\r\n".getBytes());
          paramDataOutputStream.write("      <LineString>\r\n".getBytes());
          paramDataOutputStream.write("        <coordinates>\r\n".getBytes());
        }

        writeCoordinate(paramDataOutputStream, latitude, longitude);

        // The last record closes the line and repeats its own coordinate as the end placemark.
        if (j == count) {
          paramDataOutputStream.write("        </coordinates>\r\n".getBytes());
          paramDataOutputStream.write("      </LineString>\r\n".getBytes());
          paramDataOutputStream.write("    </Placemark>\r\n".getBytes());

          paramDataOutputStream.write("    <Placemark>\r\n".getBytes());
          paramDataOutputStream.write("      <name>终点</name>\r\n".getBytes("UTF-8"));
          paramDataOutputStream.write("      <styleUrl>#waypoint</styleUrl>\r\n".getBytes());
          paramDataOutputStream.write("      <Point>\r\n".getBytes());
          paramDataOutputStream.write("        <coordinates>\r\n".getBytes());

          writeCoordinate(paramDataOutputStream, latitude, longitude);

          paramDataOutputStream.write("        </coordinates>\r\n".getBytes());
          paramDataOutputStream.write("      </Point>\r\n".getBytes());
          paramDataOutputStream.write("    </Placemark>\r\n".getBytes());
        }

        if (gauge != null) {
          // Progress is scaled to 0..10, e.g. record 5 of 25 gives 2.
          gauge.setValue(j * 10 / count);
        }
        try {
          // The pause makes export time grow with the number of points; an interrupt only skips
          // the pause.
          Thread.sleep(100L);
        }
        catch (InterruptedException e)
        {
        }
      }

      paramDataOutputStream.write("  </Document>\r\n".getBytes());
      paramDataOutputStream.write("</kml>\r\n".getBytes());
    }
    finally
    {
      try
      {
        if (store != null)
          store.closeRecordStore();
      }
      catch (Exception e) {
      }
    }
  }

  private static void writeCoordinate(DataOutputStream paramDataOutputStream, int latitude, int longitude) throws IOException
  {
    // KML orders a coordinate as longitude, latitude, altitude, so longitude goes first and
    // altitude is written as 0. Dividing by 46603 undoes the scaling done in recordPoint.
    paramDataOutputStream.write((longitude / 46603.0F + "").getBytes());
    paramDataOutputStream.write(",".getBytes());
    paramDataOutputStream.write((latitude / 46603.0F + "").getBytes());

    paramDataOutputStream.write(",0\r\n".getBytes());
  }
}
