/*
 * Lists the food items of an order inside a ListViewForScrollView, one layout_food_list_item row
 * per FoodItemModel. Each row shows name, state, remark, quantity and weight with units, a date
 * and a horizontal strip of photos. getView skips all binding while the parent reports
 * isOnMeasure, so only real layout passes fill rows and load images. Each photo is taken out of a
 * freshly inflated gallery_item layout, added to the row's gallery and loaded through
 * SystemHelper.imageLoader. Tapping a photo opens LookImgResourceActivity with the image URL in
 * the "path" extra.
 */
package com.garbedor.expiredfoodcommon.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.activity.LookImgResourceActivity;
import com.garbedor.expiredfoodcommon.model.FoodItemModel;
import com.garbedor.expiredfoodcommon.model.ListViewForScrollView;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.util.ArrayList;
import java.util.List;

public class FoodItemAdapter extends BaseAdapter {
	private Context context;
	private List<FoodItemModel> listDatas;

	public FoodItemAdapter(Context context, ArrayList<FoodItemModel> listitem) {
		super();
		this.context = context;
		this.listDatas = listitem;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.layout_food_list_item, null);
			holder = new ViewHolder();
			holder.food_name = (TextView) view
					.findViewById(R.id.order_detail_food_item_name);
			holder.food_state = (TextView) view
					.findViewById(R.id.order_detail_food_item_state);
			holder.food_num = (TextView) view
					.findViewById(R.id.order_detail_food_item_num);
			holder.food_weight = (TextView) view
					.findViewById(R.id.order_detail_food_item_weight);
			holder.food_time = (TextView) view
					.findViewById(R.id.order_detail_food_item_time);
			holder.food_image_gallery = (LinearLayout) view
					.findViewById(R.id.order_detail_food_item_gallery);
			holder.food_remark = (TextView) view
					.findViewById(R.id.order_detail_food_item_remark);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		try {
			// skip binding during the measure pass of the scroll-embedded list
			if (!((ListViewForScrollView) parent).isOnMeasure) {
				// Recycled rows still hold the previous item's photos, so the gallery is cleared
				// first to keep images from piling up across binds.
				holder.food_image_gallery.removeAllViews();
				FoodItemModel foodItem = listDatas.get(position);
				holder.food_name.setText(StringUtil.dealEmpty(foodItem.getName()));
				holder.food_state.setText(foodItem.getState());
				holder.food_remark.setText(StringUtil.dealEmpty(foodItem.getRemark()));
				// A missing unit leaves an empty suffix, so a weight of 2.5 with no unit shows
				// "2.5 ".
				String weightUnit = "";
				String numUnit = "";

				if (StringUtil.isNotBlank(foodItem.getWeiUnit())) {
					weightUnit = foodItem.getWeiUnit();
				}

				if(StringUtil.isNotBlank(foodItem.getNumUnit())){
					numUnit = foodItem.getNumUnit();
				}
				
				holder.food_num.setText(foodItem.getNum() + " "
						+ numUnit);
				holder.food_weight.setText(foodItem.getWeight() + " "
						+ weightUnit);
				
				// A time that already contains a dash is shown as given; otherwise it goes through
				// StringUtil.formatData with the yyyy-MM-dd pattern. A blank time clears the field
				// so a recycled row drops its old date.
				if(StringUtil.isNotBlank(foodItem.getTime())){
					if(foodItem.getTime().contains("-")){
						holder.food_time.setText(foodItem.getTime());
					}else{
						String time =StringUtil.formatData("yyyy-MM-dd", foodItem.getTime());
						holder.food_time.setText(time);
					}
				}else{
					holder.food_time.setText("");
				}

				ArrayList<String> foodImages = foodItem.getImages();
				if (foodImages != null) {
					Log.e("====", foodImages.size() + "");
					for (int i = 0; i < foodImages.size(); i++) {
						LinearLayout view_gallery = (LinearLayout) LayoutInflater
								.from(context).inflate(R.layout.gallery_item,
										null);
						ImageView imageView = (ImageView) view_gallery
								.findViewById(R.id.id_index_gallery_item_image);
						// The ImageView is detached from its inflated wrapper before being added
						// to the gallery, since a view can have only one parent.
						view_gallery.removeView(imageView);
						holder.food_image_gallery.addView(imageView);
						// The URL is kept in the tag so the click handler opens the photo this
						// particular view shows.
						imageView.setTag(foodImages.get(i).toString());
						SystemHelper.imageLoader.displayImage(
								foodImages.get(i).toString(), imageView);
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (StringUtil.isNotBlank(v.getTag().toString())) {
									Intent intent = new Intent(context,
											LookImgResourceActivity.class);
									intent.putExtra("path", v.getTag()
											.toString());
									context.startActivity(intent);
								}
							}
						});
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	class ViewHolder {
		public TextView food_name;
		public TextView food_state;
		public TextView food_num;
		public TextView food_weight;
		public LinearLayout food_image_gallery;
		public TextView food_time;
		public TextView food_remark;
	}
}
