/*
 * Shows the home screen with a title bar and five entry tiles. One shared click listener maps each
 * view id to a target activity and starts it with no transition animation, while the title's left
 * area closes this screen. The activity joins the app-wide ExitApp list when created and leaves it
 * when destroyed. It sets the shared SystemConstant.JUDGEMHOME flag to true while in the
 * foreground and to false once paused.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.SystemConstant;

/**
 * 主页：进入新建订单、订单管理、搜索、消息、统计各管理界面；推送通知被点击时也打开此页
 */
public class HomePageActivity extends Activity {

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids not listed return early, so target is non-null whenever startActivity is
			// reached.
			Class<?> target = null;
			switch (v.getId()) {
			case R.id.title_left_ll:
				finish();
				// Passing 0, 0 turns off the enter and exit animations for this switch.
				overridePendingTransition(0, 0);
				return;
			case R.id.home_new_order:// 新建订单，不带参数
				target = CreateOrderDetailActivity.class;
				break;
			case R.id.home_order_manage:
				target = OrderManageActivity.class;
				break;
			case R.id.home_search:
				target = SearchActivity.class;
				break;
			case R.id.home_message:
				target = MessageActivity.class;
				break;
			case R.id.home_statistics:
				target = StatisticsActivity.class;
				break;
			default:
				return;
			}
			startActivity(new Intent(HomePageActivity.this, target));
			overridePendingTransition(0, 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		CommonFields.getInstance(this).setFullScreen();
		setContentView(R.layout.activity_home_page);
		((TextView) findViewById(R.id.title_middle_title)).setText("首页");
		// Every id here must exist in activity_home_page, because findViewById returns null for an
		// id that the layout lacks.
		int[] ids = { R.id.title_left_ll, R.id.home_new_order, R.id.home_order_manage,
				R.id.home_search, R.id.home_message, R.id.home_statistics };
		for (int id : ids) {
			findViewById(id).setOnClickListener(onClickListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemConstant.JUDGEMHOME = true;// 主页显示中
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on each pause, so the flag is true only between this activity's onResume and
		// onPause.
		SystemConstant.JUDGEMHOME = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApp.getInstance().removeActivity(this);
	}
}
