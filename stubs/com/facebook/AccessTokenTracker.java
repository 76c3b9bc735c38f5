// Stand-in for the Facebook SDK's com.facebook.AccessTokenTracker: hears changes of the current token.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * A new tracker hears nothing until startTracking is called, while the SDK's constructor starts
 * tracking by itself.
 */
public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (trackers) {
            if (!trackers.contains(this)) {
                trackers.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (trackers) {
            trackers.remove(this);
        }
    }

    static void notifyChange(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> listeners;
        synchronized (trackers) {
            listeners = new ArrayList<AccessTokenTracker>(trackers);
        }
        for (AccessTokenTracker tracker : listeners) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
