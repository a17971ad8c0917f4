/*
 * Decodes the first picked image URI into a bitmap, shrinks it so its longer side is at most 1024
 * pixels, writes it to a temp file in the cache directory and passes that path with the event name
 * to shi3am.onSelectImage.
 */
package app.engine;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageSelectCallback implements ValueCallback
{
    public String eventName;

    public void onReceiveValue(Object value)
    {
            String eventName = this.eventName;
            Uri[] results = (Uri[]) value;
            if (results == null || results.length == 0)
                return;

            try
            {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(shi3a.m_pShi3a.getContentResolver(), results[0]);
                File cacheDir = shi3a.m_pShi3a.getCacheDir();
                // Only the onSrvImageSelected event gets a JPEG at quality 80; any other event
                // name gets a PNG.
                boolean jpg = "onSrvImageSelected".equals(eventName);
                File file = File.createTempFile("image", jpg ? ".jpg" : ".png", cacheDir);
                file.deleteOnExit();

                int width = bitmap.getWidth(), height = bitmap.getHeight();
                int maxSize = (width > height) ? width : height;
                if (maxSize > 1024)
                {
                    // Scales both sides by the same ratio using integer division, so 3000x2000
                    // becomes 1024x682.
                    width = width * 1024 / maxSize;
                    height = height * 1024 / maxSize;
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                try (FileOutputStream out = new FileOutputStream(file))
                {
                    bitmap.compress(jpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, jpg ? 80 : 90, out);
                }
                shi3am.onSelectImage(file.getAbsolutePath(), eventName);
            }
            catch (Throwable e)
            {
                // Any failure is only printed, and onSelectImage is then not called.
                e.printStackTrace();
            }
    }
}
