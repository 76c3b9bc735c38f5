/*
 * Shows a horizontal list of promoted apps. The list is built from bundled asset JSON and images
 * when the ApplicationSpecificConstants flag is set, and otherwise from content already held by
 * PromotionalApplicationInfoStore. Entries that fail to parse are left out one by one, so the list
 * can be shorter than the JSON or empty. onCreate opens AddEmailActivity when no e-mail is stored,
 * and onResume refreshes the e-mail controls so changes made on the e-mail screens appear on
 * return.
 */
package com.belrovia.core.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.belrovia.core.R;
import com.belrovia.core.adapter.PromotionalApplicationItemAdapter;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.PromotionalApplicationItem;
import com.belrovia.core.store.PromotionalApplicationInfoStore;
import com.belrovia.core.ui.view.CustomHorizontalListView;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.IOUtility;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.util.LocaleUtil;
import com.belrovia.core.util.SharedPreferencesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionalActivity extends CustomActivity {

    private CustomHorizontalListView promoListView;
    private PromotionalApplicationItemAdapter promoAdapter;
    /**
     * Set only in onCreate and only ever to true; setEmailControls hides the e-mail controls while
     * it holds.
     */
    private boolean isLoggedIn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotional_screen);

        if (AccessToken.getCurrentAccessToken() != null) {
            isLoggedIn = true;
        }
        // The list view must be set before the adapter is attached on the following lines, since
        // getPromoListView() returns this field.
        setPromoListView( (CustomHorizontalListView) findViewById(R.id.promotional_apps_listview));

        setPromoAdapter(new PromotionalApplicationItemAdapter(
                this, getApplicationPromotionItems()));
        getPromoListView().setAdapter(getPromoAdapter());

        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(this);
        // Unlike HomeActivity, this prompt opens at once, with no delay or pause check.
        if(!prefs.hasEmailAddress()){
            Intent i = new Intent(getApplicationContext(), AddEmailActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after AddEmailActivity or
        // EditEmailActivity closes, so the shown address stays current.
        setEmailControls();
    }

    /**
     * Reads the JSON array from the asset path for the current language, or takes the store's
     * array. For each entry it fills a PromotionalApplicationItem with the header, title and
     * description text and sizes, both package URLs and the image.
     */
    private ArrayList<PromotionalApplicationItem> getApplicationPromotionItems() {
        JSONArray list = null;
        if (ApplicationSpecificConstants.ARSHADS_VERSION) {
            String promotionalJson = "power20_root/promotional_material/"
                    + LocaleUtil.getLanguageDirectoryName()
                    + "/promotional_info.json";
            try {
                String json = IOUtility.convertStreamToString(ContextUtil.getApplicationContext()
                        .getAssets().open(promotionalJson));
                list = new JSONArray(json);
            } catch (Exception e) {
                // On a read or parse failure the list stays null, and the empty result below is
                // returned.
                Log.e(getClass().getName().toString() + "#getApplicationPromotionItems",
                        "Error parsing Morgans promotional json file.");
            }
        } else {
            list = PromotionalApplicationInfoStore.getInstance().getPromotionalJsonObjects();
        }
        ArrayList<PromotionalApplicationItem> itemsToReturn = new ArrayList<PromotionalApplicationItem>();
        // A missing or empty array gives an empty list rather than null, so the adapter always
        // receives a list.
        if (list == null || list.length() <= 0) {
            return itemsToReturn;
        }
        for (int i = 0; i < list.length(); i++) {
            try {
                JSONObject promotionalItem = list.getJSONObject(i);
                PromotionalApplicationItem currentPromotionalItem = new PromotionalApplicationItem();
                // Each of app_header, app_title and app_description needs both "text" and an
                // integer "text_size", or the whole entry is skipped.
                JSONObject appHeader = promotionalItem.getJSONObject("app_header");
                currentPromotionalItem.setHeaderText(appHeader.getString("text"));
                currentPromotionalItem.setHeaderTextSize(appHeader.getInt("text_size"));
                JSONObject appTitle = promotionalItem.getJSONObject("app_title");
                currentPromotionalItem.setTitleText(appTitle.getString("text"));
                currentPromotionalItem.setTitleTextSize(appTitle.getInt("text_size"));
                JSONObject appDescription = promotionalItem.getJSONObject("app_description");
                currentPromotionalItem.setDescriptionText(appDescription.getString("text"));
                currentPromotionalItem.setDescriptionTextSize(appDescription.getInt("text_size"));
                currentPromotionalItem.setPaidPackageUrl(promotionalItem
                        .getString("paid_package_url"));
                // The free URL is optional and becomes null when absent, while the paid URL is
                // required.
                currentPromotionalItem.setFreePackageUrl(promotionalItem.optString(
                        "free_package_url", null));
                // load the image from the bundled assets or from the downloaded store
                String imageFileName = promotionalItem.getString("image_name");
                Bitmap image;
                if (ApplicationSpecificConstants.ARSHADS_VERSION) {
                    String assetsPath = "power20_root/promotional_material/images/"
                            + imageFileName;
                    int indexOfLastSlash = assetsPath.lastIndexOf("/");
                    // Puts the density folder before the file name. For image_name "icon.png" and
                    // density folder d, this gives
                    // power20_root/promotional_material/images/d/icon.png.
                    String denseVersionOfAssetsPath = assetsPath.substring(0, indexOfLastSlash)
                            + "/" + ImageResolutionUtil.getInstance().getClosestDensity()
                            + assetsPath.substring(indexOfLastSlash);
                    try {
                        InputStream imageStream = ContextUtil.getApplicationContext()
                                .getAssets().open(denseVersionOfAssetsPath);
                        image = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                    } catch (IOException e) {
                        InputStream imageStream = ContextUtil.getApplicationContext()
                                .getAssets().open(assetsPath);
                        image = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                    }
                } else {
                    // Takes the bitmap already decoded by the store under the same file name; an
                    // unknown name gives a null image.
                    image = PromotionalApplicationInfoStore.getInstance().getFileToBitmap()
                            .get(imageFileName);
                }
                currentPromotionalItem.setImage(image);
                itemsToReturn.add(currentPromotionalItem);
            } catch (Exception e) {
                if (ApplicationSpecificConstants.ARSHADS_VERSION) {
                    DebugUtil.postAlertError("Error parsing json on promotional icon of index: "
                            + i);
                }
                Log.e(getClass().getName().toString() + "#getApplicationPromotionItems",
                        "Error creating promo app item from JSON.", e);
            }
        }
        return itemsToReturn;
    }

    /**
     * Opens the paid package URL with ACTION_VIEW; the free URL is not used here.
     */
    public void selectItem(PromotionalApplicationItem promotionalItem) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(promotionalItem.getPaidPackageUrl()));
        startActivity(intent);
    }

    public CustomHorizontalListView getPromoListView() {
        return promoListView;
    }

    public void setPromoListView(CustomHorizontalListView promoListView) {
        this.promoListView = promoListView;
    }

    public PromotionalApplicationItemAdapter getPromoAdapter() {
        return promoAdapter;
    }

    public void setPromoAdapter(PromotionalApplicationItemAdapter promoAdapter) {
        this.promoAdapter = promoAdapter;
    }

    /**
     * Tells the adapter to redraw its current items; it needs onCreate to have set the adapter
     * first.
     */
    public void invalidateListViewState() {
        getPromoAdapter().notifyDataSetChanged();
    }

    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Store content is released only in the mode where the list came from the store; bundled
        // asset mode leaves the store untouched.
        if (!ApplicationSpecificConstants.ARSHADS_VERSION) {
            PromotionalApplicationInfoStore.getInstance().destroyContent();
        }
        // Slides in from the left and out to the right, which reverses a right-to-left entry.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void editEmailButtonClicked(View view) {
        Intent i = new Intent(getApplicationContext(), EditEmailActivity.class);
        startActivity(i);
    }

    public void setEmailControls() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(this);
        // email address
        if(prefs.hasEmailAddress() && !isLoggedIn) {
            findViewById(R.id.emailText).setVisibility(View.VISIBLE);
            findViewById(R.id.editEmailButtonImageView).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.emailText)).setText(prefs.getEmailAddress());
        } else {
            findViewById(R.id.emailText).setVisibility(View.GONE);
            findViewById(R.id.editEmailButtonImageView).setVisibility(View.GONE);
        }
    }
}
