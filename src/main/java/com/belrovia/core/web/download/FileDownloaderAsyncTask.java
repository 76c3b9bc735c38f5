/*
 * Downloads one FileDownload in the background and reports the result to FileDownloadManager.
 * buildUrl picks the image URL from the list entry, or the glue or translatable endpoint for text
 * files. doInBackground repeats the request until the file is saved through WhiteLabelDirectory or
 * the attempts run out. onPostExecute then sends the outcome to the image or text callback, or
 * ends the run on a 503.
 */
package com.belrovia.core.web.download;

import android.os.Bundle;
import android.util.Log;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.FileDownload;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.web.HttpConnection;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class FileDownloaderAsyncTask extends BasePower20AsyncTask<Void, Void, Boolean> {

	public static final String TAG = "FileDownloaderAsyncTask";
	private FileDownload download;

	public FileDownloaderAsyncTask(FileDownload download){
		setDownload(download);
	}

	@Override
	protected String buildUrl() {
		String baseUrl = getBaseUrl();

		String url;
		// Image entries carry their own URL from the list; text entries select the endpoint by
		// prefix, so "home.json" under text_assets maps to baseUrl +
		// "translatable_json_files/get_file/<app>/home.json".
		if(getDownload().isImage()) {
			url = getDownload().getUrl();
			Log.i("FileDownloader", " url is :: " + url);
		}
		else if (getDownload().getFilePathPrefix().contains("other_assets")) {
			url = baseUrl + "glue_json_files/get_file/:app_name/:file_name";
			url = url.replace(":app_name", ApplicationSpecificConstants.getAppName());
			url = url.replace(":file_name", getDownload().getFileName());
		}
		else {
			url = baseUrl + "translatable_json_files/get_file/:app_name/:file_name";
			url = url.replace(":app_name", ApplicationSpecificConstants.getAppName());
			url = url.replace(":file_name", getDownload().getFileName());
		}


		// Strips every space from the whole URL, including any spaces in the file name.
		return url.replaceAll(" ", "");
	}

	@Override
	protected Boolean doInBackground(Void... params){
		// A failed save or an error response counts as a failure, and the loop repeats while the
		// count is below 5.
		do {
			try {

				HttpResponse response = HttpConnection.getInstance().sendGetRequestForRawResponse(buildUrl());
				if (isErrorResponse(response)) {
					setHttpStatusResponse(response.getStatusLine().getStatusCode());
					incrementFailureCount();
					logFailure(null);
				} else {
					InputStream inputStream = response.getEntity().getContent();
					boolean result = WhiteLabelDirectory.getInstance().saveFile(getDownload().getFullFilePath(), inputStream);
					if (result) {
						return true;
					} else {
						incrementFailureCount();
					}
				}

			} catch (Exception e) {
				incrementFailureCount();
				logFailure(e);
			}

		}while(getCurrentFailureCount() < getMaximumAttempts());

		return false;
	}

	private void logFailure(Exception e){
		Log.e(TAG, "Failed to retrieve file: " + getDownload().getFileName() + ". Failure #" + getCurrentFailureCount(), e);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(getDownload().isImage()) {
			FileDownloadManager.getInstance().notifyImageDownload(getDownload(), result);
		}
		else {
			// A text file that failed with 503 ends the run with a message; image results always
			// go to notifyImageDownload, which applies its own retry rules.
			if(!result && getHttpStatusResponse() == HttpStatus.SC_SERVICE_UNAVAILABLE){
				Bundle data = new Bundle();
				data.putString("EXTRA_MESSAGE", ContextUtil.getApplicationContext().getString(R.string.download_failure_server_being_updated));
				FileDownloadManager.getInstance().notifyDownloadFailure(data);
			} else {
				FileDownloadManager.getInstance().notifyTextDownload(getDownload(), result);
			}
		}
	}

	public FileDownload getDownload() {
		return download;
	}

	public void setDownload(FileDownload download) {
		this.download = download;
	}

	@Override
	public int getMaximumAttempts(){
		return 5;
	}
}
