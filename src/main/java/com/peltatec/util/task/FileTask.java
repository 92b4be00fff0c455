/*
 * Builder that gathers a file, a job type and a listener, then runs the job in start; only
 * TYPE_MEDIA_SCAN does work, so any other type, including the default 0, just reports finish.
 */
package com.peltatec.util.task;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.peltatec.util.MainThreadHelper;

import java.io.File;

/**
 * One job on one file, set up in a chain: FileTask.with(ctx).file(f).type(n).listener(l).start().
 */
public class FileTask {
    /** Adds the file to the device's media library, so galleries list it. */
    public static final int TYPE_MEDIA_SCAN = 3;

    private Context context;
    private File file;
    private int type;
    private TaskListener listener;

    private FileTask(Context context) {
        // The application context is kept, so a task does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static FileTask with(Context context) {
        return new FileTask(context);
    }

    public FileTask file(File file) {
        this.file = file;
        return this;
    }

    public FileTask type(int type) {
        this.type = type;
        return this;
    }

    public FileTask listener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Hands the job to the system and calls the listener on the main thread after start returns.
     */
    public void start() {
        if (type == TYPE_MEDIA_SCAN) {
            // scanFile gets no completion callback, so the listener is posted right after the
            // request, not after the scan; file must be set for this type.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
        if (listener != null) {
            MainThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                }
            });
        }
    }
}
