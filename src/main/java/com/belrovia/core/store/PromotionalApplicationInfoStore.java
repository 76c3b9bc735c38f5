/*
 * Holds one shared set of promotional data: the JSON entries, the bitmaps downloaded for them
 * keyed by image name, and the handler that tells the home screen how the download went.
 * redownloadPromotionalContent starts the JSON download task. submitPromotionalJsonInfo records
 * the entries and starts one image task per named image. Each submitPromotionalImage stores a
 * bitmap and posts a SUCCESS message once the map reaches the expected count, while
 * notifyDownloadFailure posts FAILURE with the error text. The home screen handler must be set
 * before either message can be sent.
 */
package com.belrovia.core.store;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.web.download.PromotionalImageDownloadAsyncTask;
import com.belrovia.core.web.download.PromotionalJsonInfoDownloadAsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionalApplicationInfoStore {

    /**
     * Created lazily by getInstance; the field is public, so assigning it replaces the shared
     * store for every caller.
     */
    public static PromotionalApplicationInfoStore instance;

    /**
     * Incremented for every submitted image but not used in the completion test, which compares
     * the map size instead.
     */
    private int imageCount;
    private int imageListSize;
    private JSONArray promotionalJsonObjects;
    private HashMap<String, Bitmap> fileToBitmap;

    private Handler homeScreenHandler;

    public static PromotionalApplicationInfoStore getInstance() {

        if(instance == null) {
            instance = new PromotionalApplicationInfoStore();
        }

        return instance;
    }

    public void redownloadPromotionalContent() {
        PromotionalJsonInfoDownloadAsyncTask task = new PromotionalJsonInfoDownloadAsyncTask();
        task.execute();
    }

    public void destroyContent() {
        promotionalJsonObjects = null;
        setImageCount(0);
        // fileToBitmap is only created in submitPromotionalJsonInfo, so that call must happen
        // before this one.
        fileToBitmap.clear();
    }

    /**
     * Starts one image download per entry; entries without "image_name" are logged and skipped,
     * and no longer count toward the expected list size.
     */
    public void submitPromotionalJsonInfo(JSONArray jsonInfo) {
        setPromotionalJsonObjects(jsonInfo);
        setImageListSize(jsonInfo.length());
        setImageCount(0);
        // A fresh map each round, so bitmaps from an earlier submission never count toward the new
        // expected total.
        fileToBitmap = new HashMap<String, Bitmap>();

        for(int i = 0; i < jsonInfo.length(); i++) {

            try {
                JSONObject jsonObj = jsonInfo.getJSONObject(i);
                String imageName = jsonObj.getString("image_name");
                PromotionalImageDownloadAsyncTask picDownloadTask = new PromotionalImageDownloadAsyncTask(imageName);
                picDownloadTask.execute();
            } catch (Exception e) {
                Log.e(this.getClass().getName().toString() + "#submitPromotionalJsonInfo", "Error reading promotional object #" + i, e);
                setImageListSize(getImageListSize() - 1);
            }
        }
    }

    public void submitPromotionalImage(String promoImageName, Bitmap bitmap) {
       setImageCount(getImageCount() + 1);
       getFileToBitmap().put(promoImageName, bitmap);

        // Two images with the same name share one key, so the map grows only for new names; e.g.
        // with three named entries, SUCCESS is sent when the third distinct image arrives.
        if(fileToBitmap.size() == getImageListSize()) {
            getHomeScreenHandler().obtainMessage(HomeActivity.PROMOTIONAL_DOWNLOAD_MESSAGE.SUCCESS.ordinal()).sendToTarget();
        }
    }

    public void notifyDownloadFailure(String exceptionMessage) {

        Bundle b = new Bundle();
        // The error text travels in the message data under the key MESSAGE, and the message type
        // is the ordinal of the HomeActivity enum value.
        b.putString("MESSAGE", exceptionMessage);
        Message m = getHomeScreenHandler().obtainMessage(HomeActivity.PROMOTIONAL_DOWNLOAD_MESSAGE.FAILURE.ordinal());
        m.setData(b);
        m.sendToTarget();
    }

    public JSONArray getPromotionalJsonObjects() {
        return promotionalJsonObjects;
    }

    public void setPromotionalJsonObjects(JSONArray promotionalJsonObjects) {
        this.promotionalJsonObjects = promotionalJsonObjects;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getImageListSize() {
        return imageListSize;
    }

    public void setImageListSize(int imageListSize) {
        this.imageListSize = imageListSize;
    }

    public HashMap<String, Bitmap> getFileToBitmap() {
        return fileToBitmap;
    }

    public void setFileToBitmap(HashMap<String, Bitmap> fileToBitmap) {
        this.fileToBitmap = fileToBitmap;
    }

    public Handler getHomeScreenHandler() {
        return homeScreenHandler;
    }

    public void setHomeScreenHandler(Handler homeScreenHandler) {
        this.homeScreenHandler = homeScreenHandler;
    }
}
