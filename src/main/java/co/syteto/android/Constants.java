/*
 * Shared timing values in milliseconds for beacon scanning and caching, plus the API level
 * MiraBluetooth targets.
 */
package co.syteto.android;

class Constants {
    protected static final long BACKGROUND_SCAN_PERIOD = 3 * 60 * 1000;
    protected static final long BEACON_CACHE_LIFE = 1 * 60 * 1000;
    protected static final long SHOULD_REGISTER_PERIOD = 1 * 24 * 60 * 60 * 1000;
    protected static final long TIME_TO_SCAN = 30 * 1000;
    
    protected static final int SDK_LEVEL = 18;
}
