/*
 * Plain data holder for a hotel: name, photo and link strings, a location and an integer id.
 */
package com.evmebex.explore.models;

import com.evmebex.models.PointVividAnswer;

public class Hotel {
    public String name;
    public String photourl;
    public String link;
    public PointVividAnswer location;
    public Integer id;
}
