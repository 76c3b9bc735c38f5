/*
 * Fetches one of three JSON file lists, turns each entry into a FileDownload, and appends it to
 * FileDownloadManager's text or image queue. After the whole list has been parsed it calls
 * notifyListDownloaded. If the list download fails or the JSON cannot be parsed, it ends the run
 * through notifyDownloadFailure instead.
 */
package com.belrovia.core.web.download;

import android.os.Bundle;
import android.util.Log;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.FileDownload;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.WebResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDownloaderAsyncTask extends BasePower20AsyncTask<Void, Void, WebResponse> {

	private static final String TAG = "ListDownloaderAsyncTask";
	private LIST_DOWNLOAD_TYPES listType;
	
	/**
	 * GLUE_JSON and TRANSLATABLE_JSON fill the text queue, and IMAGE fills the image queue.
	 */
	public static enum LIST_DOWNLOAD_TYPES{
		GLUE_JSON,
		TRANSLATABLE_JSON,
		IMAGE
	};
	
	protected ListDownloaderAsyncTask(LIST_DOWNLOAD_TYPES listType){
		setListType(listType);
	}

	@Override
    protected String buildUrl() {
		String baseUrl = getBaseUrl();
		
		String url;
		if(getListType() == LIST_DOWNLOAD_TYPES.GLUE_JSON){
			url = baseUrl + "glue_json_files/:app_name/list";
		}
		else if(getListType() == LIST_DOWNLOAD_TYPES.TRANSLATABLE_JSON){
			url = baseUrl + "translatable_json_files/:app_name/list";
		}
		else{
			// The image list is requested for the display density that ImageResolutionUtil reports
			// as closest.
			url = baseUrl + "image_resources/:app_name/:resolution/list";
			url = url.replace(":resolution", ImageResolutionUtil.getInstance().getClosestDensity());
		}
		// Every list URL contains :app_name, so it is replaced once after the branches.
		url = url.replace(":app_name", ApplicationSpecificConstants.getAppName());
		
		return url;
	}

	@Override
	protected WebResponse doInBackground(Void... params){
		// This loop compares with <= while FileDownloaderAsyncTask uses <, so for the same failure
		// count it makes one more request than its limit alone suggests.
		do {
			try {
				Log.i("URL ", getListType().toString() + " -- URL " + buildUrl());
				WebResponse response = HttpConnection.getInstance().sendGetRequest(buildUrl());
				if (isErrorResponse(response)) {
					setHttpStatusResponse(response.getStatusCode());
					incrementFailureCount();
					logFailure(null);
				} else {
					return response;
				}

			} catch (Exception e) {
				incrementFailureCount();
				logFailure(e);
			}
		}while(getCurrentFailureCount() <= getMaximumAttempts());

		return null;
	}

	private void logFailure(Exception e){
		Log.e(TAG, "Failed to retrieve list type: " + getListType().toString() + ". Failure #" + getCurrentFailureCount(), e);
	}

	@Override
	protected void onPostExecute(WebResponse response) {
		super.onPostExecute(response);

		// A null response means every attempt failed; a final 503 adds the "server being updated"
		// message for the splash screen.
		if(response == null){
			if(getHttpStatusResponse() == HttpStatus.SC_SERVICE_UNAVAILABLE){
				Bundle data = new Bundle();
				data.putString("EXTRA_MESSAGE", ContextUtil.getApplicationContext().getString(R.string.download_failure_server_being_updated));
				FileDownloadManager.getInstance().notifyDownloadFailure(data);
			}
			else{
				FileDownloadManager.getInstance().notifyDownloadFailure(null);
			}
			return;
		}

		String filePathPrefix;
		ArrayList<FileDownload> downloadList;
		boolean isImage = false;
		// Glue and image entries are stored under other_assets and translatable entries under
		// text_assets; FileDownloaderAsyncTask later uses this prefix to choose the text endpoint.
		if(getListType() == ListDownloaderAsyncTask.LIST_DOWNLOAD_TYPES.GLUE_JSON){
			filePathPrefix = "other_assets";
			downloadList = FileDownloadManager.getInstance().getTextDownloadQueue();
		}
		else if(getListType() == ListDownloaderAsyncTask.LIST_DOWNLOAD_TYPES.TRANSLATABLE_JSON){
			filePathPrefix = "text_assets";
			downloadList = FileDownloadManager.getInstance().getTextDownloadQueue();
		}
		else{
			isImage = true;
			filePathPrefix = "other_assets";
			downloadList = FileDownloadManager.getInstance().getImageDownloadQueue();
		}

		try {
			JSONArray jsonArray =  new JSONArray(response.getEntity());
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String fileName = jsonObject.getString("name");
				// Names that would resolve outside the prefix directory are skipped, and the rest
				// of the list is still processed.
				if(!isWithinPrefix(filePathPrefix, fileName)){
					Log.e(TAG, "Skipping file with invalid name: " + fileName);
					continue;
				}
				// The url field is optional and stays empty when absent; only image downloads use
				// it.
				String url = "";
				if(jsonObject.has("url")){
					url = jsonObject.getString("url");
				}

				FileDownload fileDownload = new FileDownload(fileName, filePathPrefix, isImage, url);
				downloadList.add(fileDownload);
			}

			// Runs only after the list parsed completely; on a JSON error the count is never
			// lowered, so the downloads do not start and the update is reported as failed.
			FileDownloadManager.getInstance().notifyListDownloaded();
		} catch (JSONException e) {
			Log.e(getClass().getName().toString() + "#onPostExecute", "Error parsing json into file download.", e);
			FileDownloadManager.getInstance().notifyDownloadFailure(null);
		}
	}

	/**
	 * Resolves both paths canonically and requires the target to lie strictly below the base: with
	 * base other_assets, "img/a.png" passes, while "../x.json" and "" (the base itself) fail. An
	 * IOException counts as outside.
	 */
	private static boolean isWithinPrefix(String filePathPrefix, String fileName) {
		try {
			File base = new File(filePathPrefix).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public LIST_DOWNLOAD_TYPES getListType() {
		return listType;
	}

	public void setListType(LIST_DOWNLOAD_TYPES listType) {
		this.listType = listType;
	}

	@Override
	public int getMaximumAttempts(){
		// Read by the retry loop in doInBackground.
		return 3;
	}
}
