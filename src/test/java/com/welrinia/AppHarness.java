package com.welrinia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrinia.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as the Android launcher does, against the replacement backend, and looks at its screen. */
public class AppHarness {

    public backend.Backend server;
    public MainActivity activity;

    public AppHarness() throws Exception {
        server = backend.Backend.start(0);
        System.setProperty("backend.url", server.url());
    }

    /** Launches MainActivity through the launcher intent and runs past the splash and the user fetch. */
    public MainActivity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welrinia");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        runUntil(() -> shown() != null && !(shown() instanceof com.welrinia.ui.fragments.InitialFragment));
        return activity;
    }

    public void stop() {
        server.stop();
    }

    /** Runs posted work, moving the main looper's clock with real time, until done holds; AsyncTasks run on real threads. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs posted and background work for about the given time. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() >= end);
    }

    public Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The texts of the visible text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Whether a text view under view holds text, shown or not (a store's name gives way to its logo once that loads). */
    public static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the screen shown in the main container. */
    public List<String> screenTexts() {
        return texts(activity.findViewById(R.id.container));
    }

    /** Draws the window into a PNG file. */
    public void screenshot(File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The host's media provider (none in Robolectric): the camera's output file is scanned in place. */
    public static class Media extends ContentProvider {
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
