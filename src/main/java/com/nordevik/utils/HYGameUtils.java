/*
 * Stateless helpers: a check for whether some installed activity handles a URL, date formatting in
 * the device locale, and drawing account text onto a PNG in app-specific storage.
 */
package com.nordevik.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HYGameUtils {
    /** Whether an installed activity opens this URL. */
    public static boolean canOpenUrlScheme(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The result is false when no activity matches, as happens when no installed app declares
        // the URL's scheme.
        return !activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static String timeStampToDate(long millis, String pattern) {
        // Takes epoch milliseconds, so a value in whole seconds must be multiplied by 1000 first.
        // A new formatter on each call avoids sharing a SimpleDateFormat across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** A new user's account picture (title, user name, password), saved as username.png in the app's pictures folder. */
    public static void createPic(Activity activity, String username, String password, String title) {
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(36);
        // Text starts at x 40 on a fixed 600x300 white canvas, with baselines at 80, 160 and 230;
        // long lines are clipped, not wrapped.
        canvas.drawText(title, 40, 80, paint);
        canvas.drawText("账号：" + username, 40, 160, paint);
        canvas.drawText("密码：" + password, 40, 230, paint);
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), username + ".png");
        // A repeated user name overwrites the earlier file, and write errors are only logged.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("HYGameUtils", "createPic failed", e);
        }
    }
}
