/*
 * Runs a single Robolectric test from a plain main method and turns its outcome into the process
 * exit code. The test resolves the launcher activity through the package manager and builds it to
 * its resumed state. It idles the main looper so posted work shapes the first screen. It then
 * walks the decor view tree, and that of any showing dialog, to print texts, and renders the root
 * view into a PNG.
 */
package com.meituan.like.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host: Robolectric plays Android. It creates the Application named in the manifest, resolves the
 * launcher activity as the system does (ACTION_MAIN / CATEGORY_LAUNCHER), drives it to its first screen, prints the
 * visible texts of that screen and writes a picture of it to target/start-screen.png. No app logic lives here.
 */
public class Start {

    public static void main(String[] args) {
        // Going through JUnitCore lets Robolectric's runner set up the Android environment; main
        // itself touches no Android class.
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(f -> {
            System.out.println("The start stopped: " + f.getMessage());
            f.getException().printStackTrace(System.out);
        });
        // Exit status 0 only when the test passed and 1 on any failure, so a calling script can
        // tell the two apart.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes draw produce real pixels; the qualifiers fix a 360 by 640 dp
     * screen at xhdpi, which is 720 by 1280 pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Screen {

        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // With no launcher activity declared this is null, and the next line throws, so the
            // start is reported as stopped.
            ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
            Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            System.out.println("Launcher: " + launcher.getName());
            // setup takes the activity through create, start and resume and makes its window
            // visible, so the decor view has a laid-out size.
            Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            System.out.println("Visible texts:");
            printTexts(root);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog in front:");
                printTexts(dialog.getWindow().getDecorView());
            }
            // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality value is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        }

        private static void printTexts(View view) {
            // isShown is false when the view or any ancestor is not visible, so a hidden subtree
            // is skipped whole with no recursion into it.
            if (!view.isShown()) {
                return;
            }
            // Empty texts are skipped, so blank labels print no lines.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
