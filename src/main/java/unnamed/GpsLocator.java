/*
 * Tracks the device position through the location API. The constructor asks for a provider with
 * 500 metre horizontal accuracy and registers itself as listener on a background thread. Each
 * update is handed to a new thread that copies latitude, longitude, altitude and speed into public
 * fields and adds the step from the previous fix to a running distance. Other classes read those
 * fields directly, and failures at every step are swallowed, so without a provider the fields stay
 * at 0.0.
 */
package unnamed;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public final class GpsLocator  implements LocationListener 
{
  private LocationProvider provider = null;

  private Coordinates lastCoordinates = null;
  public float speed;
  public float distance = 0.0F;
  public float latitude;
  public float longitude;
  public float altitude;

  public GpsLocator() {
    if (this.provider == null) {
      createProvider();

      Thread localThread = new Thread()
      {
        public final void run()
        {
          GpsLocator.attachListener(GpsLocator.this);
        }
      };
      localThread.start();
    }
  }

  private void createProvider() {
    Criteria localCriteria1 = new Criteria();
    localCriteria1.setHorizontalAccuracy(500);
    try {
      this.provider = LocationProvider.getInstance(localCriteria1);
    } catch (Exception localException) {
    }
  }

  private void setListener() {
    try {
      // The interval is 60 seconds, and -1 for timeout and maximum age asks the provider for its
      // defaults. A null provider throws here and ends in the catch, so no updates ever arrive.
      this.provider.setLocationListener(this, 60, -1, -1);
    } catch (Exception localException) {
    }
  }

  public final void locationUpdated(LocationProvider paramLocationProvider, final Location paramLocation)
  {
    try {
      // The work runs on its own thread so that the provider's callback returns at once.
      Thread local1 = new Thread()
      {
        public final void run()
        {
          GpsLocator.handleLocation(GpsLocator.this, paramLocation);
        }
      };
      local1.start();
    } catch (Exception localException) {
    }
  }

  public final void providerStateChanged(LocationProvider paramLocationProvider, int paramInt)
  {
  }

  private void updatePosition(Location paramLocation)
  {
    try {
      // A location without coordinates fails on the next line and ends in the catch, leaving every
      // field as it was.
      QualifiedCoordinates localQualifiedCoordinates =  paramLocation.getQualifiedCoordinates();
      this.latitude = ((float)localQualifiedCoordinates.getLatitude());
      this.longitude = ((float)localQualifiedCoordinates.getLongitude());
      this.altitude = localQualifiedCoordinates.getAltitude();
      // The first fix only seeds lastCoordinates; distance grows from the second fix on.
      if (null == this.lastCoordinates) {
        this.lastCoordinates = new Coordinates(localQualifiedCoordinates.getLatitude(), localQualifiedCoordinates.getLongitude(), localQualifiedCoordinates.getAltitude());
      }
      else
      {
        // Coordinates.distance gives metres, so distance is a metre total; e.g. fixes 40 m and
        // then 25 m apart give 65.
        if (!Float.isNaN(localQualifiedCoordinates.distance(this.lastCoordinates))) {
          this.distance += localQualifiedCoordinates.distance(this.lastCoordinates);
        }
        this.lastCoordinates.setAltitude(this.altitude);
        this.lastCoordinates.setLatitude(this.latitude);
        this.lastCoordinates.setLongitude(this.longitude);
      }
      if ((localQualifiedCoordinates != null) && (!Float.isNaN(paramLocation.getSpeed())))
        this.speed = (paramLocation.getSpeed());
    }
    catch (Exception localException)
    {
    }
  }

  public static void attachListener(GpsLocator locator)
  {
    locator.setListener();
  }

  public static void handleLocation(GpsLocator locator, Location paramLocation)
  {
    locator.updatePosition(paramLocation);
  }
}
