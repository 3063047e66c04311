package com.evmebex.events;

/**
 * Posted when MotobitApplication.poisForCurveWarnerAndExploreMapInFollow holds a new list.
 */
public class MessagePoiNewList {
}
