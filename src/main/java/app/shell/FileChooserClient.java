/*
 * Sends WebView file-chooser requests to shi3am.requestStoragePermission with their callback, and
 * returns true to claim the request.
 */
package app.shell;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class FileChooserClient extends WebChromeClient {
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
          shi3am.requestStoragePermission(filePathCallback);
        return true;
    }
}
