/*
 * Builds and shows the app's pop-up dialogs and a centered toast. One static progressDialog field
 * tracks the loading and tips dialog. Each method that sets it takes the class lock, dismisses any
 * dialog it already holds through hideProgressDialog, and only then creates a new one, so at most
 * one tracked dialog exists at a time. The confirm and sure dialogs are local objects that are
 * never stored here, and their button listeners receive both the caller's callback and the dialog.
 * Most builders follow the same steps: inflate a layout, find its views, create a Dialog with a
 * style, lift the window, make the window background transparent, wire listeners and show.
 */
package com.evroren.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.evroren.www.R;
import com.evroren.www.dao.DialogCallback;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.log.LogUtils;

public class DialogUtil {
	protected static final String TAG = "DialogUtil";

	/**
	 * Shared by every progress and tips method. It is written only inside blocks that lock on
	 * DialogUtil.class, and volatile makes a null set by one thread visible to others.
	 */
	protected volatile static Dialog progressDialog = null;

	/**
	 * LENGTH_LONG with Gravity.CENTER and zero offsets puts the message in the middle of the
	 * screen rather than at the default bottom position.
	 */
	public static void showErrorToast(Context ctx, String errorMsg) {
		Toast errorToast = Toast.makeText(ctx, errorMsg,
				Toast.LENGTH_LONG);
		errorToast.setGravity(Gravity.CENTER, 0, 0);
		errorToast.show();
	}

	/**
	 * Does nothing when no dialog is tracked, so callers may call it whether or not a dialog is
	 * showing.
	 */
	public static void hideProgressDialog() {
		synchronized (DialogUtil.class) {
			try {
				LogUtils.INSTANCE.d(TAG, "+++ hideProgressDialog +++", new Object[0]);

				if (progressDialog != null) {
					progressDialog.dismiss();
					// Clearing the field lets the next show method skip its own hide step.
					progressDialog = null;
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Calling hideProgressDialog from inside this block does not deadlock, because Java monitors
	 * are reentrant and this thread already holds the DialogUtil.class lock.
	 */
	public static void showProgressDialog(Context context) {
		synchronized (DialogUtil.class) {
			try {
				if (progressDialog != null) {
					hideProgressDialog();
				}

				View aDialog = LayoutInflater.from(context).inflate(R.layout.dialog_loading_gif, null);
				GifView gifView = (GifView) aDialog.findViewById(R.id.dlg_gifview);
				gifView.setGifImage(R.drawable.loading_gif);
				gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);

				progressDialog = new Dialog(context, R.style.cameraDialog);

				progressDialog.setContentView(aDialog);
				WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
				// A negative y offset moves the window up from its centered position by one eighth
				// of the screen height; a 1920 px tall screen gives y = -240.
				lp.y = -CommonUtil.getScreenHeight(context) / 8;
				progressDialog.getWindow().setAttributes(lp);
				// Touches outside the dialog do not close it, but setCancelable is left at its
				// default, so the back key still can.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Works like showProgressDialog(Context), but uses the layout that has a text label and the
	 * cameraDialogWithText style.
	 */
	public static void showProgressDialogWithText(Context context) {
		synchronized (DialogUtil.class) {
			try {

				if (progressDialog != null) {
					hideProgressDialog();
				}

				View aDialog = LayoutInflater.from(context).inflate(R.layout.dialog_loading_gif_text, null);
				GifView gifView = (GifView) aDialog.findViewById(R.id.dlg_gifview);
				gifView.setGifImage(R.drawable.loading_gif);
				gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);

				progressDialog = new Dialog(context, R.style.cameraDialogWithText);

				progressDialog.setContentView(aDialog);
				WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
				lp.y = -CommonUtil.getScreenHeight(context) / 8;
				progressDialog.getWindow().setAttributes(lp);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Reuses the confirm layout as a text-only progress dialog by hiding both buttons, the divider
	 * and the cancel container. This method has no try block, so exceptions from inflation or
	 * getString reach the caller.
	 */
	public static void showProgressDialog(Context context, int idString) {
		synchronized (DialogUtil.class) {
			if (progressDialog != null) {
				hideProgressDialog();
			}

			View aDialog = LayoutInflater.from(context).inflate(R.layout.dialog_operate_confirm, null);
			LinearLayout doc_sure_linear = (LinearLayout) aDialog.findViewById(R.id.doc_sure_linear);
			LinearLayout doc_cancel_linear = (LinearLayout) aDialog.findViewById(R.id.doc_cancel_linear);
			View doc_cancel_linear_layout = aDialog.findViewById(R.id.doc_cancel_linear_layout);
			TextView doc_hint_tv = (TextView) aDialog.findViewById(R.id.doc_hint_tv);
			View doc_line_view = aDialog.findViewById(R.id.doc_line_view);
			// idString must be a string resource id, because it is resolved through
			// context.getString.
			doc_hint_tv.setText(context.getString(idString));
			doc_sure_linear.setVisibility(View.GONE);
			doc_cancel_linear.setVisibility(View.GONE);
			doc_line_view.setVisibility(View.GONE);
			doc_cancel_linear_layout.setVisibility(View.GONE);
			progressDialog = new Dialog(context, R.style.cameraDialog);

			progressDialog.setContentView(aDialog);
			WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
			lp.y = -CommonUtil.getScreenHeight(context) / 8;
			progressDialog.getWindow().setAttributes(lp);
			// A ColorDrawable with color 0 is fully transparent, so only the inflated layout's own
			// background shows.
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			progressDialog.show();
		}
	}


	/**
	 * The dialog is never stored in progressDialog, so hideProgressDialog cannot close it; only
	 * the two listeners hold a reference to it.
	 */
	public static void showDialogOperateConfirm(Context context, DialogCallback dialogCallback) {
		View aDialog = LayoutInflater.from(context).inflate(R.layout.dialog_operate_confirm, null);
		LinearLayout doc_sure_linear = (LinearLayout) aDialog.findViewById(R.id.doc_sure_linear);
		LinearLayout doc_cancel_linear = (LinearLayout) aDialog.findViewById(R.id.doc_cancel_linear);
		final Dialog dialog = new Dialog(context, R.style.cameraDialog);
		dialog.setContentView(aDialog);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.y = -CommonUtil.getScreenHeight(context) / 8;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Both listeners get the same callback and dialog instance, so closing the dialog and
		// reporting the choice are left to them.
		doc_sure_linear.setOnClickListener(new SureOnclickListener(dialogCallback, dialog));
		doc_cancel_linear.setOnClickListener(new CancelOnclickListener(dialogCallback, dialog));
		dialog.show();
	}

	/**
	 * Same as the two-argument overload, but replaces the layout's default hint with the given
	 * text.
	 */
	public static void showDialogOperateConfirm(Context context, DialogCallback dialogCallback, String text) {
		View aDialog = LayoutInflater.from(context).inflate(R.layout.dialog_operate_confirm, null);
		LinearLayout doc_sure_linear = (LinearLayout) aDialog.findViewById(R.id.doc_sure_linear);
		LinearLayout doc_cancel_linear = (LinearLayout) aDialog.findViewById(R.id.doc_cancel_linear);
		TextView doc_hint_tv = (TextView) aDialog.findViewById(R.id.doc_hint_tv);
		doc_hint_tv.setText(text);
		final Dialog dialog = new Dialog(context, R.style.cameraDialog);
		dialog.setContentView(aDialog);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.y = -CommonUtil.getScreenHeight(context) / 8;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		doc_sure_linear.setOnClickListener(new SureOnclickListener(dialogCallback, dialog));
		doc_cancel_linear.setOnClickListener(new CancelOnclickListener(dialogCallback, dialog));
		dialog.show();
	}

	/**
	 * Single-button variant: the cancel button and the divider are hidden. A cancel listener is
	 * still attached to the hidden view.
	 */
	public static void showDialogOperateSure(Context context, DialogCallback dialogCallback, String text) {
		View aDialog = LayoutInflater.from(context).inflate(R.layout.dialog_operate_confirm, null);
		LinearLayout doc_sure_linear = (LinearLayout) aDialog.findViewById(R.id.doc_sure_linear);
		LinearLayout doc_cancel_linear = (LinearLayout) aDialog.findViewById(R.id.doc_cancel_linear);
		TextView doc_hint_tv = (TextView) aDialog.findViewById(R.id.doc_hint_tv);
		View doc_line_view = aDialog.findViewById(R.id.doc_line_view);
		String language = CommonUtil.getLanguageUtil(context);
		// Only the exact codes "CN" and "TW" switch the hint to the thin asset font. The font is
		// loaded from assets again on every call.
		if(language.equals("CN")||language.equals("TW")){
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
					"fonts/thin.ttf");
			doc_hint_tv.setTypeface(typeFace);
		}
		doc_hint_tv.setText(text);
		doc_cancel_linear.setVisibility(View.GONE);
		doc_line_view.setVisibility(View.GONE);
		// Gives the only remaining button the selector background, since it now fills the row by
		// itself.
		doc_sure_linear.setBackgroundResource(R.drawable.dialog_btn_selector);
		final Dialog dialog = new Dialog(context, R.style.cameraDialog);
		dialog.setContentView(aDialog);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.y = -CommonUtil.getScreenHeight(context) / 8;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		doc_sure_linear.setOnClickListener(new SureOnclickListener(dialogCallback, dialog));
		doc_cancel_linear.setOnClickListener(new CancelOnclickListener(dialogCallback, dialog));
		dialog.show();
	}


	/**
	 * Uses the second confirm layout. isHide true hides only the cancel button, and no divider is
	 * touched here, unlike showDialogOperateSure. sureText replaces the confirm button's label.
	 */
	public static void showDialogOperateSure2(Context context, DialogCallback dialogCallback, String text,boolean isHide,String sureText) {
		View aDialog = LayoutInflater.from(context).inflate(R.layout.dialog_operate_confirm2, null);
		LinearLayout doc_sure_linear = (LinearLayout) aDialog.findViewById(R.id.doc_sure_linear);
		LinearLayout doc_cancel_linear = (LinearLayout) aDialog.findViewById(R.id.doc_cancel_linear);
		TextView doc_hint_tv = (TextView) aDialog.findViewById(R.id.doc_hint_tv);
		TextView doc_sure_igview=(TextView)aDialog.findViewById(R.id.doc_sure_igview);
		String language = CommonUtil.getLanguageUtil(context);
		if(language.equals("CN")||language.equals("TW")){
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
					"fonts/thin.ttf");
			doc_hint_tv.setTypeface(typeFace);
		}
		doc_hint_tv.setText(text);
		doc_sure_igview.setText(sureText);
		if(isHide){
			doc_cancel_linear.setVisibility(View.GONE);
		}

		doc_sure_linear.setBackgroundResource(R.drawable.dialog_btn_selector);
		final Dialog dialog = new Dialog(context, R.style.cameraDialog);
		dialog.setContentView(aDialog);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.y = -CommonUtil.getScreenHeight(context) / 8;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		doc_sure_linear.setOnClickListener(new SureOnclickListener(dialogCallback, dialog));
		doc_cancel_linear.setOnClickListener(new CancelOnclickListener(dialogCallback, dialog));
		dialog.show();
	}


	//用于FM升级
	public static void showFMUpdateErrDialog(Context context, DialogCallback dialogCallback, String title, String text,String isHide,String sureText) {
		// Sizes are given in raw pixels (COMPLEX_UNIT_PX), so the 38, 32 and 36 px texts do not
		// scale with screen density. The title and body share the thin font for CN and TW.
		View aDialog = LayoutInflater.from(context).inflate(R.layout.dialog_update_fm_err, null);
		LinearLayout doc_sure_linear = (LinearLayout) aDialog.findViewById(R.id.doc_sure_linear);
		LinearLayout doc_cancel_linear = (LinearLayout) aDialog.findViewById(R.id.doc_cancel_linear);
		TextView doc_hint_title=(TextView)aDialog.findViewById(R.id.dialog_title);
		TextView doc_hint_tv = (TextView) aDialog.findViewById(R.id.doc_hint_tv);
		TextView doc_sure_igview=(TextView)aDialog.findViewById(R.id.doc_sure_igview);
		TextView doc_cancle_igview=(TextView)aDialog.findViewById(R.id.doc_cancle_igview);
		doc_hint_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,38);
		doc_hint_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,32);
		doc_sure_igview.setTextSize(TypedValue.COMPLEX_UNIT_PX,36);
		doc_cancle_igview.setTextSize(TypedValue.COMPLEX_UNIT_PX,36);
		doc_sure_igview.setTextColor(Color.parseColor("#4e4e4e"));
		doc_cancle_igview.setTextColor(Color.parseColor("#4e4e4e"));
		String language = CommonUtil.getLanguageUtil(context);
		if(language.equals("CN")||language.equals("TW")){
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
					"fonts/thin.ttf");
			doc_hint_tv.setTypeface(typeFace);
			doc_hint_title.setTypeface(typeFace);
		}
		doc_hint_title.setText(title);
		doc_hint_tv.setText(text);
		doc_sure_igview.setText(sureText);
		// The String isHide has two roles: null removes the cancel button, and any other value
		// becomes the cancel button's label.
		if(isHide==null){
			doc_cancel_linear.setVisibility(View.GONE);
		}else{
			doc_cancle_igview.setText(isHide);
		}

		doc_sure_linear.setBackgroundResource(R.drawable.dialog_btn_selector);
		final Dialog dialog = new Dialog(context, R.style.cameraDialog);
		dialog.setContentView(aDialog);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.y = -CommonUtil.getScreenHeight(context) / 8;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		doc_sure_linear.setOnClickListener(new SureOnclickListener(dialogCallback, dialog));
		doc_cancel_linear.setOnClickListener(new CancelOnclickListener(dialogCallback, dialog));
		dialog.show();
	}


	/**
	 * Same as showDialogOperateConfirm with text, but also fixes the window width to two thirds of
	 * the screen.
	 */
	public static void showDialogOperateConfirmWhite(Context context, DialogCallback dialogCallback, String text) {
		View aDialog = LayoutInflater.from(context).inflate(R.layout.dialog_operate_confirm, null);
		LinearLayout doc_sure_linear = (LinearLayout) aDialog.findViewById(R.id.doc_sure_linear);
		LinearLayout doc_cancel_linear = (LinearLayout) aDialog.findViewById(R.id.doc_cancel_linear);

		TextView doc_hint_tv = (TextView) aDialog.findViewById(R.id.doc_hint_tv);

		doc_hint_tv.setText(text);
		final Dialog dialog = new Dialog(context, R.style.cameraDialog);
		dialog.setContentView(aDialog);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.y = -CommonUtil.getScreenHeight(context) / 8;
		// Integer division happens before the multiplication; a 1080 px width gives 360 * 2 = 720,
		// and 1000 px gives 333 * 2 = 666.
		lp.width = CommonUtil.getScreenWidth(context) / 3 * 2;
		dialog.getWindow().setAttributes(lp);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		doc_sure_linear.setOnClickListener(new SureOnclickListener(dialogCallback, dialog));
		doc_cancel_linear.setOnClickListener(new CancelOnclickListener(dialogCallback, dialog));
		dialog.show();
	}

	/**
	 * Shows a tips dialog with a loading GIF at full screen width and stores it in progressDialog.
	 * hideProgressDialog or a later show method removes it.
	 */
	public static void showStationConnTipsDialog(Context context) {

		synchronized (DialogUtil.class) {
			try {
				if (progressDialog != null) {
					hideProgressDialog();
				}

				View aDialog = LayoutInflater.from(context).inflate(R.layout.dialog_station_conn_tips, null);

				GifView dsct_gifview = (GifView) aDialog.findViewById(R.id.dsct_gifview);
				dsct_gifview.setGifImage(R.drawable.loading_gif);
				dsct_gifview.setGifImageType(GifView.GifImageType.SYNC_DECODER);

				progressDialog = new Dialog(context, R.style.cameraDialog);

				progressDialog.setContentView(aDialog);
				WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
				lp.width = CommonUtil.getScreenWidth(context);
				progressDialog.getWindow().setAttributes(lp);
				// setCancelable(false) blocks both the back key and outside touches, so the user
				// cannot close this dialog.
				progressDialog.setCancelable(false);
				progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				progressDialog.show();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Unlike the other builders, this returns the dialog so the caller can close it after handling
	 * a list item click. It is never stored in progressDialog.
	 */
	public static Dialog showStationEnterDialog(Context context, DialogCallback dialogCallback, AdapterView.OnItemClickListener onItemClickListener) {
		View aDialog = LayoutInflater.from(context).inflate(R.layout.station_wifi_dialog, null);

		ListView view = (ListView) aDialog.findViewById(R.id.stationWifiList);
		LinearLayout StationCancel = (LinearLayout) aDialog.findViewById(R.id.StationCancel);
		Dialog dialog = new Dialog(context, R.style.cameraDialog);
		dialog.setContentView(aDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		view.setOnItemClickListener(onItemClickListener);
		// The cancel row is wired with SureOnclickListener, not CancelOnclickListener, so a tap
		// there goes through the sure listener with the given callback.
		StationCancel.setOnClickListener(new SureOnclickListener(dialogCallback, dialog));
		dialog.show();
		return dialog;
	}


}
