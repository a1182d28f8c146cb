package com.galsatix.emagazine;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.widget.ImageView;

import java.io.File;

/**
 * Helpers shared by the screens: the network check, email validation, and the images stored in
 * the app-private "uploads" directory.
 */
public class AppUtils {

    private static final String UPLOADS_DIR = "uploads";

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The file called name inside the app-private directory dir.
     */
    public static File getFilePath(Context context, String dir, String name) {
        return new File(context.getDir(dir, Context.MODE_PRIVATE), name);
    }

    public static boolean isFileAvailable(Context context, String name) {
        return getFilePath(context, UPLOADS_DIR, name).isFile();
    }

    public static boolean imageExists(Context context, String name) {
        return isFileAvailable(context, name);
    }

    /**
     * True when the stored file decodes as an image; an empty or truncated file does not.
     */
    public static boolean isImageValid(Context context, String name) {
        return BitmapFactory.decodeFile(getFilePath(context, UPLOADS_DIR, name).getPath()) != null;
    }

    /**
     * Shows the stored image called name once it is in "uploads" and decodes; else the placeholder.
     */
    public static void showStoredImage(ImageView imageView, String name) {
        Context context = imageView.getContext();
        Bitmap bitmap = isFileAvailable(context, name) ? BitmapFactory.decodeFile(getFilePath(context, UPLOADS_DIR, name).getPath()) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.placeholder);
        }
    }

    public static boolean deleteFile(Context context, String name) {
        return getFilePath(context, UPLOADS_DIR, name).delete();
    }

    public static void showAlert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
