/*
 * Response body of the explore request, holding the returned hotel list.
 */
package com.evmebex.explore;

import com.evmebex.explore.models.Hotel;

import java.util.List;

public class ExploreAnswer {
    public List<Hotel> hotels;
}
