package com.evmebex.curvature;

/**
 * This calculator calculates the speed/curvature ratio for a given RelevantCurve and speed value in meters per second. See
 * getRatio method for details
 */
public class CurvatureRatioCalculator {

    /**
     * TTC23 uses the table speeds as they are. TTC34 and TTC45 multiply them by the matching
     * scale-factor table.
     */
    public enum TTCInterval{
        TTC23,
        TTC34,
        TTC45
    }

    /**
     * Rows are {radius, max speed} sorted by ascending radius. The scan relies on that order. Row
     * i is scaled with row i of the factor tables, so both must use the same radii: 0, 10, 20 and
     * so on.
     */
    Double[][] intervals; //RADIUS m/SPEED kmh

    private TTCInterval ttcInterval;

    //Defines TTC 3-4
    private double[][] scaleFactorsTTC3_4 = {{0.0,1.138},{10.0,1.086},{20.0,1.072},{30.0,1.061},{40.0,1.052},{50.0,1.045},{60.0,1.037},{70.0,1.036},{80.0,1.030},{90.0,1.025},{100.0,1.029},
            {110.0,1.029},{120.0,1.027},{130.0,1.025},{140.0,1.026},{150.0,1.021},{160.0,1.024},{170.0,1.024},{180.0,1.020},{190.0,1.022},{200.0,1.024},{210.0,1.023},{220.0,1.023},{230.0,1.024},{240.0,1.024},{250.0,1.024}};

    //Defines TTC 4-5
    private double[][] scaleFactorsTTC4_5 = {{0.0,1.206},{10.0,1.147},{20.0,1.123},{30.0,1.106},{40.0,1.092},{50.0,1.078},{60.0,1.067},{70.0,1.061},{80.0,1.054},{90.0,1.047},{100.0,1.049},
                                                {110.0,1.045},{120.0,1.041},{130.0,1.036},{140.0,1.039},{150.0,1.035},{160.0,1.033},{170.0,1.033},{180.0,1.034},{190.0,1.034},{200.0,1.034},{210.0,1.033},{220.0,1.034},{230.0,1.034},{240.0,1.034},{250.0,1.034}};



    /**
     * The array is stored by reference and is not copied.
     */
    public CurvatureRatioCalculator(Double[][] intervals, TTCInterval ttcInterval) {
       this.intervals = intervals;
       this.ttcInterval = ttcInterval;
    }

    /**
     * Calculates the ratio (speed to curvature) for a given RelevantCurve and speed value in meters per second:
     * the speed in km/h divided by the max. speed for the curve's radius. Returns 0.0 when no max. speed was found.
     */
    public double getRatio(CurvatureUpdater.RelevantCurve curve, double speedMS){
        double radius = curve.curve.radius;
        // Example: 20 m/s is 72 km/h. With a max speed of 60 km/h the ratio is 1.2.
        double speedKMH = speedMS * 3.6;
        double maxSpeed = getValue(radius);
        // Avoids dividing by zero. A radius past the last row gives Double.MAX_VALUE, so the ratio
        // is close to 0.
        if(maxSpeed == 0.0) return 0.0;

        return speedKMH / maxSpeed;
    }


    /**
     * Returns the max. speed in [km/h] for a given radius
     */
    private double getValue(double radius){
        //Linear interpolation between positions
        for(int i = 0; i < intervals.length; i++){
            // An exact radius match returns the table speed, scaled with that row's TTC factor.
            if(intervals[i][0] == radius) {
                if(ttcInterval == TTCInterval.TTC34) return intervals[i][1] * scaleFactorsTTC3_4[i][1];
                if(ttcInterval == TTCInterval.TTC45) return intervals[i][1] * scaleFactorsTTC4_5[i][1];
                return intervals[i][1];
            }
            if(i == intervals.length-1){ //Is last interval value
                return Double.MAX_VALUE;
            }
            // A radius below the first row is not skipped and is extrapolated from the first two
            // rows.
            if(radius >= intervals[i+1][0]) continue;

            double deltaRadiusInterval = intervals[i+1][0] - intervals[i][0];
            double deltaSpeedInterval = intervals[i+1][1] - intervals[i][1];
            double interpolated = interpolate(radius - intervals[i][0], deltaRadiusInterval, deltaSpeedInterval, intervals[i][1]);
            if(ttcInterval == TTCInterval.TTC23){
                return interpolated;
            }
            else if(ttcInterval == TTCInterval.TTC34){
                double scaleFactorInterpolated = getInterpolatedScalar(i, i + 1, scaleFactorsTTC3_4, radius);
                return interpolated * scaleFactorInterpolated;
            }
            else if(ttcInterval == TTCInterval.TTC45){
                double scaleFactorInterpolated = getInterpolatedScalar(i, i + 1, scaleFactorsTTC4_5, radius);
                return interpolated * scaleFactorInterpolated;
            }
        }
        // Reached only for an empty table.
        return 0.0;
    }

    /**
     * Returns an interpolated factor between 2 radius tables. This defines the factor at which a curves maximum safe speed is to be adjusted
     */
    private double getInterpolatedScalar(int indexStart, int indexStop, double[][] values, double radius){
        double scalarStart = values[indexStart][1];
        double scalarStop = values[indexStop][1];
        double deltaScalarInterval = scalarStart - scalarStop;

        if(deltaScalarInterval == 0.0){ //SCALING FACTORS ARE THE SAME ==> NO NEED TO INTERPOLATE
            return scalarStart;
        }
        if(radius == values[indexStart][0]){ //EXACT CURVATURE INTERVAL, NO NEED TO INTERPOLATE
            return scalarStart;
        }
        if(radius == values[indexStop][0]){ //EXACT CURVATURE INTERVAL, NO NEED TO INTERPOLATE
            return scalarStop;
        }
        // Assumes factor rows are 10 m apart, so the remainder is the offset into the current row.
        double radiusInterpolatedFrom0to10 = radius % 10.0;
        if(radiusInterpolatedFrom0to10 == 0){ //EXACT MULTIPLE OF 10, NO NEED TO INTERPOLATE
            return scalarStart;
        }
        // Equals start + (stop - start) * (r % 10) / 10. Example, TTC3_4 at radius 15: 1.086 +
        // (1.072 - 1.086) * 0.5 = 1.079.
        return scalarStart + (-deltaScalarInterval/100.0) * (radiusInterpolatedFrom0to10 * 10.0);
    }

    /**
     * linear interpolation between values
     */
    private double interpolate(double offset, double xIntervalswidth, double yDelta, double yOffset){
        // Reduces to yOffset + offset / width * yDelta. Example: rows {20, 40} and {30, 50} at
        // radius 25 give 40 + 5 / 10 * 10 = 45.
        return yOffset + (offset / (xIntervalswidth / 100.0)) / 100.0 * yDelta;
    }


}
