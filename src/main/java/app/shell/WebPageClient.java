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
        // Only URLs, including redirects, on the host of the page go() loaded stay in this WebView,
        // where the native bridge is; any other opens in the external browser.
        if (java.util.Objects.equals(android.net.Uri.parse(url).getHost(), host.m_page_host))
            return false; // let the WebView load the URL itself
        shi3aCtx.openUrlInExternalBrowser(url);
        return true;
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
