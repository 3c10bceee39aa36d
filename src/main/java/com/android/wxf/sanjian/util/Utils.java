/*
 * Static helpers used across screens. They build an empty-list hint view and a one-button alert,
 * and load images through Picasso with a default picture as placeholder and on error. Others check
 * an end time, the network and whether a default room is saved, decode base64 images, place phone
 * calls directly and mask text.
 */
package com.android.wxf.sanjian.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.Room;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * 列表为空时的提示
     */
    public static TextView hintView(Context context, String hint) {
        TextView textView = new TextView(context);
        textView.setText(hint);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.gray));
        // setTextSize(float) takes sp.
        textView.setTextSize(15);
        // 40 dp converted to pixels: at density 2.0 this gives 80 px above and below.
        int padding = (int) (40 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }

    public static void showAlert(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.hint)
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    public static void setImage(Context context, String url, ImageView imageView) {
        Picasso.with(context)
                .load(url)
                .placeholder(R.mipmap.defult_pic)
                .error(R.mipmap.defult_pic)
                .into(imageView);
    }

    /**
     * 是否还未到结束时间
     *
     * @param endTime yyyy-MM-dd HH:mm:ss
     * @return true 进行中, false 已结束 (also when the time cannot be read)
     */
    public static boolean getTimeDiffer(String endTime) {
        if (endTime == null) {
            return false;
        }
        // Parsed in the device's default time zone; Locale.CHINA affects only the format symbols.
        // parse reads from the start of the text, so anything after the seconds is ignored.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date end = format.parse(endTime);
            // True while now is before the end, so "2030-01-01 00:00:00" stays true until that
            // moment.
            return new Date().before(end);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 网络是否可用
     */
    public static boolean getNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No ConnectivityManager, or no active network, counts as offline.
        return info != null && info.isConnected();
    }

    public static Bitmap getBitmapFromBase64(String base64) {
        // Base64.decode throws IllegalArgumentException on bad input, and decodeByteArray returns
        // null when the bytes are not an image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 检查是否选择了默认房间
     */
    public static boolean checkRoom(Context context) {
        // Passes when a default room is saved in the database; otherwise an alert tells the user
        // where to pick one.
        if (Room.getRoomFromDb() != null) {
            return true;
        }
        showAlert(context, "请先在‘我的’界面选择默认房间");
        return false;
    }

    /**
     * 拨打电话 (the caller holds CALL_PHONE)
     */
    public static void callUp(Context context, String phone) {
        // ACTION_CALL dials at once, without the dialer's confirmation step; NEW_TASK lets a
        // non-activity context start it.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 每个字符显示为*
     */
    public static String strToStar(String str) {
        // One star per char, so "abc" gives "***" and a null string gives "".
        StringBuilder builder = new StringBuilder();
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                builder.append('*');
            }
        }
        return builder.toString();
    }

    public static boolean isHasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
