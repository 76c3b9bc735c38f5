// Working replacement for Metova's ThreadPoolWorker: the work runs as an android.os.AsyncTask
// (doInBackground on a worker thread, onPostExecute on the main thread).
package com.metova.android.util.thread;

import android.os.AsyncTask;

public abstract class ThreadPoolWorker<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
