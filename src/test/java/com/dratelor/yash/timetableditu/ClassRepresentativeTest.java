/*
 * Drives the class-representative screen through Robolectric. A user is registered into a class,
 * and a login with that same email is expected to make them a representative, while another email
 * is refused. The login helper seeds the "user" preferences with the email and clrep "NO",
 * launches the screen, checks that the login button shows, then calls the tap handler and idles.
 * The assertions read clrep back from preferences and check view visibility, and hasText searches
 * the whole window for the refusal message.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The class-representative login, for a listed and an unlisted user. */
@RunWith(RobolectricTestRunner.class)
public class ClassRepresentativeTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search of the view tree that is true once any TextView's text equals the string
     * exactly. The loop stops on a view that is not a group, and stops once a match is found, so
     * the remaining children are skipped.
     */
    private static boolean hasText(View v, String text) {
        boolean found = v instanceof TextView && text.equals(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount() && !found; i++) {
            found = hasText(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** Opens the screen as a not-yet class representative (clrep "NO", as "undoclrep" sets) and taps the login button. */
    private ClassRepresentative login(String email) throws Exception {
        // commit writes synchronously, so the email and the "NO" state are in place before the
        // screen is launched and reads them.
        app.getSharedPreferences("user", 0).edit().putString("email", email).putString("clrep", "NO").commit();
        ClassRepresentative c = (ClassRepresentative) AppRun.launch(new Intent(app, ClassRepresentative.class));
        assertEquals(View.VISIBLE, c.findViewById(R.id.button7).getVisibility());
        c.logincr(null);
        // Idling lets work queued by the login finish before callers assert on preferences or
        // views.
        AppRun.idle();
        return c;
    }

    @Test
    public void listedUserBecomesClassRepUnlistedIsRefused() throws Exception {
        AppRun.start();
        // a new user is no class representative until the login says so
        assertEquals(View.VISIBLE, AppRun.launch(new Intent(app, ClassRepresentative.class)).findViewById(R.id.button7).getVisibility());
        // This email must match the one logged in below, because the login is expected to succeed
        // only for a user registered into a class with these extras.
        app.getSharedPreferences("user", 0).edit().putString("email", "cr@college.example").putString("pass", "secret")
                .putString("username", "Ravi").commit();
        Register r = (Register) AppRun.launch(new Intent(app, Register.class).putExtra("tab", "tt_cse_3a")
                .putExtra("cla", "CSE").putExtra("sec", "A").putExtra("yr", "3rd"));
        r.register(null);
        AppRun.idle();

        ClassRepresentative c = login("cr@college.example");
        // A successful login is expected to store "YES1", show the representative view and hide
        // the login button. The fresh launch that follows shows the hidden button survives
        // reopening the screen.
        assertEquals("YES1", app.getSharedPreferences("user", 0).getString("clrep", ""));
        assertEquals(View.VISIBLE, c.findViewById(R.id.yesclrep).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.button7).getVisibility());
        assertEquals(View.GONE, AppRun.launch(new Intent(app, ClassRepresentative.class)).findViewById(R.id.button7).getVisibility());

        // The helper resets clrep to "NO" first, so the refusal starts from the not-yet state
        // rather than from the YES1 left above.
        Activity other = login("other@college.example");
        assertTrue(hasText(other.getWindow().getDecorView(), "Sorry! You are currently not allowed to use this feature"));
        assertEquals("NO", app.getSharedPreferences("user", 0).getString("clrep", ""));
        assertEquals(View.GONE, other.findViewById(R.id.yesclrep).getVisibility());
    }
}
