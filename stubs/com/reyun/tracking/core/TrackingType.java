package com.reyun.tracking.core;

/** Stand-in for the attribution service's SDK: the kinds of its task managers. */
public enum TrackingType {
    Tracking
}
