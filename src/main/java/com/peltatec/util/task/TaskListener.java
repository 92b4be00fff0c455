/*
 * Callback for FileTask, whose start posts onFinish to the main looper.
 */
package com.peltatec.util.task;

public interface TaskListener {
    /**
     * Called on the main thread once the task has done its work.
     */
    void onFinish();
}
