/*
 * Boots the app under Robolectric the way a launch on a device would, then reports what the first
 * screen shows. It starts the backend replacement from a seed file and runs the Facebook init
 * provider. It then resolves the activity to open (from the system property, or else the
 * manifest's launcher), builds it and drains the main looper. Finally it walks the decor view
 * tree, printing each shown non-empty text, and renders the same tree into a PNG named after the
 * activity class.
 */
package com.htstar.cnked;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.facebook.internal.FacebookInitProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: a "start" of the app under Robolectric. Run with
 *   mvn test -Dtest=StartApp [-Dstart.activity=fully.qualified.Activity]
 * (the name does not match surefire's default includes, so plain `mvn test` skips it).
 * Starts the backend replacement in-process (seed: -Dstart.seed=<file>, default
 * stubs/server/seed-demo.json), boots the Application from the manifest, starts the launcher
 * activity, prints the visible texts and writes target/screenshots/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends RoboTestBase {
    @Test
    public void start() throws Exception {
        String seed = System.getProperty("start.seed", "stubs/server/seed-demo.json");
        // An empty start.seed is passed on as null rather than as a path, so -Dstart.seed= with
        // nothing after it starts the server without the demo file.
        backend.BackendServer.start(seed.isEmpty() ? null : seed);
        // What the manifest's FacebookInitProvider does before the app starts on a device.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application " + app.getClass().getName());
        String name = System.getProperty("start.activity");
        Intent intent;
        if (name == null || name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // The query is limited to this package. When the manifest declares several launcher
            // activities, the first one returned is started.
            List<ResolveInfo> ri = app.getPackageManager().queryIntentActivities(main, 0);
            if (ri.isEmpty()) throw new AssertionError("no launcher activity in the manifest");
            name = ri.get(0).activityInfo.name;
            intent = main.setClassName(app, name);
        } else {
            intent = new Intent().setClassName(app, name);
        }
        // asSubclass throws ClassCastException when the named class is not an Activity, so nothing
        // gets built.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are attached and laid out. Idling the looper afterwards runs whatever it posted
        // during start-up before the texts are read.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] activity " + name);
        dump(a.getWindow().getDecorView(), a);

        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + cls.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("[start] screenshot " + out.getAbsolutePath());
    }

    /**
     * Depth-first walk. A view that is not shown is skipped together with its whole subtree,
     * because isShown is false for its children as well.
     */
    private static void dump(View v, Activity a) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                // Views without an id print no suffix. Others print "#entryName", for example
                // "TextView#title: Hello".
                String id = v.getId() == View.NO_ID ? "" : "#" + safeName(a, v.getId());
                System.out.println("[start] text " + v.getClass().getSimpleName() + id + ": " + t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), a);
        }
    }

    /**
     * Ids created at run time have no resource entry, so the lookup throws and the id is printed
     * in hex instead; for example 0x7f0a01 prints "7f0a01".
     */
    private static String safeName(Activity a, int id) {
        try { return a.getResources().getResourceEntryName(id); } catch (Exception e) { return Integer.toHexString(id); }
    }
}
