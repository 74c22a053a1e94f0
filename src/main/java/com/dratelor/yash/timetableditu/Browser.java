/*
 * Hosts a WebView that opens the address passed in the launching intent's "url" extra, falling
 * back to the "url" entry of the shared "user" preferences. Pages get two JavaScript bridges. One
 * shows toasts. The other lets a page hand back a username and password, which are stored in this
 * activity's own preferences and pushed back into the page through fillValues when one exact login
 * address finishes loading. Downloads go to whichever app handles ACTION_VIEW for the link, and
 * the options menu reloads, clears cookies, or opens the current page outside the app.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;

public class Browser extends AppCompatActivity {
    WebView webView;
    String url;
    AdView adView;
    /**
     * Exposed to page scripts under the name "Android". Its getPreferences store belongs to this
     * activity and is separate from the shared "user" file used elsewhere in this class.
     */
    private class LoginBridge {
        @JavascriptInterface
        public void saveValues(String username, String pass) {
            // If either value is null nothing is written, so credentials saved earlier stay in
            // place; both keys are read back together in onPageFinished.
            if(username != null && pass != null) {
                SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("usr", username);
                editor.putString("pwd", pass);
                editor.apply();
            }
        }
    }

    /**
     * On API 22 and up, cookies are removed without a completion callback and flush writes the
     * emptied store out. Below that, the sync manager is started, all and session cookies are
     * removed, and a sync is forced after stopping. The toast is shown on both paths.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        else
        {
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
        Toast.makeText(context,"Cookies Cleared",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Looks the view up again rather than using the field; if the lookup returns null the
        // press does nothing. Otherwise back walks the page history first and leaves the activity
        // only when there is nothing to go back to.
        WebView webView = (WebView) findViewById(R.id.webview);
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    void help()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        // When any extras bundle is present, its "url" value is used as is, even if that key is
        // absent and getString returns null.
        if(getIntent().getExtras()!=null)
        {url = getIntent().getExtras().getString("url");}
        else
        {SharedPreferences user=getSharedPreferences("user",Context.MODE_PRIVATE);
            url=user.getString("url","http://www.portal.example/download.php");
        }
        webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The two bridges have names that differ only in case, "android" for toasts and "Android"
        // for credentials, so page scripts must use the exact name.
        webView.addJavascriptInterface(new ToastBridge(this), "android");
        webView.addJavascriptInterface(new LoginBridge(), "Android");
        SharedPreferences user=getSharedPreferences("user", Context.MODE_PRIVATE);
        // Ads load only when the stored flag is exactly 1; the default 0 or any other value skips
        // the ad request.
        int showAds=user.getInt("showAds",0);
        if(showAds==1)
        {
            adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("E856E31F3AB8CDC6C01A237C5D6BAA83").build();
            adView.loadAd(adRequest);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.progressBar2).setVisibility(View.GONE);
                setTitle(view.getTitle());
                // Exact string match, so the same page reached with a query string or a different
                // scheme is not auto-filled.
                if(url.equals("http://www.jobsite.example/slogin.php"))
                {
                    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                    String username = preferences.getString("usr", null);
                    String pass = preferences.getString("pwd", null);
                    // JSONObject.quote turns each value into a quoted, escaped JavaScript string
                    // literal. For example, ab"c becomes "ab\"c", so the call text stays well
                    // formed whatever characters were stored.
                    if(username != null && pass != null)
                        view.loadUrl("javascript:fillValues(" + JSONObject.quote(username) + "," +
                                JSONObject.quote(pass) + ");");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // The link is handed to another app instead of being saved here; if no app can
                // view it, a toast is shown instead of a crash.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Browser.this, "No app can open this download", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.relo:
                // Reloads through a javascript: URL, so the page's own location.reload runs in the
                // current document.
                webView.loadUrl( "javascript:window.location.reload( true )" );
                break;
            case R.id.cook:
                clearCookies(this);
                webView.loadUrl( "javascript:window.location.reload( true )" );
                break;
            case R.id.brow:
                // getUrl can be null before any page has loaded; in that case the address chosen
                // in onCreate is opened.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl() != null ? webView.getUrl() : url));
                startActivity(browserIntent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Exposed to page scripts as "android". It keeps the context it was built with and shows
     * whatever text the page passes as a short toast.
     */
    public class ToastBridge {
        Context mContext;

        ToastBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
