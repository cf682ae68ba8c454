/*
 * Starts the app's launcher activity the way the home screen would and records what it shows. It
 * resolves a MAIN/LAUNCHER intent limited to the app's own package and drives the matched activity
 * through create, start, resume and visible. It then prints the non-empty text of each text view
 * reached through visible views, and draws the window into a PNG at target/main-menu.png.
 */
package com.googlecode.mimevel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start under Robolectric, not a test: `mvn -q test -Dtest=Start` starts the manifest's launcher
 * activity as the launcher does, prints what it shows and saves a picture of it as target/main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching activity is taken; if the manifest declares no launcher activity the
        // list is empty, get(0) throws, and the run fails.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // visible() attaches the window so the decor view gets laid out; a view left at zero width
        // or height would make createBitmap below throw.
        Activity activity = Robolectric.buildActivity(type, launch).create().start().resume().visible().get();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Started " + type.getName() + ":");
        print(screen);
        // The bitmap matches the decor view's laid-out size, and native graphics mode makes draw
        // fill it with real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and try-with-resources closes the file
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-menu.png");
    }

    /**
     * Walks the tree depth first; a view that is not VISIBLE is skipped together with all of its
     * children, so hidden screens print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  [" + ((TextView) view).getText() + "]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
