/*
 * Runs one asset update as a shared, lazily created singleton that the async tasks call back into.
 * checkForUpdates clears the flags and starts an image check and a text check.
 * processCheckUpdateResponse must then be called once for each kind, and only after both calls
 * does it reset the four lists and start the list downloads. Each parsed list fills a queue and
 * calls notifyListDownloaded, and the last one starts the file downloads. Per-file callbacks move
 * files out of pending, report progress to the splash handler, retry failures, and end in
 * notifyDownloadSuccess or notifyDownloadFailure.
 */
package com.belrovia.core.web.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrovia.core.model.FileDownload;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.ui.activity.SplashActivity;
import com.belrovia.core.util.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class FileDownloadManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process, so queues and
	 * flags carry over between update runs.
	 */
	private static FileDownloadManager instance;
	/**
	 * The number of list downloads each kind adds to downloadListsNeeded: one list for images, and
	 * two for texts (glue and translatable). With both kinds due the total is 3.
	 */
	private static final int IMAGE_DOWNLOAD_LISTS = 1;
	private static final int TEXT_DOWNLOAD_LISTS = 2;
	/**
	 * Upper bound on image files in imageDownloadPending at one time; text files have no such cap.
	 */
	private static final int MAX_PARALLEL_IMAGE_DOWNLOADS = 20;
	/**
	 * A file whose failed-task count reaches this value ends the whole run; each task already
	 * makes several attempts of its own before it counts as failed.
	 */
	private static final int MAX_ALLOWED_FAILURES = 3;

	/**
	 * Queues hold files not yet started, and pending lists hold files whose download task has
	 * started but has not yet reported success.
	 */
	private ArrayList<FileDownload> imageDownloadQueue;
	private ArrayList<FileDownload> imageDownloadPending;
	private ArrayList<FileDownload> textDownloadQueue;
	private ArrayList<FileDownload> textDownloadPending;
	private int latestDownloadServerTextUpdate;
	private int latestDownloadServerImageUpdate;
	/**
	 * The number of list downloads still outstanding; notifyListDownloaded lowers it by one per
	 * parsed list.
	 */
	private int downloadListsNeeded;

	private boolean textNeedsUpdate;
	private boolean imageNeedsUpdate;

	private boolean textUpdateChecked;
	private boolean imageUpdateChecked;
	/**
	 * Set by the first failure of a run and cleared only in checkForUpdates; while set, no retries
	 * or image refills start.
	 */
	private boolean downloadFailed;

	/**
	 * Counts failed download tasks per file; a file gets the entry 0 when it first moves into
	 * pending.
	 */
	private HashMap<FileDownload, Integer> imageDownloadSuccessFailureTracker;
	private HashMap<FileDownload, Integer> textDownloadSuccessFailureTracker;

	private TreeMap<String,Boolean> filePathToUpdate;

	private Handler splashScreenHandler;

	/**
	 * Only defers to the base handler, so any message sent to it has no effect here.
	 */
	private Handler fileDownloadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public static FileDownloadManager getInstance(){
		if (instance == null) {
			instance = new FileDownloadManager();
		}
		return instance;
	}

	/**
	 * Start any necessary downloads after having receiving an initial response from the server that we need new out of date assets
	 *
	 * @param isImageUpdate
	 */
	public void processCheckUpdateResponse(boolean isImageUpdate) {
		if (isImageUpdate) {
			setImageUpdateChecked(true);
		} else {
			setTextUpdateChecked(true);
		}

		// The run goes on only after both kinds have answered, in either order; the first answer
		// just records its flag.
		if (isTextUpdateChecked() && isImageUpdateChecked()) {
			// Fresh lists must exist before the list tasks start, because ListDownloaderAsyncTask
			// appends to them through the getters.
			setImageDownloadPending(new ArrayList<FileDownload>());
			setImageDownloadQueue(new ArrayList<FileDownload>());
			setTextDownloadPending(new ArrayList<FileDownload>());
			setTextDownloadQueue(new ArrayList<FileDownload>());

			// Local sum of list counts; with texts and images both due it becomes 2 + 1 = 3 before
			// being stored.
			int downloadListsNeeded = 0;
			if (isTextNeedsUpdate()) {
				downloadListsNeeded += TEXT_DOWNLOAD_LISTS;
				new ListDownloaderAsyncTask(ListDownloaderAsyncTask.LIST_DOWNLOAD_TYPES.GLUE_JSON).execute();
				new ListDownloaderAsyncTask(ListDownloaderAsyncTask.LIST_DOWNLOAD_TYPES.TRANSLATABLE_JSON).execute();
			}
			if (isImageNeedsUpdate()) {
				downloadListsNeeded += IMAGE_DOWNLOAD_LISTS;
				new ListDownloaderAsyncTask(ListDownloaderAsyncTask.LIST_DOWNLOAD_TYPES.IMAGE).execute();
			}
			setDownloadListsNeeded(downloadListsNeeded);

			// Nothing is due, so success is reported at once; with both need-update flags false,
			// it only marks the installation as done.
			if (getDownloadListsNeeded() == 0) {
				notifyDownloadSuccess();
			} else {
				// On a later update of both kinds, the existing directory is stashed so a failed run
				// can restore it in notifyDownloadFailure; images alone are written over the root,
				// which keeps the texts that are not downloaded again.
				if (UserInfoStore.isInitialInstallationDone(ContextUtil.getApplicationContext()) && isImageNeedsUpdate()
						&& isTextNeedsUpdate()) {
					WhiteLabelDirectory.getInstance().stashRootDirectory();
				}
			}
		}
	}

	/**
	 * Check to see if all of the necessary lists have been downloaded yet. If they have been, kick off all of the necessary
	 * downloads.
	 */
	public void notifyListDownloaded() {
		// Each call accounts for one parsed list; with 3 needed, the first two calls store 2 and 1
		// and the third starts the downloads.
		int downloadListsNeeded = getDownloadListsNeeded() - 1;
		if (downloadListsNeeded == 0) {
			// The total is taken before the start methods run, because they move entries out of
			// the queues.
			int totalDownloadCount = getImageDownloadQueue().size() + getTextDownloadQueue().size();

			Message msg = new Message();
			msg.what = SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_START.ordinal();
			Bundle bundle = new Bundle();
			bundle.putInt("TOTAL_DOWNLOAD_COUNT", totalDownloadCount);
			msg.setData(bundle);
			// dispatchMessage runs the splash handler's handleMessage right away on the calling
			// thread instead of queueing the message.
			getSplashScreenHandler().dispatchMessage(msg);

			startTextDownloads();
			startImageDownloads();
		} else {
			setDownloadListsNeeded(downloadListsNeeded);
		}
	}

	/**
	 * Update progress bar and check whether all the text downloads have completed
	 *
	 * @param file
	 * @param successful
	 */
	public void notifyTextDownload(FileDownload file, boolean successful) {
		if (successful) {
			this.getTextDownloadPending().remove(file);
			updateProgressBar();

			if ((getTextDownloadPending().size() == 0) && (getTextDownloadQueue().size() == 0)) {
				checkForCompletion();
			}
		} else {
			// Counts from the 0 stored in startTextDownloads; a failing text file stays in pending
			// while a new task retries it.
			int failureCount = this.getTextDownloadSuccessFailureTracker().get(file) + 1;
			this.getTextDownloadSuccessFailureTracker().put(file, failureCount);
			// The third failed task for the same file ends the run, with no message bundle.
			if (failureCount >= MAX_ALLOWED_FAILURES) {
				notifyDownloadFailure(null);
			} else if (!downloadFailed) {
				FileDownloaderAsyncTask fileDownloaderAsyncTask = new FileDownloaderAsyncTask(file);
				fileDownloaderAsyncTask.execute();
			}
		}
	}

	/**
	 * Reports the sum of all four lists; for example, 2 queued images, 5 pending images and 1
	 * pending text give 8.
	 */
	private void updateProgressBar() {
		// Update the progress bar
		int downloadsRemaining = this.getImageDownloadPending().size() + this.getImageDownloadQueue().size() + this.getTextDownloadPending().size()
		        + this.getTextDownloadQueue().size();

		Message msg = new Message();
		msg.what = SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_UPDATE.ordinal();
		Bundle bundle = new Bundle();
		bundle.putInt("REMAINING_DOWNLOAD_COUNT", downloadsRemaining);
		msg.setData(bundle);
		this.getSplashScreenHandler().dispatchMessage(msg);
	}

	/**
	 * Update progress bar, start any necessary downloads, and check whether the completion has been fully achieved
	 *
	 * @param file
	 * @param successful
	 */
	public void notifyImageDownload(FileDownload file, boolean successful) {
		if (successful) {
			getImageDownloadPending().remove(file);
			updateProgressBar();

			if ((getImageDownloadPending().size() == 0) && (getImageDownloadQueue().size() == 0)) {
				checkForCompletion();
			}
		} else {
			// A file that already has a stored count continues from it; otherwise counting starts
			// from zero.
			int failureCount = 0;
			if ((getImageDownloadSuccessFailureTracker() != null) && (getImageDownloadSuccessFailureTracker().containsKey(file))) {
				failureCount = getImageDownloadSuccessFailureTracker().get(file);
			} else {

				setImageDownloadSuccessFailureTracker(new HashMap<FileDownload, Integer>());
			}
			failureCount++;
			getImageDownloadSuccessFailureTracker().put(file, failureCount);
			if (failureCount >= MAX_ALLOWED_FAILURES) {
				notifyDownloadFailure(null);
			} else {
				// A failed image goes to the back of the queue and leaves pending, so the refill
				// loop below starts it again later.
				getImageDownloadQueue().add(file);

				getImageDownloadPending().remove(file);
			}
		}
		if ((getImageDownloadQueue().size() != 0) && !downloadFailed) {
			// Refills the parallel slots after every image callback, up to
			// MAX_PARALLEL_IMAGE_DOWNLOADS; nothing more starts once the run has failed.
			while ((getImageDownloadQueue().size() != 0) && (getImageDownloadPending().size() < MAX_PARALLEL_IMAGE_DOWNLOADS)) {
				// Takes files from the front, so re-queued failures run after the files that were
				// already waiting.
				FileDownload nextToDownload = getImageDownloadQueue().remove(0);
				// A re-queued file keeps its failure count; only a file seen for the first time
				// gets 0.
				if (!getImageDownloadSuccessFailureTracker().containsKey(nextToDownload)) {
					getImageDownloadSuccessFailureTracker().put(nextToDownload, 0);
				}

				getImageDownloadPending().add(nextToDownload);
				new FileDownloaderAsyncTask(nextToDownload).execute();
			}
		}

		logImageQueue();
	}

	/**
	 * Logs the name of each queued image; an exception on any entry is swallowed so logging cannot
	 * break the callback.
	 */
	private void logImageQueue() {
		Log.e("---------------", "--------------------------");
		Log.e("---------------", "--------------------------");
		Log.e("---------------", "--------------------------");
		for (int x = 0; x < getImageDownloadQueue().size(); x++) {
			try {
				Log.e("----------------", getImageDownloadQueue().get(x).getFileName() + "-------------");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Success needs all four lists empty; it is called when either kind drains, so the kind that
	 * finishes last triggers it.
	 */
	private void checkForCompletion() {
		boolean isImageDownloadCompleted = false;
		int queueSize;
		int pendingSize;
		queueSize = getImageDownloadQueue().size();
		pendingSize = getImageDownloadPending().size();
		if ((queueSize == 0) && (pendingSize == 0)) {
			isImageDownloadCompleted = true;
		}

		boolean isTextDownloadCompleted = false;
		queueSize = getTextDownloadQueue().size();
		pendingSize = getTextDownloadPending().size();
		if ((queueSize == 0) && (pendingSize == 0)) {
			isTextDownloadCompleted = true;
		}

		Log.i("Download stats:", "Image Queue/Pending: " + getImageDownloadQueue().size() + "/" + getImageDownloadPending()
		        .size() + " Text Queue/Pending: " + getTextDownloadQueue().size() + "/" + getTextDownloadPending().size());
		if (isImageDownloadCompleted && isTextDownloadCompleted) {
			notifyDownloadSuccess();
		}
	}

	/**
	 * data may carry an EXTRA_MESSAGE string from a task that received a 503, and it is forwarded
	 * to the splash handler unchanged.
	 */
	public void notifyDownloadFailure(final Bundle data) {
		// A run reports its failure once; later failures of the same run are dropped.
		if (downloadFailed) {
			return;
		}
		downloadFailed = true;
		if (isImageNeedsUpdate()) {
			// Puts back the directory stashed in processCheckUpdateResponse, so a failed image run
			// does not leave partial assets in place.
			WhiteLabelDirectory.getInstance().reinstantiateStashRootDirectory();
		}
		Message msg = new Message();
		msg.what = SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_FAILED.ordinal();
		if (data != null) {
			msg.setData(data);
		}
		getSplashScreenHandler().dispatchMessage(msg);
	}

	public void notifyDownloadSuccess() {
		if (isImageNeedsUpdate()) {
			// Records the server update values for each kind that was downloaded, so the next
			// check compares against them.
			UserInfoStore.setLastUpdate(ContextUtil.getApplicationContext(), getLatestDownloadServerImageUpdate(), true);
		}
		if (isTextNeedsUpdate()) {
			UserInfoStore.setLastUpdate(ContextUtil.getApplicationContext(), getLatestDownloadServerTextUpdate(), false);
		}

		UserInfoStore.setInitialInstallationDone(ContextUtil.getApplicationContext(), true);
		if (isImageNeedsUpdate()) {
			// The stash is dropped only after the new files are fully in place.
			WhiteLabelDirectory.getInstance().deleteStashRootDirectory();
		}

		Message msg = new Message();
		msg.what = SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_SUCCEEDED.ordinal();
		getSplashScreenHandler().dispatchMessage(msg);
	}

	/**
	 * Starts at most 20 files; for example, with 50 images 20 become pending and 30 wait for
	 * notifyImageDownload to refill the slots.
	 */
	private void startImageDownloads() {
		setImageDownloadSuccessFailureTracker(new HashMap<FileDownload, Integer>());
		for (int i = 0; i < MAX_PARALLEL_IMAGE_DOWNLOADS; i++) {
			if (getImageDownloadQueue().size() != 0) {
				FileDownload offloadFile = getImageDownloadQueue().remove(0);
				getImageDownloadSuccessFailureTracker().put(offloadFile, 0);
				getImageDownloadPending().add(offloadFile);
				FileDownloaderAsyncTask downloadImage = new FileDownloaderAsyncTask(offloadFile);
				downloadImage.execute();
			}
		}
	}

	private void startTextDownloads() {
		setTextDownloadSuccessFailureTracker(new HashMap<FileDownload, Integer>());
		// Counts down from the starting size, so each pass removes one file from the front until
		// the queue is empty, and every text file starts at once.
		for (int i = getTextDownloadQueue().size(); i > 0; i--) {
			FileDownload offloadFile = getTextDownloadQueue().remove(0);
			getTextDownloadSuccessFailureTracker().put(offloadFile, 0);
			getTextDownloadPending().add(offloadFile);
			FileDownloaderAsyncTask downloadText = new FileDownloaderAsyncTask(offloadFile);
			downloadText.execute();
		}
	}

	public HashMap<FileDownload, Integer> getTextDownloadSuccessFailureTracker() {
		return textDownloadSuccessFailureTracker;
	}

	public void setTextDownloadSuccessFailureTracker(HashMap<FileDownload, Integer> textDownloadSuccessFailureTracker) {
		this.textDownloadSuccessFailureTracker = textDownloadSuccessFailureTracker;
	}

	public HashMap<FileDownload, Integer> getImageDownloadSuccessFailureTracker() {
		return imageDownloadSuccessFailureTracker;
	}

	public void setImageDownloadSuccessFailureTracker(HashMap<FileDownload, Integer> imageDownloadSuccessFailureTracker) {
		this.imageDownloadSuccessFailureTracker = imageDownloadSuccessFailureTracker;
	}

	public Handler getSplashScreenHandler() {
		return splashScreenHandler;
	}

	public void setSplashScreenHandler(Handler splashScreenHandler) {
		this.splashScreenHandler = splashScreenHandler;
	}

	/**
	 * The flags and downloadFailed must be reset before the two check tasks start, since their
	 * answers are combined in processCheckUpdateResponse.
	 */
	public void checkForUpdates() {
		setTextNeedsUpdate(false);
		setImageNeedsUpdate(false);
		setTextUpdateChecked(false);
		setImageUpdateChecked(false);
		downloadFailed = false;

		CheckForUpdatesAsyncTask checkForImageUpdatesAsyncTask = new CheckForUpdatesAsyncTask(true);
		checkForImageUpdatesAsyncTask.execute();

		CheckForUpdatesAsyncTask checkForTextUpdatesAsyncTask = new CheckForUpdatesAsyncTask(false);
		checkForTextUpdatesAsyncTask.execute();
	}

	/**
	 * Read in notifyDownloadSuccess and stored as the text last-update value.
	 */
	public int getLatestDownloadServerTextUpdate() {
		return latestDownloadServerTextUpdate;
	}

	public ArrayList<FileDownload> getTextDownloadQueue() {
		return textDownloadQueue;
	}

	public void setTextDownloadQueue(ArrayList<FileDownload> textDownloadQueue) {
		this.textDownloadQueue = textDownloadQueue;
	}

	public ArrayList<FileDownload> getTextDownloadPending() {
		return textDownloadPending;
	}

	public void setTextDownloadPending(ArrayList<FileDownload> textDownloadPending) {
		this.textDownloadPending = textDownloadPending;
	}

	public ArrayList<FileDownload> getImageDownloadQueue() {
		return imageDownloadQueue;
	}

	public void setImageDownloadQueue(ArrayList<FileDownload> imageDownloadQueue) {
		this.imageDownloadQueue = imageDownloadQueue;
	}

	public ArrayList<FileDownload> getImageDownloadPending() {
		return imageDownloadPending;
	}

	public void setImageDownloadPending(ArrayList<FileDownload> imageDownloadPending) {
		this.imageDownloadPending = imageDownloadPending;
	}

	public void setLatestDownloadServerTextUpdate(int latestDownloadServerTextUpdate) {
		this.latestDownloadServerTextUpdate = latestDownloadServerTextUpdate;
	}

	public int getLatestDownloadServerImageUpdate() {
		return latestDownloadServerImageUpdate;
	}

	public void setLatestDownloadServerImageUpdate(int latestDownloadServerImageUpdate) {
		this.latestDownloadServerImageUpdate = latestDownloadServerImageUpdate;
	}

	public boolean isTextUpdateChecked() {
		return textUpdateChecked;
	}

	public void setTextUpdateChecked(boolean textUpdateChecked) {
		this.textUpdateChecked = textUpdateChecked;
	}

	public boolean isImageUpdateChecked() {
		return imageUpdateChecked;
	}

	public void setImageUpdateChecked(boolean imageUpdateChecked) {
		this.imageUpdateChecked = imageUpdateChecked;
	}

	public Handler getFileDownloadHandler() {
		return fileDownloadHandler;
	}

	public void setFileDownloadHandler(Handler fileDownloadHandler) {
		this.fileDownloadHandler = fileDownloadHandler;
	}

	public TreeMap<String, Boolean> getFilePathToUpdate() {
		return filePathToUpdate;
	}

	public void setFilePathToUpdate(TreeMap<String, Boolean> filePathToUpdate) {
		this.filePathToUpdate = filePathToUpdate;
	}

	public boolean isTextNeedsUpdate() {
		return textNeedsUpdate;
	}

	public void setTextNeedsUpdate(boolean textNeedsUpdate) {
		this.textNeedsUpdate = textNeedsUpdate;
	}

	public boolean isImageNeedsUpdate() {
		return imageNeedsUpdate;
	}

	public void setImageNeedsUpdate(boolean imageNeedsUpdate) {
		this.imageNeedsUpdate = imageNeedsUpdate;
	}

	public int getDownloadListsNeeded() {
		return downloadListsNeeded;
	}

	public void setDownloadListsNeeded(int downloadListsNeeded) {
		this.downloadListsNeeded = downloadListsNeeded;
	}
}
