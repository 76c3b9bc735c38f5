/*
 * Wraps the Facebook SDK calls the app uses: checking the current access token, fetching the
 * logged-in user's profile through a Graph "me" request, and showing a share dialog for a link.
 * The profile fetch is asynchronous. When the Graph request completes, the callback saves the
 * user's id in shared preferences and passes a FacebookUser built from the response to the caller,
 * or null when no user object came back.
 */
package com.belrovia.core.web.social;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.belrovia.core.R;
import com.belrovia.core.model.FacebookUser;
import com.belrovia.core.util.SharedPreferencesUtil;

import java.util.List;

import org.json.JSONObject;

public class FacebookManager {
   private static FacebookManager instance;
   private List<String> publishPermissions;
   private boolean readPermissionRequested = false;
   private boolean publishPermissionRequested = false;
   private boolean facebookStatusPending = false;
   private String pendingFacebookStatus;

   /**
    * Lazily created on first call and shared afterwards.
    */
   public static FacebookManager getInstance() {
      if (instance == null) {
         instance = new FacebookManager();
      }
      return instance;
   }

   public boolean checkPublishPermission() {
      // getCurrentAccessToken returns null when no one is logged in, so callers should check
      // checkLoggedInStatus first.
      if (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
         return true;
      }
      return false;
   }

   public boolean checkLoggedInStatus() {
      // Logged-in means only that a current access token exists; its expiry is not checked.
      if (AccessToken.getCurrentAccessToken() != null) {
         Log.i("FacebookManager", "user already logged in");
         return true;
      } else {
         Log.i("FacebookManager", "no active login sessions");
         return false;
      }
   }

   public void fetchFacebookUserDetails(final Context ctx, LoginResult result,
                                        final OnFacebookUserDetailsFetchCallback callback) {
      // Uses the SDK's current token, so a login must have completed first. The caller's callback
      // runs when the Graph request finishes, not before this method returns.
      GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
            new GraphRequest.GraphJSONObjectCallback() {
               // callback after Graph API response with user object
               @Override
               public void onCompleted(JSONObject object, GraphResponse response) {
                  // A null object means the request yielded no user; the caller gets null and the
                  // stored id is left unchanged.
                  if(object == null) {
                     callback.onUserDetailsFetchComplete(null);
                     return;
                  }

                  //saving fb-user-id to shared preferences
                  SharedPreferencesUtil.getInstance(ctx).setLoggedInFacebookId(object.optString("id"));
                  FacebookUser user = parseGraphDetailsResponse(object);
                  callback.onUserDetailsFetchComplete(user);

               }
            });
      Bundle parameters = new Bundle();
      // Only these fields are requested; optString gives "" for any of them missing from the
      // response, for example email when that permission wasn't granted.
      parameters.putString("fields", "email,name,picture.type(normal),token_for_business");
      request.setParameters(parameters);
      request.executeAsync();
   }

   private FacebookUser parseGraphDetailsResponse(JSONObject userProfile) {
      String fbEmail = userProfile.optString("email");

      String fbId = userProfile.optString("id");
      String fbName = userProfile.optString("name");
      // Left as an empty string; the picture field requested above is not read.
      String fbProfilePicUrl = "";
      // The uid stored on the user comes from token_for_business rather than from the id field.
      String fbUid = userProfile.optString("token_for_business");

      FacebookUser user = new FacebookUser();
      user.setEmail(fbEmail);
      user.setName(fbName);
      user.setProfilePicUrl(fbProfilePicUrl);
      user.setUid(fbUid);

      return user;
   }

   /**
    * Shares a link to the website string resource with a fixed preview image. The dialog must
    * already be built by the caller for its activity or fragment.
    */
   public void shareStatusOnFacebook(Context context, ShareDialog shareDialog) {
      ShareLinkContent linkContent = new ShareLinkContent.Builder()
         .setContentUrl(Uri.parse(context.getResources().getString(R.string.power20_website)))
         .setImageUrl(Uri.parse("http://a3.mzstatic.com/us/r30/Purple/v4/50/ad/10/50ad1059-c47f-c760-189c-5de72c742ce7/mzm.esotoivd.175x175-75.jpg"))
         .build();
      shareDialog.show(linkContent);

   }

   /**
    * Receives the parsed user, or null when the Graph request returned no user object.
    */
   public interface OnFacebookUserDetailsFetchCallback {
      void onUserDetailsFetchComplete(FacebookUser user);
   }
}
