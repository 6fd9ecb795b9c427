/*
 * Lets the user drill down through a three-level region tree loaded from the region.json asset:
 * provinces, then the chosen province's "city" array, then the chosen city's "area" array, all in
 * one ListView. The province and city fields hold the picks made so far and decide both what a tap
 * means and what the back area does. On the third level, a tap returns a City built from the two
 * chosen names and the tapped area text under result code 8, then closes the screen.
 */
package com.garbedor.expiredfoodcommon.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.http.HttpUtil;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择所在地区：依次选择省、市、区（数据取自 assets/region.json），
 * 以结果码 8 和 "city"（City）回传
 */
public class CitySelectActivity extends Activity {

	private static final int RESULT_CITY = 8;

	private LinearLayout title_left_ll;
	private TextView title_middle_title;
	private ListView listView;

	/**
	 * Starts empty, so a failed asset read still leaves a valid array to show, just with no rows.
	 */
	private JSONArray provinces = new JSONArray();
	private JSONObject province;// 选中的省
	private JSONObject city;// 选中的市
	/**
	 * Backing list of the adapter; show refills it in place, so the adapter keeps working on the
	 * same list object.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		CommonFields.getInstance(this).setFullScreen();
		setContentView(R.layout.activity_city_select);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_middle_title = (TextView) findViewById(R.id.title_middle_title);
		title_middle_title.setText("选择地区");
		listView = (ListView) findViewById(R.id.city_select_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		try {
			InputStream in = getAssets().open("region.json");
			// HttpUtil.getString reads the whole asset as UTF-8; a read or parse error is only
			// logged, and the screen then shows no provinces.
			provinces = new JSONArray(HttpUtil.getString(in));
		} catch (Exception e) {
			e.printStackTrace();
		}
		show(provinces);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// A null field marks the level not yet chosen: with no province the tap picks
					// a province, with no city it picks a city, otherwise it picks the final area.
					if (province == null) {
						province = provinces.getJSONObject(position);
						show(province.getJSONArray("city"));
					} else if (city == null) {
						// The city is looked up by the tapped position in the same array that show
						// listed, so list order and JSON order line up.
						city = province.getJSONArray("city").getJSONObject(position);
						show(city.getJSONArray("area"));
					} else {
						Intent intent = new Intent();
						// The area comes from names, so this works whether area entries are
						// objects with a name or plain strings.
						intent.putExtra("city", new City(province.getString("name"),
								city.getString("name"), names.get(position)));
						setResult(RESULT_CITY, intent);
						finish();
						overridePendingTransition(0, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 返回上一级，在省一级时关闭
		title_left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (city != null) {
						// Clearing city before province undoes the picks in reverse order, one
						// level per tap.
						city = null;
						show(province.getJSONArray("city"));
					} else if (province != null) {
						province = null;
						show(provinces);
					} else {
						finish();
						overridePendingTransition(0, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 显示一级地区：对象取其 name，文本原样
	 */
	private void show(JSONArray array) {
		names.clear();
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for an entry that is not an object, and then the raw entry
			// text is used; for example an area array ["A","B"] lists A and B.
			JSONObject item = array.optJSONObject(i);
			names.add(item != null ? item.optString("name") : array.optString(i));
		}
		adapter.notifyDataSetChanged();
		// Goes back to the first row so each new level starts at the top.
		listView.setSelection(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApp.getInstance().removeActivity(this);
	}
}
