/*
 * Gives every test class a shared setup and helpers. start builds a screen through its full
 * lifecycle and idles the main looper, nextStarted and follow read and open the intent a screen
 * started, and typePin and clickId press views found by resource name. cellAt lays a list out so
 * its cells exist, and vault and writeFile prepare files in the vault. Tests use them in that
 * order: store prefs or files, start a screen, click, idle, then read what it started or stored.
 */
package com.mivolia.photovault;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolia.photovault.util.AnalyticsHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Runs the app's screens under Robolectric. Background loads run at once, so a test only has to
 * idle the main looper to see their result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VaultTestBase {

    /**
     * Set before each test and used for prefs, permissions and paths.
     */
    protected Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Grants storage write, camera and audio permissions. Tests that skip this call run with all
     * three denied.
     */
    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts with an empty intent, and the overload sets its target class.
     */
    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and visible. The idle after it lets posted
        // work run before the test looks at the screen.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        idle();
        return activity;
    }

    /** The screen the activity started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen that the activity started last. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity activity) throws ClassNotFoundException {
        Intent next = nextStarted(activity);
        // Starts the named class with the same intent, so its extras carry over. If nothing was
        // started, next is null and this throws.
        return start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Clicks the PIN pad keys whose ids are btNumber<digit><screen>. */
    protected static void typePin(Activity activity, String screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // For the digit 2 on the Login screen, the id name is btNumber2Login. getIdentifier
            // returns 0 when no such id exists.
            int id = activity.getResources().getIdentifier("btNumber" + digit + screen, "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
    }

    protected static void clickId(Activity activity, String idName) {
        // Looks up the id by name in the app's package, so a test can name a view without its R
        // constant.
        activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
    }

    /** The cell at a position of a list, laid out first so that every cell exists. */
    protected static View cellAt(RecyclerView list, int position) {
        // Measuring and laying out at 1000 by 2000 pixels binds the view holders, which
        // findViewHolderForAdapterPosition needs to find a cell.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected File vault() {
        // The vault is the folder that AnalyticsHelper.getMediaPath gives for the app.
        return new File(AnalyticsHelper.getMediaPath(app));
    }

    protected static File writeFile(File folder, String name, int size) throws IOException {
        // Creates the folder and any missing parents, then writes size zero bytes, so the file's
        // length equals size.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
