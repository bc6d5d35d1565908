// Stand-in for com.github.ignition.core.tasks.IgnitedAsyncTaskHandler (ignition core, a task
// library): a small working replacement, written from the callers in this project.
package com.github.ignition.core.tasks;

import android.content.Context;

/**
 * Receives the events of an {@link IgnitedAsyncTask} on the main thread. The return values say
 * whether the event was handled; the task itself does nothing more either way.
 */
public interface IgnitedAsyncTaskHandler<ContextT extends Context, ProgressT, ReturnT> {

    ContextT getContext();

    void setContext(ContextT context);

    boolean onTaskStarted(ContextT context);

    boolean onTaskProgress(ContextT context, ProgressT... progress);

    boolean onTaskCompleted(ContextT context, ReturnT result);

    boolean onTaskSuccess(ContextT context, ReturnT result);

    boolean onTaskFailed(ContextT context, Exception error);
}
