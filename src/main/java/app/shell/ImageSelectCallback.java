/*
 * Decodes the first image returned by a picker, shrinks it if it is large, writes it to a
 * temporary file in the app cache, and passes that file's path with callbackName to
 * shi3am.onSelectImage. callbackName must be set before the callback fires, because it decides the
 * file format.
 */
package app.shell;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageSelectCallback implements ValueCallback {
    public String callbackName;
    @Override
    public final void onReceiveValue(Object value) {
        // Only the first chosen image is used. A null or empty result does nothing.
        Uri[] results = (Uri[]) value;
        if (results != null && results.length != 0) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(shi3a.m_pShi3a.getContentResolver(), results[0]);
                File cacheDir = shi3a.m_pShi3a.getCacheDir();
                // JPEG at quality 80 is chosen only for "onSrvImageSelected". Every other name
                // gets PNG, which is lossless, so its quality value has no effect.
                boolean jpg = "onSrvImageSelected".equals(callbackName);
                File file = File.createTempFile("image", jpg ? ".jpg" : ".png", cacheDir);
                file.deleteOnExit();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Scale down so that the longer side is at most 1024 pixels.
                int max = Math.max(width, height);
                if (max > 1024) {
                    // Both sides are scaled by 1024/max with integer division, so a 3000x2000
                    // image becomes 1024x682 and keeps its aspect ratio.
                    width = (width * 1024) / max;
                    height = (height * 1024) / max;
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    bitmap.compress(jpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, jpg ? 80 : 90, fileOutputStream);
                }
                shi3am.onSelectImage(file.getAbsolutePath(), callbackName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
