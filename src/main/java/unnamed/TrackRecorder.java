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
  private volatile boolean stopped;
  private float minDistance;
  private long minIntervalMs;
  private int fastTime;
  private int slowTime;
  private String sessionTag;

  public TrackRecorder()
  {
    this.store = null;

    this.trackName = "";
  }

  public final void start() throws RecordStoreException {
    Preferences localPreferences = Aldadex_2.getPreferences();
    // The minDistance and minTime preferences hold the minimum distance in metres and the minimum
    // time in seconds, as set by IntervalSettingsForm.
    this.minDistance = localPreferences.minDistance;
    // Seconds to milliseconds, e.g. 30 gives 30000.
    this.minIntervalMs = (localPreferences.minTime * 1000);
    this.slowTime = (this.fastTime = 0);
    this.store = null;
    this.userName = localPreferences.userName;
    this.sessionTag = localPreferences.groupId;
    try {
      this.trackName = Aldadex_2.getDateString(System.currentTimeMillis());
      this.hmName = Aldadex_2.getHMName();

      // The store is named after the date string. If two starts give the same string, the existing
      // store is reopened and appended to.
      this.store = RecordStore.openRecordStore(this.trackName, true);
      this.stopped = false;
      new Thread(this).start();
    } catch (RecordStoreException localRecordStoreException) {
      // Closes a store opened before the failure, then rethrows so the caller sees the error.
      if (this.store != null) {
        this.store.closeRecordStore();
      }
      throw localRecordStoreException;
    }
  }

  public final void stop()
  {
    // The recording thread sees this only after its current 2 s sleep. Nulling the store makes any
    // later recordPoint skip its write.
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
    // Gives 0 when not recording or when the store cannot be read.
    int i = 0;
    if (this.store != null) {
      try {
        i = this.store.getNumRecords();
      }
      catch (Exception localException) {
      }
    }
    return i;
  }

  public final void run() {
    Thread.currentThread();
    // l is the time of the last recorded point, l2 the previous tick, and f the cumulative
    // distance at the last recorded point.
    long l = 0L;
    long l2 = 0L;

    float f = 0.0F; float f2 = 0.0F;

    GpsLocator localGpsLocator = Aldadex_2.getGps();

    while (!this.stopped) {
      try {
        Thread.sleep(2000L);

        long l1 = System.currentTimeMillis();
        // On the first tick the elapsed time is 0.
        if (l2 == 0L) {
          l2 = l1;
        }
        long l3 = l1 - l2;
        l2 = l1;

        float f3 = localGpsLocator.latitude;
        float f4 = localGpsLocator.longitude;
        float f5 = localGpsLocator.altitude;
        float f6 = localGpsLocator.speed;

        // Points are considered only when neither coordinate is 0. This skips the initial 0 before
        // any fix; negative (south or west) coordinates are kept.
        if ((f3 == 0.0F) || (f4 == 0.0F))
          continue;
        if (f6 < 3.0F)
          this.slowTime = ((int)(this.slowTime + l3));
        else {
          this.fastTime = ((int)(this.fastTime + l3));
        }

        float f7 = localGpsLocator.distance;
        // This also rejects NaN. The loop waits until the cumulative distance grows past the last
        // recorded point.
        if (!(f7 > f)) {
          continue;
        }

        float f8 = f7 - f;

        // Both limits must hold, e.g. 30000 ms and 50 m needs at least 30 s and more than 50 m
        // since the last point. With both at 0, every distance gain is recorded.
        if ((l1 - l >= this.minIntervalMs) && (f8 > this.minDistance))
        {
          // recordPoint reads the locator's current fields, not the f3/f4 snapshot.
          recordPoint(localGpsLocator);
          l = l1;
          f = f7;

          String str = Aldadex_2.getDateStr(2);

          RecordStore localRecordStore = null; 

        	  // Comma-separated fields: pp, lat, lon, int altitude, time, user, hm, distance
        	  // delta, speed, session. A comma inside any value shifts the later fields.
        	  String str1 = "pp,"+f3;
        	  str1 = str1+","+f4;
        	  str1 = str1+","+(int)f5;
        	  str1 = str1+","+str;
        	  str1 = str1+","+this.userName;
        	  str1 = str1+","+this.hmName;
        	  str1 = str1+","+f8;
        	  str1 = str1+","+f6;
        	  str1 = str1+","+this.sessionTag;
        	  Aldadex_2.uploadQueue.addTrackPoint(str1);
        }
      }
      catch (InterruptedException localInterruptedException) {
        return;
      }
    }
  }

  // stores latitude and longitude as 24-bit fixed point values (degrees * 46603)
  private void recordPoint(GpsLocator paramGpsMidlet) {
    try {
      byte[] arrayOfByte = new byte[6];
      // e.g. 39.9 * 46603 = 1859459.7, truncated to 1859459, stored as bytes 28, 95, 131. 24
      // signed bits hold up to 8388607, about 180 degrees.
      int i = (int)(paramGpsMidlet.latitude * 46603.0F);
      arrayOfByte[0] = ((byte)(i >> 16 & 0xFF));
      arrayOfByte[1] = ((byte)(i >> 8 & 0xFF));
      arrayOfByte[2] = ((byte)(i & 0xFF));

      i = (int)(paramGpsMidlet.longitude * 46603.0F);
      arrayOfByte[3] = ((byte)(i >> 16 & 0xFF));
      arrayOfByte[4] = ((byte)(i >> 8 & 0xFF));
      arrayOfByte[5] = ((byte)(i & 0xFF));
      // A failed write is dropped silently and the point is lost.
      if (this.store != null)
        this.store.addRecord(arrayOfByte, 0, arrayOfByte.length);
    }
    catch (RecordStoreException localRecordStoreException) {
    }
  }

  /**
   * Writes the named store as KML. The stream is left open for the caller; the store is closed
   * here.
   */
  public static void exportKml(DataOutputStream paramDataOutputStream, String paramString, Gauge paramGauge)
    throws IOException, RecordStoreException
  {
    writeKml(paramDataOutputStream, paramString, paramGauge);
  }

  private static void writeKml(DataOutputStream paramDataOutputStream, String paramString, Gauge paramGauge)
    throws IOException, RecordStoreException
  {
    RecordStore Rlocal = null;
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

      // Opened without create, so a missing store throws after the header has already been
      // written.
      Rlocal = RecordStore.openRecordStore(paramString, false);

      int i = Rlocal.getNumRecords();
      byte[] arrayOfByte = new byte[6];
      //从1开始，不是0
      for (int j = 1; j <= i; j++) {
        Rlocal.getRecord(j, arrayOfByte, 0);

        int k = arrayOfByte[0] << 16 & 0xFF0000;
        k |= arrayOfByte[1] << 8 & 0xFF00;
        k |= arrayOfByte[2] & 0xFF;
        // Sign-extends from bit 23, e.g. 0xFFFFFF becomes -1.
        k |= (k & 0x800000) != 0 ? -16777216 : 0;
        int m = arrayOfByte[3] << 16 & 0xFF0000;
        m |= arrayOfByte[4] << 8 & 0xFF00;
        m |= arrayOfByte[5] & 0xFF;
        m |= (m & 0x800000) != 0 ? -16777216 : 0;

        // The first record also opens the line. A single record is both first and last, giving
        // start, a one-point line, and end.
        if (j == 1) {
          paramDataOutputStream.write("    <Placemark>\r\n".getBytes());
          paramDataOutputStream.write("      <name>起点</name>\r\n".getBytes("UTF-8"));
          paramDataOutputStream.write("      <styleUrl>#waypoint</styleUrl>\r\n".getBytes());
          paramDataOutputStream.write("      <Point>\r\n".getBytes());
          paramDataOutputStream.write("        <coordinates>\r\n".getBytes());

          writeCoordinate(paramDataOutputStream, k, m);

          paramDataOutputStream.write("        </coordinates>\r\n".getBytes());
          paramDataOutputStream.write("      </Point>\r\n".getBytes());
          paramDataOutputStream.write("    </Placemark>\r\n".getBytes());

          paramDataOutputStream.write("    <Placemark>\r\n".getBytes());
          paramDataOutputStream.write("      <name>Track</name>\r\n".getBytes());
          paramDataOutputStream.write("      <styleUrl>#track</styleUrl>\r\n".getBytes());
          paramDataOutputStream.write("      <LineString>\r\n".getBytes());
          paramDataOutputStream.write("        <coordinates>\r\n".getBytes());
        }

        writeCoordinate(paramDataOutputStream, k, m);

        if (j == i) {
          paramDataOutputStream.write("        </coordinates>\r\n".getBytes());
          paramDataOutputStream.write("      </LineString>\r\n".getBytes());
          paramDataOutputStream.write("    </Placemark>\r\n".getBytes());

          paramDataOutputStream.write("    <Placemark>\r\n".getBytes());
          paramDataOutputStream.write("      <name>终点</name>\r\n".getBytes("UTF-8"));
          paramDataOutputStream.write("      <styleUrl>#waypoint</styleUrl>\r\n".getBytes());
          paramDataOutputStream.write("      <Point>\r\n".getBytes());
          paramDataOutputStream.write("        <coordinates>\r\n".getBytes());

          writeCoordinate(paramDataOutputStream, k, m);

          paramDataOutputStream.write("        </coordinates>\r\n".getBytes());
          paramDataOutputStream.write("      </Point>\r\n".getBytes());
          paramDataOutputStream.write("    </Placemark>\r\n".getBytes());
        }

        if (paramGauge != null) {
          // Progress from 0 to 10, e.g. record 3 of 12 gives 2.
          paramGauge.setValue(j * 10 / i);
        }
        try {
          // 100 ms per record, so 1000 points take at least 100 s.
          Thread.currentThread(); Thread.sleep(100L);
        }
        catch (InterruptedException localInterruptedException)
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
        if (Rlocal != null)
          Rlocal.closeRecordStore();
      }
      catch (Exception localException2) {
      }
    }
  }

  private static void writeCoordinate(DataOutputStream paramDataOutputStream, int paramInt1, int paramInt2) throws IOException
  {
    // KML order is longitude, latitude, altitude; altitude is always written as 0.
    paramDataOutputStream.write((paramInt2 / 46603.0F + "").getBytes());
    paramDataOutputStream.write(",".getBytes());
    paramDataOutputStream.write((paramInt1 / 46603.0F + "").getBytes());

    paramDataOutputStream.write(",0\r\n".getBytes());
  }
}
