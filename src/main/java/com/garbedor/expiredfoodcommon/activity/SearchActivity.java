/*
 * Shows a keyword search screen whose past keywords are loaded from PreferenceUtil and drawn as a
 * three-column grid of buttons. A search can start from the search icon, from the Enter key, or
 * from a history button. Each path goes through search(), which updates and saves the shared
 * historyList, opens SearchResultManageActivity with the keyword in the "keyWords" extra, and
 * finishes this screen. The clear link empties the stored history, the grid and the list together
 * after a confirmation dialog. The methods work on views that initView finds, so onCreate has to
 * call it before initData and initMonitor.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.PreferenceUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {

	/**
	 * Preference key for the history list; loading, saving and clearing all pass this same key so
	 * they act on one stored list.
	 */
	private static final String SEARCH_HISTORY = "searchHistory";
	private CommonFields commonFields;
	private EditText searchEdt;

	private String search;
	Dialog dialog;
	private ImageView clearBtn;
	private LinearLayout search_history_ll;
	/**
	 * Holds the history oldest first: search() appends the newest keyword at the end and drops
	 * index 0 when the list is full. The list is saved through PreferenceUtil after each change.
	 */
	private List<String> historyList = new ArrayList<String>();
	private PreferenceUtil preferenceUtil;
	private static final String TAG = "SearchActivity";

	private ImageView title_left_img, search_search;
	private TextView clear;
	private User muser;
	/**
	 * Set after an Enter-triggered search and reset by any text change, so repeated Enter events
	 * for unchanged text start one search only.
	 */
	private boolean searchedOnEnter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with ExitApp; onDestroy removes it, so the two calls stay paired.
		ExitApp.getInstance().addActivity(this);
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();
		muser = SystemHelper.currentUser;
		setContentView(R.layout.activity_search);
		preferenceUtil = new PreferenceUtil(this);
		// The views must be found before initData and initMonitor use searchEdt, clearBtn and
		// search_history_ll; the four clickable views are then wired to the shared listener.
		initView();
		initData();
		initMonitor();
		setOnClickListener(title_left_img, clearBtn, search_search, clear);
	}

	private void initView() {
		// 读取数据时显示
		dialog = ProgressDialog.showProgressDialog(this, "数据加载中", false, null);
		title_left_img = (ImageView) findViewById(R.id.title_left_img);

		search_search = (ImageView) findViewById(R.id.search_search);
		clear = (TextView) findViewById(R.id.clear);
		clearBtn = (ImageView) findViewById(R.id.clearBtn);
		searchEdt = (EditText) findViewById(R.id.searchEdt);
		search_history_ll = (LinearLayout) findViewById(R.id.search_history_ll);
	}

	private void initData() {

		// Replaces the initial empty list with the stored one; addHisButton puts in a fresh list
		// if this comes back null or empty.
		historyList = PreferenceUtil.getHistory(SEARCH_HISTORY);
		addHisButton();
		searchEdt.setFilters(new InputFilter[] { filter });
	}

	private InputFilter filter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// Drops an insertion only when it is exactly one space, so typing a space adds
			// nothing. Returning null keeps the change as typed, so a pasted "a b" still passes
			// unchanged.
			if (source.equals(" ")) {
				return "";
			}
			return null;
		}
	};

	/**
	 * One listener serves the back image, the clear-text button, the search icon and the
	 * clear-history link, dispatching on view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_left_img:
				finish();
				break;
			case R.id.clearBtn:
				searchEdt.setText("");
				break;
			case R.id.search_search:
				String searchWords = searchEdt.getText().toString();
				// The icon path rejects input that StringUtil.isNotBlank reports as blank;
				// anything else goes to search().
				if (!StringUtil.isNotBlank(searchWords)) {
					Toast.makeText(SearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT)
							.show();
				} else {
					search(searchWords);
				}
				break;
			case R.id.clear:
				// The confirmation dialog appears only when there is history to clear; otherwise a
				// toast reports that there are no records.
				if (historyList.size() > 0) {
					AlertDialog mAlertDialog = new AlertDialog.Builder(
							SearchActivity.this,
							AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle("提示")
							.setIcon(android.R.drawable.btn_star_big_on)
							.setMessage("您确定要清空搜索记录吗？")
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Clears the stored copy, the drawn buttons and the
											// in-memory list together so the three stay in step.
											// The negative button's empty handler just lets the
											// dialog close.
											PreferenceUtil
													.clearHistory(SEARCH_HISTORY);
											search_history_ll.removeAllViews();
											historyList.clear();
										}
									})
							.setNegativeButton(
									"取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create();
					mAlertDialog.show();
				} else {
					Toast.makeText(SearchActivity.this, "暂无搜索记录！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	private void initMonitor() {

		/** 监听 输入框是否改变 */
		searchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit re-arms Enter for the new text and shows the clear button.
				searchedOnEnter = false;
				clearBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchEdt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keycode, KeyEvent event) {
				// The soft keyboard is hidden first. Only an empty string is rejected here, and
				// the searchedOnEnter guard stops a second search for the same text. Returning
				// false leaves the key event to the EditText's own handling.
				if (keycode == KeyEvent.KEYCODE_ENTER) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					String searchWords = searchEdt.getText().toString();
					if (searchWords.length() == 0) {
						Toast.makeText(SearchActivity.this, "请输入搜索内容",
								Toast.LENGTH_SHORT).show();
					} else {
						if (!searchedOnEnter) {
							search(searchWords);
							searchedOnEnter = true;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * 搜索
	 * 
	 * @param keyWords
	 */
	private void search(String keyWords) {
		/**
		 * 先判断当前的搜索 内容在缓存中是否已经存在
		 */
		if (historyList.size() > 0) {
			// Removes an earlier entry equal to the keyword, so re-searching a word moves it to
			// the end rather than listing it twice.
			for (int i = 0; i < historyList.size(); i++) {
				if (keyWords.equals(historyList.get(i))) {
					/**
					 * 如果存在则删除之前的搜索内容
					 */
					historyList.remove(i);
				}
			}
		}
		// Only keywords shorter than 7 characters are recorded. For example, with 15 entries,
		// "milk" drops the oldest entry and is appended, keeping the size at 15. A 7-character
		// keyword is still searched but not added, although an earlier copy of it was already
		// removed above.
		if (historyList.size() < 15 && keyWords.length() < 7) {
			historyList.add(keyWords);
		} else if (historyList.size() >= 15 && keyWords.length() < 7) {
			historyList.remove(0);
			historyList.add(keyWords);
		}
		// The history is persisted before the new screen starts, and finish() closes this screen,
		// so returning from the results does not come back here.
		PreferenceUtil.saveHistory(SEARCH_HISTORY, historyList);
		// 跳转到搜索结果
		Intent intent = new Intent(this, SearchResultManageActivity.class);

		intent.putExtra("keyWords", keyWords);
		startActivity(intent);
		finish();
	}

	@SuppressLint("ResourceAsColor")
	private void addHisButton() {
		// Lays buttons out by absolute margins in a RelativeLayout. For a 1080-pixel-wide screen,
		// each button is (1080-150)/3 = 310 wide and 310*2/5 = 124 tall. Left margins are
		// (343+10)*column+30, giving 30, 383 and 736.
		if (historyList != null && historyList.size() > 0) {

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels; // 得到宽度
			int heightPixels = dm.heightPixels;

			RelativeLayout layout = new RelativeLayout(this);

			Button[] Btn = new Button[historyList.size()];
			int j = -1;
			for (int i = 0; i < historyList.size(); i++) {
				Btn[i] = new Button(this);
				// Ids start at 1000 plus the index, so each generated button gets a distinct id.
				Btn[i].setId(1000 + i);
				Btn[i].setText(historyList.get(i));
				Btn[i].setBackgroundResource(R.drawable.shape);
				Btn[i].setTextColor(getResources().getColor(R.color.main_bg_color));
				Btn[i].setTextSize(12);

				RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams((width - 150) / 3,
						((width - 150) / 3) * 2 / 5);

				// j is the row index: it starts at -1 and rises when i hits 0, 3, 6 and so on, so
				// row 0 has a top margin of 20 and row 1 has 150.
				if (i % 3 == 0) {
					j++;
				}
				btParams.leftMargin = (((width - 50) / 3) + 10) * (i % 3) + 30;
				btParams.topMargin = j * 130 + 20;

				layout.addView(Btn[i], btParams);

			}

			search_history_ll.addView(layout);

			for (int k = 0; k <= Btn.length - 1; k++) {
				// The tag stores the array index, and the click handler uses it to read that
				// button's text and search it.
				Btn[k].setTag(k);

				Btn[k].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int i = (Integer) v.getTag();

						search = Btn[i].getText().toString();
						search(search);

					}
				});

			}

		} else {
			// An empty or null stored history becomes a fresh list, so later size() and add()
			// calls on historyList have a list to work on.
			historyList = new ArrayList<String>();
		}

	}

	/**
	 * Sets the shared onClickListener on each view passed in.
	 */
	private void setOnClickListener(View... views) {
		for (View view : views) {
			view.setOnClickListener(onClickListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApp.getInstance().removeActivity(this);
	}
	
	/**
	 * On message 100, shows the progress dialog if it is hidden and posts its dismissal 6000 ms
	 * later; exceptions from either step are printed rather than thrown.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				try {
					if (!dialog.isShowing()) {
						dialog.show();
					}
					myHandler.postDelayed(new Runnable() {
						public void run() {
							// 取消弹出框
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 6000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
}
