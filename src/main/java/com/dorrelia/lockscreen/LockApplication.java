/*
 * Sets up process-wide state when the app starts: a Handler on the main looper, the preference
 * store under the name "lock_screen", and the image library.
 */
package com.dorrelia.lockscreen;

import android.os.Handler;
import android.os.Looper;

import com.peltatec.uilib.App;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.peltatec.common.PrefUtils;

public class LockApplication extends App {
    private static Handler mainHandler;

    public void onCreate() {
        super.onCreate();

        mainHandler = new Handler(Looper.getMainLooper());
        // Application.onCreate runs before any activity or service in the process, so PrefUtils is
        // ready before they read preferences through it.
        PrefUtils.init(this, "lock_screen");
        // The image library for the online wallpapers, on its pure Java paths.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true).build());
    }

    public void onTerminate() {
        super.onTerminate();
    }
}
