/*
 * Settings screen for choosing a loop-video interval of 2, 5 or 10 minutes. onCreate binds the
 * views, builds the entries and applies the toggle state, then attaches listeners. The toggle
 * shows or hides the choice list through toggleLVMode. Tapping a row stores its position in cPos,
 * and changeView moves that entry into the selected header while rebuilding the list from the full
 * set without it. The start value is fixed to "-1", so each launch begins with nothing chosen and
 * the toggle off.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evroren.www.R;
import com.evroren.www.adapter.LoopVideoAdapter;
import com.evroren.www.item.LoopVideoItem;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.AdjustHeightListView;

import java.util.ArrayList;

public class SettingLoopVideoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext = null;

	private LinearLayout backLayout = null;
	private TextView settingTitle = null;
	private ToggleButton slva_mode_togglebtn = null;
	private LinearLayout slva_select_linear = null;
	private TextView slva_select_tv = null;
	private ImageView slva_select_igview = null;
	private AdjustHeightListView slva_listview = null;
	private LinearLayout slva_switch_linear = null;

	/**
	 * Full set in the order 2, 5, 10; getCPos returns indexes into this order, so the two must
	 * change together.
	 */
	private ArrayList<LoopVideoItem> listAllLoopVideoItems = new ArrayList<LoopVideoItem>();
	private ArrayList<LoopVideoItem> listLoopVideoItems = new ArrayList<LoopVideoItem>();
	private LoopVideoAdapter lvAdapter = null;
	/**
	 * Index into listLoopVideoItems of the chosen row, or -1 when nothing is chosen; it is reset
	 * to -1 whenever the toggle turns off.
	 */
	private int cPos = -1;

	private int clickPos = 0;

	private final String TAG = "SettingLoopVideoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_loopvideo_activity);
		mContext = this;
		initViews();
		initValues();
		initListeners();
	}

	/**
	 * 页面控件初始化
	 */
	private void initViews() {
		backLayout = (LinearLayout) this.findViewById(R.id.backLayout);
		settingTitle = (TextView) this.findViewById(R.id.settingTitle);

		// 模式选择
		slva_mode_togglebtn = (ToggleButton) this.findViewById(R.id.slva_mode_togglebtn);
		// 选中visibility
		slva_select_linear = (LinearLayout) this.findViewById(R.id.slva_select_linear);
		// 当前视频
		slva_select_tv = (TextView) this.findViewById(R.id.slva_select_tv);
		// 选择状态
		slva_select_igview = (ImageView) this.findViewById(R.id.slva_select_igview);
		// 待选视频
		slva_listview = (AdjustHeightListView) this.findViewById(R.id.slva_listview);
		// 待选visibility
		slva_switch_linear = (LinearLayout) this.findViewById(R.id.slva_switch_linear);
	}

	private void initValues() {
		// 判断是否启用自定义字体
		String language = CommonUtil.getLanguageUtil(mContext);
		// The font is only swapped for CN and TW; language must not be null here.
		if (language.equals("CN") || language.equals("TW")) {
			Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/thin.ttf");
			settingTitle.setTypeface(typeFace);
		}

		settingTitle.setText(R.string.settingLoopVideo);

		// cPos is still -1 here, so the adapter starts with no row marked.
		lvAdapter = new LoopVideoAdapter(mContext, listLoopVideoItems, cPos);
		slva_listview.setAdapter(lvAdapter);

		listAllLoopVideoItems.clear();
		listAllLoopVideoItems.add(new LoopVideoItem(getLVName(2), "2"));
		listAllLoopVideoItems.add(new LoopVideoItem(getLVName(5), "5"));
		listAllLoopVideoItems.add(new LoopVideoItem(getLVName(10), "10"));

		listLoopVideoItems.clear();
		listLoopVideoItems.addAll(listAllLoopVideoItems);

		final String lv = "-1";
		// The string "-1" matches no case in getCPos, so cPos stays -1 and the toggle below starts
		// unchecked.
		cPos = getCPos(lv);
		if (cPos != -1) {
			slva_mode_togglebtn.setChecked(true);
		} else {
			slva_mode_togglebtn.setChecked(false);
		}
		// The checked-change listener is attached only later in initListeners, so setChecked above
		// does not trigger it and the mode has to be applied by this direct call.
		toggleLVMode(slva_mode_togglebtn.isChecked());
	}

	private void initListeners() {
		backLayout.setOnClickListener(this);
		slva_listview.setOnItemClickListener(this);
		slva_mode_togglebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggleLVMode(isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backLayout:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adView, View view, int pos, long id) {
		try {
			clickPos = pos;
			cPos = pos;
			changeView();
		} catch (Exception e) {
			LogUtils.INSTANCE.e(TAG, e.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 点击待选之后改变UI显示
	 */
	private void changeView() {
		if (cPos != -1) {
			// Read before the clear below, because cPos points into the shortened list that is
			// about to be replaced.
			final LoopVideoItem lvItem = listLoopVideoItems.get(cPos);
			listLoopVideoItems.clear();
			listLoopVideoItems.addAll(listAllLoopVideoItems);
			// Example: with the full list [2, 5, 10], tapping row 1 gives getCPos("5") = 1,
			// leaving [2, 10] with 5 minutes in the header. Tapping row 1 again now picks 10, and
			// getCPos("10") = 2 leaves [2, 5].
			final int position = getCPos(lvItem.lvParams);
			listLoopVideoItems.remove(position);
			lvAdapter.setcPos(-1);
			slva_select_tv.setText(lvItem.lvName);
			slva_select_linear.setVisibility(View.VISIBLE);
		} else {
			slva_select_linear.setVisibility(View.GONE);
			listLoopVideoItems.clear();
			listLoopVideoItems.addAll(listAllLoopVideoItems);
		}
		lvAdapter.setListLoopVideoItems(listLoopVideoItems);
		lvAdapter.notifyDataSetChanged();
	}

	private void toggleLVMode(boolean isChecked) {
		if (isChecked) {
			slva_switch_linear.setVisibility(View.VISIBLE);
			// With cPos at -1, as at start or after the toggle was turned off, changeView takes
			// its else branch and lists all entries.
			changeView();
		} else {
			slva_switch_linear.setVisibility(View.GONE);
			cPos = -1;
			lvAdapter.setcPos(cPos);
			lvAdapter.notifyDataSetChanged();
		}
	}

	private String getLVName(int params) {
		String lvName = null;
		switch (params) {
			case 2:
			case 5:
			case 10:
				// Only 2, 5 and 10 get a name, made of the number, a space and the localized
				// minute string; any other value returns null.
				lvName = params + " " + mContext.getString(R.string.minute);
				break;
		}
		return lvName;
	}

	/**
	 * 获取当前选中项
	 * 
	 * */
	private int getCPos(String params) {
		// Maps "2", "5" and "10" to 0, 1 and 2; other numbers, non-numeric text or null end with
		// -1, because the parse exception is swallowed.
		int cPos = -1;
		try {
			final int minutes = Integer.parseInt(params);
			switch (minutes) {
				case 2:
					cPos = 0;
					break;
				case 5:
					cPos = 1;
					break;
				case 10:
					cPos = 2;
					break;
			}
		} catch (Exception e) {
		}
		return cPos;
	}
}
