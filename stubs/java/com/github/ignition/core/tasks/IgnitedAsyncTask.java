// Stand-in for com.github.ignition.core.tasks.IgnitedAsyncTask (ignition core, a task library):
// a small working replacement, written from the callers in this project.
package com.github.ignition.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * An AsyncTask that runs {@link #run} off the main thread and reports to the connected handler on
 * the main thread: onTaskStarted before, then onTaskSuccess (with the result) or onTaskFailed (with
 * the exception that run threw), then onTaskCompleted. A disconnected task reports to nobody.
 */
public abstract class IgnitedAsyncTask<ContextT extends Context, ParameterT, ProgressT, ReturnT>
        extends AsyncTask<ParameterT, ProgressT, ReturnT> {

    private IgnitedAsyncTaskHandler<ContextT, ProgressT, ReturnT> handler;

    /** Set by the background thread when run() throws; read in onPostExecute. */
    private Exception error;

    public void connect(IgnitedAsyncTaskHandler<ContextT, ProgressT, ReturnT> handler) {
        this.handler = handler;
    }

    public void disconnect() {
        this.handler = null;
    }

    /** The work, run on a background thread. */
    public abstract ReturnT run(ParameterT... params) throws Exception;

    @Override
    protected final ReturnT doInBackground(ParameterT... params) {
        try {
            return run(params);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        if (handler != null) {
            handler.onTaskStarted(handler.getContext());
        }
    }

    @Override
    protected void onProgressUpdate(ProgressT... progress) {
        if (handler != null) {
            handler.onTaskProgress(handler.getContext(), progress);
        }
    }

    @Override
    protected void onPostExecute(ReturnT result) {
        IgnitedAsyncTaskHandler<ContextT, ProgressT, ReturnT> h = handler;
        if (h == null) {
            return;
        }
        ContextT context = h.getContext();
        if (error != null) {
            h.onTaskFailed(context, error);
        } else {
            h.onTaskSuccess(context, result);
        }
        h.onTaskCompleted(context, result);
    }
}
