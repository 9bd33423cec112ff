/* Stand-in for the attribution service's SDK: the kinds of its task managers. */
package com.reyun.tracking.core;

public enum TrackingType {
    Tracking
}
