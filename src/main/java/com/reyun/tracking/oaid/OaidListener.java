package com.reyun.tracking.oaid;

/**
 * This is called once per fetch. A cached value arrives on the main thread, a looked-up one on the
 * worker.
 */
public interface OaidListener {
    /**
     * @param fromLookup false for a value read from the cache, true for one that a lookup just
     *                   produced
     */
    void onResult(String oaid, boolean fromLookup);
}
