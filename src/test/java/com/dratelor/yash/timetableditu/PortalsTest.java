/*
 * Tests the web screens with a WebView shadow that records postUrl calls, which Robolectric's own
 * shadow does not keep, alongside the last loaded url it does keep. open() builds and sets up a
 * screen, adding the "url" extra only when one is given. web() pulls the shadow of the screen's
 * webview, and started() names the next started screen or gives action plus data. Menu items are
 * driven by calling onOptionsItemSelected with a RoboMenuItem carrying the item id.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web portals: Browser (url, login autofill, menu, ads), Papers, SAP attendance login and page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalsTest.PostingWebView.class)
public class PortalsTest {
    /**
     * The reload items are expected to load this script url rather than the page url again.
     */
    private static final String RELOAD = "javascript:window.location.reload( true )";
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sap = app.getSharedPreferences("sap", Context.MODE_PRIVATE);

    /** Records what the page posts, which Robolectric's WebView does not. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // Stores the url and the body joined by one space, as "url key=value". Each post
            // replaces the previous one, and the bytes are decoded with the platform default
            // charset.
            posted = url + " " + new String(data);
        }
    }

    private <T extends Activity> T open(Class<T> screen, String url) {
        Intent i = new Intent(app, screen);
        return Robolectric.buildActivity(screen, url == null ? i : i.putExtra("url", url)).setup().get();
    }

    private static PostingWebView web(Activity a) {
        return Shadow.extract(a.findViewById(R.id.webview));
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent() == null ? i.getAction() + " " + i.getDataString() : i.getComponent().getShortClassName();
    }

    @Test
    public void browserLoadsTheGivenElseStoredElseDefaultUrlAndItsMenuWorks() {
        // With no extra and no stored url, the default page loads and ads stay hidden. A url
        // stored in "user" wins over the default, and showAds 1 shows the ad view.
        Browser plain = open(Browser.class, null);
        assertEquals("http://www.portal.example/download.php", web(plain).getLastLoadedUrl());
        assertEquals(View.GONE, plain.findViewById(R.id.adView).getVisibility());
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("url", "http://stored.example/").putInt("showAds", 1).commit();
        assertEquals("http://stored.example/", web(open(Browser.class, null)).getLastLoadedUrl());

        // A url given as an extra wins over the stored one.
        Browser b = open(Browser.class, "http://given.example/");
        assertEquals("http://given.example/", web(b).getLastLoadedUrl());
        assertEquals(View.VISIBLE, b.findViewById(R.id.adView).getVisibility());
        b.onOptionsItemSelected(new RoboMenuItem(R.id.brow));
        assertEquals(Intent.ACTION_VIEW + " http://given.example/", started(b));
        b.onOptionsItemSelected(new RoboMenuItem(R.id.relo));
        assertEquals(RELOAD, web(b).getLastLoadedUrl());
        b.onOptionsItemSelected(new RoboMenuItem(R.id.cook));
        assertEquals("Cookies Cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserSavesTheLoginAndFillsItOnTheLoginPage() throws Exception {
        String login = "http://www.jobsite.example/slogin.php";
        Browser b = open(Browser.class, login);
        WebView view = (WebView) b.findViewById(R.id.webview);
        // The bridge is the object registered under the JavaScript name "Android". saveValues is
        // called through reflection with setAccessible, so the test needs no reference to the
        // bridge's class.
        Object bridge = web(b).getJavascriptInterface("Android");
        Method save = bridge.getClass().getMethod("saveValues", String.class, String.class);
        save.setAccessible(true);
        // The password contains a quote to test escaping. The values go into the activity's own
        // preferences. When the login page finishes loading, they are written into a fillValues
        // call with the quote escaped as \".
        save.invoke(bridge, "asha", "pa\"ss");
        assertEquals("asha", b.getPreferences(Context.MODE_PRIVATE).getString("usr", ""));
        web(b).getWebViewClient().onPageFinished(view, login);
        assertEquals("javascript:fillValues(\"asha\",\"pa\\\"ss\");", web(b).getLastLoadedUrl());
    }

    @Test
    public void papersPostsTheKeyAndReloadPostsAgain() {
        Papers p = open(Papers.class, null);
        // Papers posts key=studentzone when it opens. Clearing posted before the reload shows that
        // the reload posts again rather than leaving the earlier value.
        assertEquals("http://www.campus-portal.example/studentzone.php key=studentzone", web(p).posted);
        web(p).posted = null;
        p.onOptionsItemSelected(new RoboMenuItem(R.id.relo));
        assertEquals("http://www.campus-portal.example/studentzone.php key=studentzone", web(p).posted);
    }

    @Test
    public void sapLoginIsStoredAndRememberedLoginSkipsTheForm() {
        SapAttendance form = open(SapAttendance.class, null);
        ((EditText) form.findViewById(R.id.sapemail)).setText("1000123");
        ((EditText) form.findViewById(R.id.sappassword)).setText("pw");
        ((Switch) form.findViewById(R.id.switch2)).setChecked(true);
        ((ViewGroup) form.findViewById(R.id.sapattpage)).getChildAt(3).performClick();
        assertEquals("1000123 pw 1", sap.getString("username", "") + " " + sap.getString("password", "") + " " + sap.getInt("run", 0));
        assertEquals(".SapAtt", started(form));

        SapAttendance again = open(SapAttendance.class, null);
        assertTrue(again.isFinishing());
        assertEquals(".SapAtt", started(again));
    }

    @Test
    public void sapAttPostsTheLoginAndItsMenuWorks() {
        // "p&w" checks that the posted body is url-encoded, with & sent as %26.
        sap.edit().putString("username", "1000123").putString("password", "p&w").putInt("run", 1).commit();
        SapAtt page = open(SapAtt.class, null);
        String posted = web(page).posted;
        assertTrue(posted, posted.startsWith("http://webdispatcher.dituniversity.edu.in:8169/irj/") && posted.endsWith(" j_username=1000123&j_password=p%26w"));

        page.onOptionsItemSelected(new RoboMenuItem(R.id.sappor));
        assertEquals("http://webdispatcher.dituniversity.edu.in:8169/irj/portal", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        page.onOptionsItemSelected(new RoboMenuItem(R.id.atcal));
        assertEquals(".AttendanceCalculator", started(page));
        page.onOptionsItemSelected(new RoboMenuItem(R.id.reloa));
        assertEquals(RELOAD, web(page).getLastLoadedUrl());
        page.onOptionsItemSelected(new RoboMenuItem(R.id.sapedit));
        assertTrue(page.isFinishing());
        // sapedit finishes the page and starts another screen with the extra run set to 0. The
        // default of 1 in getIntExtra makes a missing extra fail.
        assertEquals(0, shadowOf(page).getNextStartedActivity().getIntExtra("run", 1));
    }
}
