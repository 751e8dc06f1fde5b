/*
 * Stand-in for the JSR-179 Location API: the coordinates of a fix, as GpsLocator reads them.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

    public QualifiedCoordinates(double latitude, double longitude, float altitude) {
        super(latitude, longitude, altitude);
    }
}
