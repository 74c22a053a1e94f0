package com.dratelor.yash.timetableditu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app in Robolectric as Android would: the college server stand-in, tasks, and each started screen. */
public class AppRun {

    /** Starts the college server stand-in on port 80 once; AsyncTasks then run at once, their results on the next idle. */
    public static void start() {
        try {
            // The app's requests use plain http with no port, so the server must listen on 80. A
            // BindException means an earlier test in this JVM already started it.
            college.CollegeServer.start(80, Paths.get("stubs/server/data"));
        } catch (BindException alreadyRunning) {
            // a test before this one started it
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // doInBackground now runs inline inside execute(). onPostExecute is posted to the main
        // looper and runs on the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A set-up user of class tt_cse_3a (run 5) with the server's timetable and subject list stored. */
    public static void setUpUser(String email) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the stored values exist before any screen is launched.
        app.getSharedPreferences("JSON", Context.MODE_PRIVATE).edit().putString("JSON", data("tt_cse_3a.json")).commit();
        app.getSharedPreferences("SubList", Context.MODE_PRIVATE).edit().putString("SubList", data("sublist.json")).commit();
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("table", "tt_cse_3a").putString("clsec", "CSE - A")
                .putString("email", email).putString("pass", "secret").putString("username", "Asha").commit();
        app.getSharedPreferences("run", Context.MODE_PRIVATE).edit().putInt("run", 5).commit();
    }

    public static String data(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", file)), "UTF-8");
    }

    public static void idle() {
        // Repeated so that work posted by an earlier pass also runs, for chains up to five deep.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Launches the intent's screen, idles it, and prints its title and visible texts. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component; follow() stops at intents without one for that reason.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getSimpleName() + ": " + activity.getTitle() + texts);
        return activity;
    }

    /** Follows each screen that the activity starts, as Android would, and returns the last one. */
    public static Activity follow(Activity activity) throws ClassNotFoundException {
        Intent next;
        // Stops at the first intent without a component, such as a VIEW intent for a browser.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = launch(next);
        }
        return activity;
    }

    static void collectTexts(View view, StringBuilder texts) {
        // Hidden views and their subtrees are skipped, so only visible text is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Swipes a row of the list left through the screen's own ItemTouchHelper (25.3.1 offers no getter for it). */
    public static void swipeLeft(RecyclerView list, int position) throws ReflectiveOperationException {
        // Reads private support-library fields by name; a library that renames them breaks this
        // lookup.
        Field decorations = RecyclerView.class.getDeclaredField("mItemDecorations");
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        decorations.setAccessible(true);
        callback.setAccessible(true);
        // Calls onSwiped directly with no drag or animation, on every ItemTouchHelper attached to
        // the list.
        for (Object d : (List<?>) decorations.get(list)) {
            if (d instanceof ItemTouchHelper) {
                ((ItemTouchHelper.Callback) callback.get(d)).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
            }
        }
    }

    /** Saves a PNG of the screen (needs @GraphicsMode(NATIVE)). */
    public static void savePng(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + path);
    }
}
