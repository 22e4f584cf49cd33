/*
 * Builds and shows short on-screen messages: custom-layout Toasts whose layout is chosen by the
 * message's byte length, a full-screen overlay added to an Activity's content view and removed by
 * a background timer thread, fixed success Toasts, and one reused system Toast. Text length is
 * measured in GB2312 bytes, so each Chinese character counts as two and each ASCII character as
 * one. That same measure picks the layout in showTips and drives byte-based truncation in
 * getLimitLengthString. The only shared state is the static mToast used by showToast.
 */
package com.evroren.www.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.www.R;
import com.evroren.www.util.CommonUtil;

public class ToastUtil {

    /**
     * Single system Toast shared by both showToast overloads. It is created on the first call with
     * that call's context and reused afterwards, so later messages replace the shown text instead
     * of queuing new Toasts.
     */
    private static Toast mToast;

    /**
     * 显示Toast提示
     *
     * @param context 上下文
     * @param resId   字符串资源ID
     * @param time    显示时长
     */
    public static void showTips(Context context, int resId, int time) {
        // 获取字符串
        String msg = context.getString(resId);
        // 显示Toast
        showTips(context, msg, time);
    }

    /**
     * 显示Toast提示
     *
     * @param context 上下文
     * @param msg     字符串
     * @param time    显示时长
     */
    public static void showTips(Context context, String msg, int time) {

        // Messages over five GB2312 bytes use the toast layout and the rest use toast_short_msg:
        // "你好吗" is 6 bytes and takes the long layout, while "hello" is 5 and takes the short one.
        // Apart from the layout, both branches build the Toast the same way.
        if (getLengthString(msg) > 5) {
            // 新建并获取Toast的布局
            View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast, null);
            // 动态修改Toast的文本
            TextView message = (TextView) toastRoot.findViewById(R.id.message);
            message.setText(msg);
            // 新建Toast
            Toast toastStart = new Toast(context);
            // 设置Toast居中
            int y = -CommonUtil.getScreenHeight(context) / 8;
            // Only horizontal gravity is set; the vertical offset is minus one eighth of the
            // screen height, for example -240 on a screen 1920 pixels high.
            toastStart.setGravity(Gravity.CENTER_HORIZONTAL, 0, y);
            // 设置Toast显示时长
            toastStart.setDuration(time);
            // 设置Toast的布局
            toastStart.setView(toastRoot);
            // 显示Toast
            toastStart.show();
        } else {
            // 新建并获取Toast的布局
            View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_short_msg, null);
            // 动态修改Toast的文本
            TextView message = (TextView) toastRoot.findViewById(R.id.message);
            message.setText(msg);
            // 新建Toast
            Toast toastStart = new Toast(context);
            // 设置Toast居中
            int y = -CommonUtil.getScreenHeight(context) / 8;
            toastStart.setGravity(Gravity.CENTER_HORIZONTAL, 0, y);
            // 设置Toast显示时长
            toastStart.setDuration(time);
            // 设置Toast的布局
            toastStart.setView(toastRoot);
            // 显示Toast
            toastStart.show();
        }
    }

    /**
     * 显示全屏自定义布局Toast提示，该提示栏不可点击
     *
     * @param context 上下文
     * @param resId   字符串资源ID
     * @param time    显示时长
     */
    public static void showFullScreenTips(final Context context, final int resId, final int time) {
        // The context must be an Activity, because the overlay is attached to its window's content
        // view; any other Context fails this cast.
        final Activity ac = (Activity) context;
        // 获取窗口容器
        final ViewGroup view = (ViewGroup) ac.getWindow().getDecorView().findViewById(android.R.id.content);
        // 获取Toast布局
        final View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_full_screen, null);
        // 动态修改Toast的文本
        TextView message = (TextView) toastRoot.findViewById(R.id.message);
        String msg = context.getString(resId);
        message.setText(msg);
        // 动态设置布局与顶部的距离
        LinearLayout layout = (LinearLayout) toastRoot.findViewById(R.id.toast_layout);
        // The cast requires toast_layout's parent in toast_full_screen to be a RelativeLayout. The
        // top margin of a third of the screen height, 640 for 1920 pixels, places the message box.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.topMargin = CommonUtil.getScreenHeight(context) / 3;
        layout.setLayoutParams(layoutParams);
        // 将Toast添加到窗口容器上
        toastRoot.setOnClickListener(null);
        view.addView(toastRoot);
        // 加载显示动画
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.toast_anim_show);
        toastRoot.startAnimation(animation);
        // 开辟线程延时移除Toast并加载退出动画
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Here time is a sleep delay in milliseconds, unlike the Toast methods, which
                    // pass it to setDuration.
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // If the overlay is already detached, nothing is posted. One hidden with its
                    // screen is still removed, so it is gone when the screen shows again.
                    if (toastRoot.getParent() != null) {
                        // View changes must run on the UI thread, so the removal is posted to the
                        // Activity rather than done on this sleeping thread.
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 加载退出动画
                                Animation animation = AnimationUtils.loadAnimation(context, R.anim.toast_anim_exit);
                                toastRoot.startAnimation(animation);
                                // 从窗口容器上移除Toast
                                view.removeView(toastRoot);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 显示成功加载Toast提示
     *
     * @param context 上下文
     * @param time    显示时长
     */
    public static void showSureTips(Context context, int time) {
        // 新建并获取Toast的布局
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_suc, null);
        // 获取Toast的文本控件
        TextView message = (TextView) toastRoot.findViewById(R.id.message);

        // 新建Toast
        Toast toastStart = new Toast(context);
        // 设置Toast居中
        int y = -CommonUtil.getScreenHeight(context) / 8;
        toastStart.setGravity(Gravity.CENTER_HORIZONTAL, 0, y);
        // 设置Toast显示时长
        toastStart.setDuration(time);
        // 设置Toast的布局
        toastStart.setView(toastRoot);
        // 显示Toast
        toastStart.show();
    }

    /**
     * 显示保存成功Toast提示
     *
     * @param context 上下文
     * @param time    显示时长
     */
    public static void showSureSaveTips(Context context, int time) {
        // 新建并获取Toast的布局
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_saved_suc, null);
        // 获取Toast的文本控件
        TextView message = (TextView) toastRoot.findViewById(R.id.message);

        // 新建Toast
        Toast toastStart = new Toast(context);
        // 设置Toast居中
        int y = -CommonUtil.getScreenHeight(context) / 8;
        toastStart.setGravity(Gravity.CENTER_HORIZONTAL, 0, y);
        // 设置Toast显示时长
        toastStart.setDuration(time);
        // 设置Toast的布局
        toastStart.setView(toastRoot);
        // 显示Toast
        toastStart.show();
    }

    /**
     * Always uses the long toast layout, whatever the message length, with the same placement as
     * showTips.
     */
    public static void showFailTips(Context context, String failMsg, int time) {
        // 新建并获取Toast的布局
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast, null);
        TextView message = (TextView) toastRoot.findViewById(R.id.message);
        message.setText(failMsg);

        Toast toastStart = new Toast(context);
        int y = -CommonUtil.getScreenHeight(context) / 8;
        toastStart.setGravity(Gravity.CENTER_HORIZONTAL, 0, y);
        toastStart.setDuration(time);
        toastStart.setView(toastRoot);
        toastStart.show();
    }

    /**
     * 使用系统的Toast进行显示
     *
     * @param mContext
     * @param text
     */
    public static void showToast(Context mContext, String text) {
        if (mToast != null) {
            mToast.setText(text);
        } else {
            mToast = Toast.makeText(mContext, text, 2000);
        }
        mToast.show();
    }

    /**
     * 使用系统的Toast进行显示
     *
     * @param mContext
     * @param text
     */
    public static void showToast(Context mContext, int text) {
        // Resolves the resource to text and delegates, so the shared Toast is reused in the same
        // way.
        String show_text = mContext.getResources().getString(text);
        showToast(mContext, show_text);
    }


    /**
     * 获取字符串的长度，中文占两个字节,英文数字占一个字节
     *
     * @param value 指定的字符串
     * @return 字符串的长度
     */
    public static int getLengthString(String value) {
        // Stays 0 if encoding fails, which showTips then treats as a short message.
        int valueLength = 0;
        /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
        try {
            // GB2312 encodes each Chinese character as two bytes and each ASCII character as one,
            // so "ab中" gives 4.
            byte[] bb = value.getBytes("gb2312");
            valueLength = bb.length;
        } catch (Exception e) {

        }
        return valueLength;
    }

    /**
     * * 按字节把字符串截取保留n位字节
     *
     * @param orignal - 原始字符串
     * @param count   - 要保留的字节数
     * @return 如果不等原始字符串长度则说明发生截取
     */
    public static String getLimitLengthString(String orignal, int count) {
        try {
            byte[] bb = orignal.getBytes("gb2312");
            // Strings already within count bytes are returned unchanged.
            if (bb.length > count) {
                int num = 0;
                for (int i = 0; i < count; i++) {
                    // Both bytes of a GB2312 double-byte character are at 0xA1 or above, which
                    // makes them negative as Java bytes. An odd number of such bytes therefore
                    // means the cut falls inside a character.
                    if (bb[i] < 0)
                        num++;
                }
                if (num % 2 == 0) {
                    orignal = new String(bb, 0, count, "gb2312");
                } else {
                    // Drops the half character. For "ab中文" (6 bytes) with count 3, there is one
                    // negative byte, so 2 bytes are kept and the result is "ab"; with count 4
                    // there are two, and "ab中" is kept.
                    orignal = new String(bb, 0, count - 1, "gb2312");
                }
            }
        } catch (Exception e) {
            // Any encoding or range error yields an empty string instead of the input.
            orignal = "";
        }
        return orignal;
    }
}
