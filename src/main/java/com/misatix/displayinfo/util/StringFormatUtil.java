/*
 * Builds SpannableStringBuilder text in which one substring of a larger string gets a foreground
 * color, an absolute pixel size, or both. The three styling methods share the same guards: if both
 * strings are empty the result is null, and if one is empty the other comes back unstyled. Only
 * the first occurrence of the target is styled, and if the target is absent the full text comes
 * back unstyled. getShortString truncates long text and appends an ellipsis.
 */
package com.misatix.displayinfo.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 文本样式处理相关工具
 *
 */
public class StringFormatUtil {

    /**
     * 设置某段字符串的颜色
     *
     * @param totalStr  完整的字符串
     * @param targetStr 需要设置的子串
     * @param colorId   子串的颜色
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder formatStringColor(String totalStr, String targetStr, int colorId) {
        // This is the only case that returns null. When just totalStr is empty, the target text
        // comes back with no style.
        if (TextUtils.isEmpty(totalStr) && TextUtils.isEmpty(targetStr)) {
            return null;
        } else if (TextUtils.isEmpty(totalStr)) {
            return new SpannableStringBuilder(targetStr);
        } else if (TextUtils.isEmpty(targetStr)) {
            return new SpannableStringBuilder(totalStr);
        }
        SpannableStringBuilder spanBuffer = new SpannableStringBuilder(totalStr);
        if (totalStr.contains(targetStr)) {
            // indexOf picks the first match. For totalStr "a-b-b" and targetStr "b", start is 2
            // and end is 3, so only the first "b" is colored.
            int start = totalStr.indexOf(targetStr);
            int end = start + targetStr.length();
            // colorId is passed to ForegroundColorSpan as a packed color value, so a color
            // resource must be resolved to its color before calling.
            ForegroundColorSpan redSpan = new ForegroundColorSpan(colorId);
            // With EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of the range does not
            // take on the style.
            spanBuffer.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanBuffer;
    }

    /**
     * 设置字体大小
     *
     * @param totalStr  完整的字符串
     * @param targetStr 需要设置的子串
     * @param fontSize  字体大小(px)
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder formatStringSize(String totalStr, String targetStr, int fontSize) {
        if (TextUtils.isEmpty(totalStr) && TextUtils.isEmpty(targetStr)) {
            return null;
        } else if (TextUtils.isEmpty(totalStr)) {
            return new SpannableStringBuilder(targetStr);
        } else if (TextUtils.isEmpty(targetStr)) {
            return new SpannableStringBuilder(totalStr);
        }
        SpannableStringBuilder spanBuffer = new SpannableStringBuilder(totalStr);
        if (totalStr.contains(targetStr)) {
            int start = totalStr.indexOf(targetStr);
            int end = start + targetStr.length();
            // AbsoluteSizeSpan(int) reads the size as pixels; convert dp or sp first, for example
            // with UiUtil.sp2px.
            AbsoluteSizeSpan redSpan = new AbsoluteSizeSpan(fontSize);
            spanBuffer.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanBuffer;
    }

    /**
     * 字符串颜色、大小设置
     *
     * @param totalStr  完整字符串
     * @param targetStr 需要设置的子串
     * @param colorId   需要设置的子串的颜色
     * @param fontSize  需要设置的子串的颜色大小(px)
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder formatStringColorAndSize(String totalStr, String targetStr, int colorId, int fontSize) {
        if (TextUtils.isEmpty(totalStr) && TextUtils.isEmpty(targetStr)) {
            return null;
        } else if (TextUtils.isEmpty(totalStr)) {
            return new SpannableStringBuilder(targetStr);
        } else if (TextUtils.isEmpty(targetStr)) {
            return new SpannableStringBuilder(totalStr);
        }
        SpannableStringBuilder spanBuffer = new SpannableStringBuilder(totalStr);
        if (totalStr.contains(targetStr)) {
            int start = totalStr.indexOf(targetStr);
            int end = start + targetStr.length();
            ForegroundColorSpan redSpan = new ForegroundColorSpan(colorId);
            AbsoluteSizeSpan openSpan = new AbsoluteSizeSpan(fontSize);
            // Two spans on the same range combine, so the substring gets both the color and the
            // size.
            spanBuffer.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuffer.setSpan(openSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanBuffer;
    }

    /**
     * 获取缩略的字符串
     *
     * @param value     原始字符串
     * @param maxLength 预设最大显示长度
     * @return 缩略的字符串
     */
    public static String getShortString(String value, int maxLength) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String result;
        // maxLength counts characters and excludes the ellipsis. For "abcdef" with 4, the result
        // is "abcd...", which is 7 characters. A negative maxLength makes substring throw
        // StringIndexOutOfBoundsException.
        if (value.length() > maxLength) {
            result = value.substring(0, maxLength) + "...";
        } else {
            result = value;
        }
        return result;
    }
}
