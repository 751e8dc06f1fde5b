/*
 * Stand-in for the JSR-179 Location API: receives the fixes of a LocationProvider.
 */
package javax.microedition.location;

public interface LocationListener {

    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
