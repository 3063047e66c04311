/*
 * Holder of four doubles attached to each Event, with speed, style, distraction and user-specific
 * risk. The no-argument constructor sets all four to zero, the same as Java's default.
 */
package at.v2c2.dtraskit.models;

public class InfluencingFactors {

    public double speed;

    public double style;

    public double distraction;

    public double userSpecificRisk;

    public InfluencingFactors() {
        this.speed = 0;
        this.style = 0;
        this.distraction = 0;
        this.userSpecificRisk = 0;
    }

    public InfluencingFactors(double speed, double style, double distraction, double userSpecificRisk) {
        this.speed = speed;
        this.style = style;
        this.distraction = distraction;
        this.userSpecificRisk = userSpecificRisk;
    }
}
