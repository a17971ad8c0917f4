/*
 * A web view tied to a native object whose handle is kept in m_wv_jni. It adds itself to the
 * activity at zero size and exposes itself to page scripts as "external", whose native methods
 * carry page events and commands to native code. Native code can load pages, move and size the
 * view, move through history and run script in it. onEvents posts an ActionRunnable with id 1 to
 * the UI thread.
 */
package app.shell;

import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

@androidx.annotation.Keep
public class WebViewShi extends WebView
{
    long m_wv_jni   = 0;
    String m_page_host = null; // host of the page go() loaded, null for a local file

    public WebViewShi(long jni)
    {
        super(shi3aCtx.g_pCtx);
        setWebContentsDebuggingEnabled(true);

        m_wv_jni    = jni;
        // The page client keeps a back reference to this view.
        WebPageClient viewClient  = new WebPageClient();
        viewClient.host = this;
        setWebViewClient( viewClient );
        setWebChromeClient( new FileChooserClient() );

        // JavaScript and DOM storage are on. Pages from file URLs may load, but their scripts
        // cannot read other files or other origins. Caching is off, so every load fetches again.
        getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
        getSettings().setAllowContentAccess(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        addJavascriptInterface( this, "external" );

        // Zero width and height keep the view hidden until setRect sizes it. These
        // MarginLayoutParams are the params that setRect later casts.
        MarginLayoutParams   params = new MarginLayoutParams(0, 0);
        shi3a.m_pShi3a.addContentView(this, params);
    }

    @Override
    public void destroy()
    {
        // The view is detached before the web view is destroyed, so it must still have a parent
        // here.
        ViewGroup parent = (ViewGroup) getParent();
        parent.removeView( this );
        super.destroy();
    }

    // A url without a scheme and not starting with "www." is loaded as a local file.
    public void go(String url)
    {
        if( !url.contains("://") && !url.startsWith("www.") )
            url     = "file://"+url;
        // The host is recorded when go is called, before loading starts, so it reflects the
        // address asked for.
        m_page_host = android.net.Uri.parse(url).getHost();
        loadUrl(url);
    }

    public static native void onEventsOnUiThread();
    public static void onEvents()
    {
        ActionRunnable action = new ActionRunnable( 1 );
        synchronized (action) {
            shi3a.m_pShi3a.runOnUiThread( action );
        }
    }

    public void setRect(int x, int y, int w, int h)
    {
        // Position and size go into the margin params set in the constructor, and requestLayout
        // makes the change take effect.
        MarginLayoutParams params = (MarginLayoutParams)getLayoutParams();
        params.leftMargin       = x;
        params.topMargin        = y;
        params.width            = w;
        params.height           = h;
        requestLayout();
    }

    public void GoForwardOrBackward( boolean forward )
    {
        // Nothing happens when there is no history entry in the chosen direction.
        if( forward ) {
            if( canGoForward() )
                goForward();
        }
        else {
            if (canGoBack())
                goBack();
        }
    }

    public void callJS( String cmd )
    {
      // The script's result is discarded.
      evaluateJavascript(cmd, null );
    }
    // Callable from JavaScript through the "external" object.
    @JavascriptInterface public native void OnDocumentIsCompleted();
    @JavascriptInterface public native void applyShi3( String scripts );
    @JavascriptInterface public native void log( int lvl, String msg );
    @JavascriptInterface public native void log( int lvl, String msg, int line );
    @JavascriptInterface public native void log( int lvl, String msg, int line, String file );
    @JavascriptInterface public native void needStatuses(String pageName);
    @JavascriptInterface public native void sendStatus( int key, int status );
    @JavascriptInterface public native void sendStatus( int key, int status, int idx );
    @JavascriptInterface public native void sendStatus( int key, int status, int idx, int flags );
    @JavascriptInterface public native void callFn( String fn );
    @JavascriptInterface public native void sendServerCommand( String cmdPacket );
}
