/*
 * Follows a new install from a tap on the launcher icon to the class list. The launcher activity
 * is resolved through the package manager instead of being named, AppRun.follow chases the screens
 * started from it, and the last one is saved as an image and checked.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: a tap on the launcher icon of a new install, followed screen by screen to the class list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunTest {

    @Test
    public void launcherLeadsANewInstallToTheClassList() throws Exception {
        AppRun.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first activity matching MAIN and LAUNCHER in this package, and it
        // throws if the manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        Activity last = AppRun.follow(AppRun.launch(launcher));
        // The screenshot is only written to disk and is never asserted on. NATIVE graphics mode
        // makes it hold real rendering.
        AppRun.savePng(last, "target/screen.png");

        assertTrue(last instanceof ttListJson);
        ListView list = last.findViewById(R.id.list);
        // The final screen must be the class list with two entries, and the first is titled with
        // class and section joined by " - ".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("CSE - A", ((ListItem) list.getAdapter().getItem(0)).getTitle());
    }
}
