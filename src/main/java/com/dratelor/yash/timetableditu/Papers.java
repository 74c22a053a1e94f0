/*
 * Shows a student portal page in a WebView, opened with a POST whose body is the postkey string
 * resource. The page runs with JavaScript and DOM storage and can call showToast through the
 * "android" bridge; downloads, file pickers and the menu's browser item are handed to outside apps
 * by ACTION_VIEW. An ad banner loads only when the "user" preference showAds is 1, which
 * MyFirebaseMessagingService sets through its enableads and disableads commands. Back presses walk
 * the WebView history before leaving.
 */
package com.dratelor.yash.timetableditu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.apache.http.util.EncodingUtils;

public class Papers extends AppCompatActivity {

    WebView webView;
    /**
     * url is the fixed start page and postKey the request body; both are reused by the reload and
     * browser menu items.
     */
    String url, postKey;
    AdView adView;

    /**
     * API 22 and above clear and flush through CookieManager alone; older releases wrap the
     * removal in a CookieSyncManager to write it out. A toast confirms in both cases.
     */
    public static void clearCookies(Context context) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {          //  SDK 22 and above

            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();

        } else {                                //  below SDK 22

            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

        Toast.makeText(context, "Cookies Cleared", Toast.LENGTH_SHORT).show();
    }

    void help() {
    }

    @Override
    public void onBackPressed() {
        // Looks the WebView up again rather than using the field; when it cannot go back, the
        // activity closes normally.
        WebView webView = (WebView) findViewById(R.id.webview);
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);


        url = "http://www.campus-portal.example/studentzone.php";

        postKey = getString(R.string.postkey);



        webView = (WebView) this.findViewById(R.id.webview);                        //setting webview
        // The POST body is the postKey text encoded as UTF-8 bytes.
        webView.postUrl(url, EncodingUtils.getBytes(postKey, "UTF-8"));


        //To run javascript.
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        ws.setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);


        WebSettings settings = webView.getSettings();
        // Overview mode with a wide viewport fits the page to the screen width; pinch zoom works
        // without on-screen zoom buttons.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);


        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        int showAds = sharedPreferences.getInt("showAds", 0);

        // With the default of 0, when the preference was never set, the ad view is left as the
        // layout defines it and no ad is requested.
        if (showAds == 1) {
            adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }

        //to send values between android and javascript
        webView.addJavascriptInterface(new JsBridge(this), "android");


        // To start page inside web view
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                // The progress bar is shown when a page starts and hidden when it finishes, and
                // the title follows the loaded page.
                findViewById(R.id.progressBar2).setVisibility(View.GONE);
                setTitle(view.getTitle());
            }


            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
            }

        });


        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to any app that can view the URL; if none exists, a toast
                // is shown instead of a crash.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Papers.this, "No app can open this download", Toast.LENGTH_SHORT).show();
                }
            }
        });

        webView.setWebChromeClient(new FileChooserClient());


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // Handle item selection
        switch (item.getItemId()) {
            // Reload repeats the initial POST rather than reloading the current page.
            case R.id.relo:
                webView.postUrl(url, EncodingUtils.getBytes(postKey, "UTF-8"));
                res = true;
                break;

            case R.id.cook:
                // Cookie clearing is followed by a forced reload of the current page through
                // JavaScript.
                clearCookies(this);
                webView.loadUrl("javascript:window.location.reload( true )");
                res = true;
                break;
            case R.id.brow:
                // Opens the current page outside the app, falling back to the start URL before any
                // page has loaded.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl() != null ? webView.getUrl() : url)));
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    public class JsBridge {

        Context context;

        JsBridge(Context c) {
            context = c;

        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }

    private class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {

            // file uploads are handed to the external browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
            // The current page opens in an outside app; answering the callback with null cancels
            // the page's pending file request, and returning true tells the WebView the request
            // was handled.
            startActivity(intent);
            filePathCallback.onReceiveValue(null);
            return true;
        }
    }
}
