/*
 * Logs into a remote attendance page by POSTing the username and password saved in the "sap"
 * preferences, then shows the result in a WebView set up for script, DOM storage, zoom and wide
 * viewports. A WebViewClient shows a progress bar while a page loads and copies each finished
 * page's title into the activity title. Downloads and file-chooser requests are handed to other
 * apps through ACTION_VIEW intents. A JavaScript bridge lets page scripts raise toasts. The
 * options menu goes back to the credential form, opens the portal home page or the attendance
 * calculator in other activities, or reloads the page.
 */
package com.dratelor.yash.timetableditu;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class SapAtt extends AppCompatActivity {

    WebView webView;
    /**
     * postData is the form-encoded login body and url the page it is posted to; both are set once
     * in onCreate.
     */
    String postData, url;
    /**
     * Assigned only when the "showAds" flag is 1, so it stays null otherwise.
     */
    AdView mAdView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        url="http://webdispatcher.dituniversity.edu.in:8169/irj/servlet/prt/portal/prtroot/com.sap.portal.pagebuilder.IviewModeProxy?iview_id=pcd%3Aportal_content%2FDIT%2FRoles%2FMy_Services%2FMy_Services%2FZSLCM_STD_ATTENDANCE&iview_mode=default&NavigationTarget=navurl://27c80538302b2d648fdf0d81b53e0b25";
        SharedPreferences sp=getSharedPreferences("sap",MODE_PRIVATE);
        // Uri.encode percent-escapes each value, so a '&' or '=' inside a password cannot split
        // the form fields. Missing preferences become empty strings, giving
        // "j_username=&j_password=".
        postData="j_username="+Uri.encode(sp.getString("username",""))+"&j_password="+Uri.encode(sp.getString("password",""));
        webView = (WebView) findViewById(R.id.webview);

        // The encoded body is turned into UTF-8 bytes and sent as a POST body. This request is
        // issued before the settings and clients below are applied.
        webView.postUrl(url, EncodingUtils.getBytes(postData,"UTF-8"));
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

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);


        // Any stored value other than 1, including the default 0 when the key is absent, leaves
        // the ad view as the layout defines it and skips the ad request.
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        int showAds = preferences.getInt("showAds", 0);
        if(showAds==1) {
            mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }

        // Exposes ToastBridge to page scripts as the global "android", so a script calling
        // android.showToast("Saved") shows that text in a short toast.
        webView.addJavascriptInterface(new ToastBridge(this), "android");

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // progressBar2 is shown from onPageStarted until this callback hides it, so it
                // stays visible once per page load.
                findViewById(R.id.progressBar2).setVisibility(View.GONE);
                SapAtt.this.setTitle(view.getTitle());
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

                // The download URL is handed to whichever app can view it. The WebView itself does
                // not store the file.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SapAtt.this, "No app can open this download", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // File-input requests from the page go to FileChooserClient.
        webView.setWebChromeClient(new FileChooserClient());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sap, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Closes this screen and reopens the credential form with extra run=0. That value stops
        // SapAttendance from jumping straight back here, even when auto-login is on.
        if (id == R.id.sapedit) {
            finish();
            Intent in=new Intent(this,SapAttendance.class);
            in.putExtra("run",0);
            startActivity(in);
            return true;
        }
        else if(id==R.id.sappor){
            // Browser receives the portal home page through the "url" extra. This activity stays
            // on the back stack.
            Intent in=new Intent(this,Browser.class);
            in.putExtra("url","http://webdispatcher.dituniversity.edu.in:8169/irj/portal");
            startActivity(in);
            return true;
        }
        else if(id==R.id.atcal){
            Intent in=new Intent(this,AttendanceCalculator.class);
            startActivity(in);
            return true;
        }
        else if(id==R.id.reloa){
            // Runs a javascript: URL in the current page so the page reloads itself with
            // reload(true).
            webView.loadUrl("javascript:window.location.reload( true )");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class ToastBridge {
        Context context ;

        ToastBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            // The toast text comes straight from the calling script.
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }}

    // File uploads are not supported in the WebView, so the current page is opened externally instead.
    private class FileChooserClient extends WebChromeClient{
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // SapAtt.this.webView is written out because the parameter of the same name shadows
            // the field. The page's current URL is opened in an outside app.
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SapAtt.this.webView.getUrl()));
            startActivity(myIntent);
            // Passing null to the callback ends the pending chooser request with no files, so the
            // page can ask again. Returning true tells the WebView the request was taken over
            // here.
            filePathCallback.onReceiveValue(null);


            return true;

        }


    }

}
