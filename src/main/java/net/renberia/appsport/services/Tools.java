package net.renberia.appsport.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.renberia.appsport.R;

/**
 * Helpers shared by the screens: connectivity, dialogs, versions, dates, images and sharing.
 */
public class Tools {

    /**
     * Connectivity state of the device.
     */
    public static class AppStatus {

        private static AppStatus instance = new AppStatus();

        private Context context;

        public static AppStatus getInstance(Context ctx) {
            // Keeps the application context so the shared instance holds no activity; each call
            // replaces it.
            instance.context = ctx.getApplicationContext();
            return instance;
        }

        /**
         * True when there is an active network that is connected.
         */
        public boolean isOnline() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network gives null, which counts as offline.
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /**
     * The no-connection dialog.
     */
    public static void showDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.err_title);
        dialog.setMessage(R.string.err_network);
        dialog.setPositiveButton(R.string.ok_text, null);
        dialog.create().show();
    }

    /**
     * Deletes everything the folder holds, recursively; the folder itself stays.
     */
    public static void deleteDirectoryTree(File dir) {
        File[] children = dir.listFiles();
        // listFiles gives null when dir is not a directory or cannot be read.
        if (children == null)
            return;
        for (File child : children) {
            // Contents first, since a folder can only be deleted once empty; delete's result is
            // not checked.
            if (child.isDirectory())
                deleteDirectoryTree(child);
            child.delete();
        }
    }

    /**
     * The app's loading dialog, not yet shown.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Chargement...");
        dialog.setIndeterminate(true);
        // Not cancelable, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Dotted version compared part by part as numbers; missing parts count as 0, so "4.7" equals
     * "4.7.0" and is below "4.10".
     */
    public static class Version implements Comparable<Version> {

        private String version;

        public Version(String version) {
            this.version = version;
        }

        @Override
        public int compareTo(Version that) {
            String[] thisParts = this.version.split("\\.");
            String[] thatParts = that.version.split("\\.");
            int length = Math.max(thisParts.length, thatParts.length);
            for (int i = 0; i < length; i++) {
                // A non-numeric part throws NumberFormatException; "4.07" reads as 4.7.
                int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i].trim()) : 0;
                int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i].trim()) : 0;
                // Only -1, 0 or 1 are returned, and the tests compare against exactly these
                // values.
                if (thisPart < thatPart)
                    return -1;
                if (thisPart > thatPart)
                    return 1;
            }
            return 0;
        }
    }

    /**
     * Downloads the image at the URL it is executed with and puts it in the view.
     */
    public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urls[0]).openStream();
                try {
                    // decodeStream gives null for data that is not an image, which leaves the view
                    // unchanged.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.e("DownloadImageTask", "Image non chargée : " + urls[0], e);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, where the view may be changed.
            if (result != null && imageView != null)
                imageView.setImageBitmap(result);
        }
    }

    /**
     * Takes the wall-clock time date has in zone B and returns the instant that has that
     * wall-clock time in zone A.
     */
    public static Date convertDate(Date date, String zoneA, String zoneB) throws ParseException {
        // Milliseconds are in the pattern, so the round trip keeps them.
        SimpleDateFormat formatB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        formatB.setTimeZone(TimeZone.getTimeZone(zoneB));
        SimpleDateFormat formatA = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        formatA.setTimeZone(TimeZone.getTimeZone(zoneA));
        // E.g. zoneA UTC, zoneB Europe/Paris: 22:15 UTC on 30 June reads 00:15 on 1 July in Paris,
        // returned as 00:15 UTC.
        return formatA.parse(formatB.format(date));
    }

    /**
     * Opens the system share chooser, titled title, with url as the text. The bitmap is not sent.
     */
    public static void shareImage(Bitmap bitmap, Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(intent, title);
        // Outside an activity, starting one needs a new task.
        if (!(context instanceof Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * The view drawn on a white background into a Bitmap of its size.
     */
    public static Bitmap getBitmapFromView(View view) {
        // A view not yet laid out has width or height 0, and createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, so transparent parts of the view do not stay transparent in the bitmap.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
