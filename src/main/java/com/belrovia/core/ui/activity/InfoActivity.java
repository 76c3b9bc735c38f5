/*
 * Info screen that shows the localized disclaimer text and offers a close action and an action
 * that e-mails logs to support.
 */
package com.belrovia.core.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.util.ContactSupportUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;

import org.json.JSONObject;

public class InfoActivity extends CustomActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_screen);
        TextView infoTextView = (TextView) findViewById(R.id.info_disclaimer);
        JSONObject textAssetsSelection = JsonUtil
                .extractJSONObject("text_assets/"
                        + LocaleUtil.getLanguageDirectoryName()
                        + "/primary.json");
        // Stays null if the info_screen.disclaimer_info lookup fails, and then the view keeps the
        // text from the layout.
        JSONObject jsonObjectDisclaimerInfo = null;
        try {
            jsonObjectDisclaimerInfo = textAssetsSelection.getJSONObject("info_screen")
                    .getJSONObject("disclaimer_info");
        } catch (Exception e) {
            if (ApplicationSpecificConstants.ARSHADS_VERSION) {
                DebugUtil.postAlertError("Error parsing json on disclaimer_info");
            }
            Log.e(getClass().getName().toString() + "#onCreate",
                    "Error retrieving info disclaimer json");
        }
        if (jsonObjectDisclaimerInfo != null) {
            try {
                // A text size is optional and applied only when present, while a missing "text"
                // key throws and is only logged.
                if (jsonObjectDisclaimerInfo.has("text_size")) {
                    JsonUtil.setTextSizeFromJson(jsonObjectDisclaimerInfo, infoTextView);
                }
                infoTextView.setText(jsonObjectDisclaimerInfo.getString("text"));
            } catch (Exception e) {
                Log.e(getClass().getName().toString() + "#onCreate", "Error setting info field");
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 as the enter animation plays no animation on the screen beneath, so only this
        // screen slides down. This is the reverse of the slide-in that HomeActivity uses.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    public void close(View v) {
        finish();
    }

    public void contactSupport(View view) {
        ContactSupportUtil.emailLogs(this);
    }
}
