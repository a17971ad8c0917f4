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
    public final void onReceiveValue(Object obj) {
        Uri[] uriArr = (Uri[]) obj;
        String str = this.callbackName;
        if (uriArr != null && uriArr.length != 0) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(shi3a.m_pShi3a.getContentResolver(), uriArr[0]);
                File cacheDir = shi3a.m_pShi3a.getCacheDir();
                boolean equals = "onSrvImageSelected".equals(str);
                File createTempFile = File.createTempFile("image", equals ? ".jpg" : ".png", cacheDir);
                createTempFile.deleteOnExit();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Scale down so that the longer side is at most 1024 pixels.
                int max = Math.max(width, height);
                if (max > 1024) {
                    width = (width * 1024) / max;
                    height = (height * 1024) / max;
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(createTempFile)) {
                    bitmap.compress(equals ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, equals ? 80 : 90, fileOutputStream);
                }
                shi3am.onSelectImage(createTempFile.getAbsolutePath(), str);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }
}
