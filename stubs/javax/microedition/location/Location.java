/*
 * Stand-in for the JSR-179 Location API: one fix handed to a LocationListener.
 */
package javax.microedition.location;

public class Location {

    private final QualifiedCoordinates coordinates;
    private final float speed;

    Location(QualifiedCoordinates coordinates, float speed) {
        this.coordinates = coordinates;
        this.speed = speed;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public float getSpeed() {
        return speed;
    }
}
