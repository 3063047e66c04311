/*
 * Carries an error message and an error code as two plain public strings.
 */
package com.evmebex.models.routeplanner;

public class GraphhopperError {
    public String message;
    public String code;

}
