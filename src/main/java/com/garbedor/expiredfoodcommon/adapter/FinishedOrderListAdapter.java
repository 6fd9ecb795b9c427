/*
 * Renders closed orders (ZsBussOrder) as ListView rows showing food image, name, item count, a
 * date or requesting-unit line, the collection unit and a status badge. getView recycles rows
 * through a ViewHolder and branches on the raw status code: 7 gets the cancelled icon and the
 * requesting unit, and 8 gets the finished icon. A delete button carries the order id in its tag
 * and hands it to the OrderDeleteLister set by the host. The button is hidden when
 * PreferenceUtil.CURRENT_ROLE_ID is "20".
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
import com.garbedor.expiredfoodcommon.util.PreferenceUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.util.ArrayList;
import java.util.List;

public class FinishedOrderListAdapter extends BaseAdapter {
	private Context context;
	private List<ZsBussOrder> listitem;
	private OrderDeleteLister orderDeleteLister;

	public FinishedOrderListAdapter(Context context,
			ArrayList<ZsBussOrder> listitem) {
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
					R.layout.fragment_finished_order_item, null);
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
			holder.order_delete = (TextView) view.findViewById(R.id.finished_order_delete);
			holder.order_cancel_iv = (ImageView) view.findViewById(R.id.order_cancel_img);
			holder.order_finished_iv = (ImageView) view.findViewById(R.id.order_finished_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String urlImg = listitem.get(position).getFoodImage();
		if (StringUtil.isNotBlank(urlImg)) {
			SystemHelper.imageLoader.displayImage(urlImg, holder.order_image,
					SystemHelper.getOptios(10));
		} else {
			SystemHelper.imageLoader.displayImage("drawable://"
					+ R.drawable.food_image, holder.order_image,
					SystemHelper.getOptios(10));
		}
		
		holder.order_name.setText(StringUtil.dealEmpty(listitem.get(position).getFoodName()));
		// For example, a getFoodNum() of "3" shows 共3件商品.
		holder.order_count.setText("共"+ StringUtil.dealEmpty(listitem.get(position).getFoodNum()) +"件商品");
		String state = listitem.get(position).getStatus();
		// Cancelled orders (status 7) use the time line for the requesting unit instead of a date.
		// Every other status shows the plant time passed through StringUtil.formatData with the
		// yyyy-MM-dd pattern, or only the label when that time is blank.
		if("7".equals(state)){
			String requestEntp = listitem.get(position).getGroupname();
			holder.order_time.setText("请求单位：  " + StringUtil.dealEmpty(requestEntp));
		}else{
			String time = listitem.get(position).getPlanttime();
			if(StringUtil.isNotBlank(time)){
				time =StringUtil.formatData("yyyy-MM-dd", time);
				holder.order_time.setText("收运日期：  " + time);
			}else{
				holder.order_time.setText("收运日期：  ");
			}
		}
		
		// The code is replaced by its label only for 7 and 8; any other status is displayed as the
		// code itself. This block must stay after the time line above, because that line tests the
		// raw code before it is overwritten here.
		if("7".equals(state)){
			holder.order_cancel_iv.setVisibility(View.VISIBLE);
			holder.order_finished_iv.setVisibility(View.GONE);
			state = "已取消";
		}else if("8".equals(state)){
			holder.order_cancel_iv.setVisibility(View.GONE);
			holder.order_finished_iv.setVisibility(View.VISIBLE);
			state = "已完成";
		}
		
		holder.order_state.setText(state);
		holder.order_collect_entp.setText("收运单位：  "+ StringUtil.dealEmpty(listitem.get(position).getColGroupName()));
		// The role is read from a shared static value at bind time, so a role change appears only
		// once the list is redrawn.
		if("20".equals(PreferenceUtil.CURRENT_ROLE_ID)){
			holder.order_delete.setVisibility(View.GONE);
		}else{
			holder.order_delete.setVisibility(View.VISIBLE);
		}

		if (StringUtil.isNotBlank(listitem.get(position).getId() + "")) {
			// The tag holds the id object itself; the click handler passes on its string form.
			holder.order_delete.setTag(listitem.get(position).getId());
		}
		
		// setOnOrderDeleteLister must have been called before this button can be tapped.
		holder.order_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(StringUtil.isNotBlank(v.getTag().toString())){
					orderDeleteLister.delete(v.getTag().toString());
				}
			}
		});
		return view;
	}

	public void setOnOrderDeleteLister(OrderDeleteLister listener) {
		this.orderDeleteLister = listener;
	}

	public interface OrderDeleteLister {
		public void delete(String id);
	}

	class ViewHolder {
		public TextView order_name;
		public ImageView order_image;
		public TextView order_count;
		public TextView order_state;
		public TextView order_time;
		public TextView order_collect_entp;
		public TextView order_delete;
		public ImageView order_cancel_iv;
		public ImageView order_finished_iv;
	}
}
