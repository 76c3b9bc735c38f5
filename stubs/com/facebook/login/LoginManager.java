// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: grants asked permissions to the
// signed-in local account at once, and signs it out.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        Set<String> granted = new HashSet<String>(permissions);
        if (current != null) {
            granted.addAll(current.getPermissions());
        }
        AccessToken.setCurrentAccessToken(new AccessToken(granted));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
