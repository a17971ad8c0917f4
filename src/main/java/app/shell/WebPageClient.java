package app.shell;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebPageClient extends WebViewClient {
    /**
     * Must be set before the first page finishes loading.
     */
    public WebViewShi host;

     @Override
     public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every URL, including redirects, loads inside the same WebView.
        return false; // let the WebView load the URL itself
     }

    @Override
    public final void onReceivedError (WebView  view, int errorCode, String description, String failingUrl)
    {
        // Errors are only logged, and the page stays as the WebView left it.
        Log.w("shi3a", "onReceivedError: " + description + " for url " + failingUrl);
    }

     @Override
     public final void onPageFinished(WebView view, String page ) {
         host.OnDocumentIsCompleted();
     }
}
