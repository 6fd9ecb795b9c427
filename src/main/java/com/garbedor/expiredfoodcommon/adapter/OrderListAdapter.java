/*
 * Renders in-progress orders (ZsBussOrder) as ListView rows with food image, name, item count, a
 * status label and two info lines, recycling rows through a ViewHolder. getView first translates
 * the numeric status code to its label, then branches on that label for the info lines, so the
 * mapping must run before the branch. A requesting order (status 1) shows the requesting unit and
 * the address. Every other order shows the collection date and the collection unit.
 */
package com.garbedor.expiredfoodcommon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.model.ZsBussOrder;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private List<ZsBussOrder> listitem;

	public OrderListAdapter(Context context, ArrayList<ZsBussOrder> listitem) {
		this.context = context;
		this.listitem = listitem;
	}

	@Override
	public int getCount() {
		return listitem.size();
	}

	@Override
	public Object getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_order_item, null);
			holder = new ViewHolder();
			holder.order_name = (TextView) view.findViewById(R.id.order_name);
			holder.order_image = (ImageView) view
					.findViewById(R.id.order_image);
			holder.order_count = (TextView) view
					.findViewById(R.id.order_count);
			holder.order_state = (TextView) view
					.findViewById(R.id.order_state);
			holder.order_time = (TextView) view
					.findViewById(R.id.order_time);
			holder.order_collect_entp = (TextView) view
					.findViewById(R.id.order_collect_entp);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A blank URL falls back to the bundled food_image drawable, so a recycled row does not
		// keep another order's picture.
		String urlImg = listitem.get(position).getFoodImage();
		if (StringUtil.isNotBlank(urlImg)) {
			SystemHelper.imageLoader.displayImage(urlImg, holder.order_image,
					SystemHelper.getOptios(10));
		} else {
			SystemHelper.imageLoader.displayImage("drawable://"
					+ R.drawable.food_image, holder.order_image,
					SystemHelper.getOptios(10));
		}

		holder.order_name.setText(StringUtil.dealEmpty(listitem.get(position)
				.getFoodName()));
		holder.order_count.setText("共"
				+ StringUtil.dealEmpty(listitem.get(position).getFoodNum()) + "件商品");
		// Codes 0 to 6 and 8 map to labels; 7 and any unknown code stay as the raw string, so
		// status "7" is shown as 7.
		String state = listitem.get(position).getStatus();
		if ("0".equals(state)) {
			state = "未开始";
		} else if ("1".equals(state)) {
			state = "请求中";
		} else if ("2".equals(state)) {
			state = "已拒绝";
		} else if ("3".equals(state)) {
			state = "待收运";
		} else if ("4".equals(state)) {
			state = "待装车";
		} else if ("5".equals(state)) {
			state = "运输中";
		} else if ("6".equals(state)) {
			state = "待处置";
		}else if("8".equals(state)){
			state = "已完成";
		}
		
		holder.order_state.setText(state);
		
//		state = 0 未开始
//				1 请求中
//				2 已拒绝
//				3 待收运
//				4 待装车
//				5 运输中
//				6 待处置
//				7 已取消
//				8 已完成
		
		if("请求中".equals(state)){
			// Reached only for status 1, whose label was set above; the time line shows the
			// requesting unit and the collection line shows the address.
			holder.order_time.setText("请求单位：  " + StringUtil.dealEmpty(listitem.get(position).getGroupname()));
			holder.order_collect_entp.setText("地址  ：  "
					+ StringUtil.dealEmpty(listitem.get(position).getAddress()));
		}else{
			// Other statuses show the plant time passed through StringUtil.formatData with the
			// yyyy-MM-dd pattern, or only the label when that time is blank.
			if (StringUtil.isNotBlank(listitem.get(position).getPlanttime())) {
				String time = StringUtil.formatData("yyyy-MM-dd",
						listitem.get(position).getPlanttime());
				holder.order_time.setText("收运日期：  " + time);
			}else{
				holder.order_time.setText("收运日期：  ");
			}
			
			holder.order_collect_entp.setText("收运单位：  "
					+ StringUtil.dealEmpty(listitem.get(position).getColGroupName()));
			holder.order_collect_entp.setVisibility(View.VISIBLE);
			
		}
		
		return view;
	}

	class ViewHolder {
		public TextView order_name;
		public ImageView order_image;
		public TextView order_count;
		public TextView order_state;
		public TextView order_time;
		public TextView order_collect_entp;
	}
}
