// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: show() counts the link as
// shared and reports it done to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        Log.i("ShareDialog", "shared " + content.getContentUrl() + " image " + content.getImageUrl());
        if (callback != null) {
            callback.onSuccess(new Sharer.Result());
        }
    }
}
