/*
 * Stand-in for the JSR-179 Location API: what GpsLocator asks of a provider.
 */
package javax.microedition.location;

public class Criteria {

    /** The replaying receiver of LocationProvider meets any accuracy, so nothing is kept. */
    public void setHorizontalAccuracy(int accuracy) {
    }
}
