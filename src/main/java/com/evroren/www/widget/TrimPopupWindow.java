/*
 * Bottom-anchored popup offering two trim choices and a cancel button, all routed to one click
 * listener passed in by the caller. The window spans the screen width, takes focus, and animates
 * with the AnimBottom style over a translucent dark background. It dismisses itself when the user
 * lifts a finger above the menu panel.
 */
package com.evroren.www.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evroren.www.R;

public class TrimPopupWindow extends PopupWindow {
    private Button trimFileOriginal, trimFileNew, trimFileCancel_btn;
    private View mMenuView;

    public TrimPopupWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_operate_trim, null);
        trimFileOriginal = (Button) mMenuView
                .findViewById(R.id.trimFileOriginal);
        trimFileNew = (Button) mMenuView.findViewById(R.id.trimFileNew);
        trimFileCancel_btn = (Button) mMenuView.findViewById(R.id.trimFileCancel_btn);

        // All three buttons share this listener, so the caller tells them apart by view id.
        trimFileOriginal.setOnClickListener(itemsOnClick);
        trimFileNew.setOnClickListener(itemsOnClick);
        trimFileCancel_btn.setOnClickListener(itemsOnClick);
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // Alpha 0xb0 over black gives a dimmed backdrop.
        ColorDrawable dw = new ColorDrawable(0xb0000000);//设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is relative to mMenuView and event.getY is relative to the same view, so
                // both use one coordinate space. A release above pop_layout counts as outside the
                // menu.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returns true for every event, so the root view consumes every touch that reaches
                // it.
                return true;
            }
        });

    }
}
