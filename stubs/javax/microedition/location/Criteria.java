/*
 * Stand-in for the JSR-179 Location API: what GpsLocator asks of a provider.
 */
package javax.microedition.location;

public class Criteria {

    private int horizontalAccuracy;

    public void setHorizontalAccuracy(int accuracy) {
        this.horizontalAccuracy = accuracy;
    }
}
