package com.galravo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Helper {
    // Result of the last WSThreadCaller; WSConsumeHelper waits while it is "START"
    public static volatile String rslt;

    // Screen size in pixels and density; the promo dialogs scale their 640x960 layouts with them
    public static float displayWidth, displayHeight, displayScale;

    public static void initSizeParam(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        displayScale = metrics.density;
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * The image for url from cacheDir, downloaded into it first if it is not there; null when it
     * cannot be had.
     */
    public static Bitmap getBitmapFromUrl(File cacheDir, String url) {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        try {
            if (!file.exists()) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception ex) {
            file.delete();
            return null;
        }
    }

    // The same place InternalPrDialog caches the promo images in
    public static File getCacheDir(Activity activity) {
        File cacheDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(), "MonsterBubbleCache");
        else
            cacheDir = activity.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        return cacheDir;
    }

    // prLink reads "id=<package>"
    public static void gotoApp(Activity activity, String prLink) {
        openStore(activity, "market://details?" + prLink, "https://play.google.com/store/apps/details?" + prLink);
    }

    // A promoted app is shown only if it is not installed already
    public static Boolean isPrLinkAvailable(Activity activity, String prLink) {
        if (!prLink.startsWith("id=")) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(prLink.substring(3), 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    // The studio's page of apps
    public static void moreApp(Activity activity) {
        openStore(activity, "market://search?q=pub:Galravo", "https://play.google.com/store/search?q=pub:Galravo");
    }

    private static void openStore(Activity activity, String marketUrl, String webUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    // Scales each view's size from the 640x960 layout to the screen, as the dialogs do their container
    public static void resizeControls(List<View> views, Activity activity) {
        for (View view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = (int) (params.width * displayWidth / 640 / displayScale);
            params.height = (int) (params.height * displayHeight / 960 / displayScale);
            view.setLayoutParams(params);
        }
    }
}
