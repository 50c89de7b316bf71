/*
 * Host fix, not app code. Robolectric's native graphics runtime fills its JNI class cache
 * (java.io.FileDescriptor and the java.nio buffers) on first use through an environment pointer
 * that every caller overwrites, so two threads that first decode a file at the same moment (as the
 * sticker loaders' pools do, through BitmapFactory.decodeFile) can abort the JVM with "Class not
 * found: java/nio/FloatBuffer". Android fills that cache when the runtime starts; this plugin fills
 * it on the main thread before each test's application is set up.
 */
package standin;

import android.graphics.Bitmap;

import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.nio.ByteBuffer;

public class JniCacheWarmUp implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        DefaultNativeRuntimeLoader.injectAndLoad();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }
}
