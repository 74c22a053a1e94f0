/*
 * Tests the three actions of the help screen: submitting feedback, forwarding to a pushed help
 * page, and opening the social page. open() starts the app run before launching, so each test
 * begins from the same setup. error() reads the validation message set on an input field. Results
 * are read from field errors, view visibility and the intent Robolectric records as the next one
 * started.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Help screen: feedback, a help page pushed by the college, and the Facebook page. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private Help open() throws Exception {
        AppRun.start();
        return (Help) AppRun.launch(new Intent(app, Help.class));
    }

    private static CharSequence error(Help h, int id) {
        return ((EditText) h.findViewById(id)).getError();
    }

    @Test
    public void feedbackNeedsNameClassMessageThenIsAccepted() throws Exception {
        Help h = open();
        // An empty submit must set errors on all three fields at once, not stop at the first, and
        // it must leave the form visible.
        h.submit(null);
        AppRun.idle();
        assertEquals("Name is Required", error(h, R.id.fname).toString());
        assertEquals("Class is Required", error(h, R.id.fclass).toString());
        assertEquals("Message is Required", error(h, R.id.fmsg).toString());
        assertEquals(View.VISIBLE, h.findViewById(R.id.feedback).getVisibility());

        ((EditText) h.findViewById(R.id.fname)).setText("Asha");
        ((EditText) h.findViewById(R.id.fclass)).setText("CSE - A");
        ((EditText) h.findViewById(R.id.fmsg)).setText("Tuesday lab is missing");
        // With every field filled, the status line replaces the form. Idling first lets the
        // submission finish.
        h.submit(null);
        AppRun.idle();
        TextView status = (TextView) h.findViewById(R.id.fdsend);
        assertEquals("Your request has been submitted successfully!!", status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.feedback).getVisibility());
    }

    @Test
    public void pushedHelpPageOpensInBrowser() throws Exception {
        // helpn 1 together with a help url is expected to make the screen forward at once. It
        // finishes and starts Browser with the url in the extra "url".
        app.getSharedPreferences("user", 0).edit().putInt("helpn", 1).putString("help", "http://backend.example/faq").commit();
        Help h = open();
        assertTrue(h.isFinishing());
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(Browser.class.getName(), next.getComponent().getClassName());
        assertEquals("http://backend.example/faq", next.getStringExtra("url"));
    }

    @Test
    public void facebookButtonOpensThePageUrl() throws Exception {
        Help h = open();
        h.facebook(null);
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The page opens through an ACTION_VIEW intent on its url, not inside the app's own
        // Browser screen.
        assertEquals("https://www.facebook.com/examplepage", next.getDataString());
    }
}
