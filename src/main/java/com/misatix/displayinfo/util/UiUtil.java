/*
 * Android UI helpers. One shared Toast is reused for repeated messages. The px, dp and sp
 * converters round to the nearest integer using the display density. Screen size is read in
 * pixels.
 */
package com.misatix.displayinfo.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

/**
 * UI操作工具类
 *
 */
public class UiUtil {

    private static final String TAG = "UiUtil";

    /**
     * Toast实例
     */
    private static Toast toast;

    /**
     * toast相关工具，增加频繁提示时的处理，自动合并
     *
     * @param context Context
     * @param message 消息内容
     * @param center  是否居中显示
     */
    public static void showToast(Context context, String message, boolean center) {
        // A new Toast is built when none exists yet, or when a non-centered message would reuse a
        // centered one, because gravity is never reset. Otherwise only the text changes, so rapid
        // calls update one toast instead of queueing several.
        if (toast == null || (!center && toast.getGravity() == Gravity.CENTER)) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * 创建新的Toast
     *
     * @param context Context
     * @param message 消息内容
     */
    public static void showToast(Context context, String message) {
        showToast(context, message, false);
    }

    /**
     * 像素转换为dip
     *
     * @param context
     * @param pxSize
     * @return
     */
    public static int px2dip(Context context, float pxSize) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer. 100 px at
        // density 3.0 gives 33.33 + 0.5 = 33.83, which becomes 33. Negative values truncate toward
        // zero instead.
        return (int) ((double) pxSize / scale + 0.5);
    }

    /**
     * dip转换为像素
     *
     * @param context
     * @param dpSize
     * @return
     */
    public static int dip2px(Context context, float dpSize) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((double) dpSize * scale + 0.5);
    }

    /**
     * 像素转换为sp
     *
     * @param context
     * @param pxSize
     * @return
     */
    public static int px2sp(Context context, float pxSize) {
        // scaledDensity includes the user's font-size setting, so sp results change when that
        // setting changes, unlike the dp conversions.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) ((double) pxSize / fontScale + 0.5);
    }

    /**
     * sp转换为px
     *
     * @param context
     * @param spSize
     * @return
     */
    public static int sp2px(Context context, float spSize) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) ((double) spSize * fontScale + 0.5);
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height come from the DisplayMetrics of the context's resources, in pixels.
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }
}
