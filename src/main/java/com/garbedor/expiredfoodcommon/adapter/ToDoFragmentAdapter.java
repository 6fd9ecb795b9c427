/*
 * Binds a caller-owned list of ZsBussOrder entries to rows inflated from fragment_todo_item,
 * reusing each row's child views through a ViewHolder kept in the row's tag. Each row shows the
 * food image, or a bundled drawable when the order has no image URL, along with the name, item
 * count and address. The order id is stored as the tag of the row's submit and delete views. Taps
 * on those views pass the id as text to the OrderDealLister given through setOnOrderDealLister,
 * which must be set before any row is tapped.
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

/**
 * 待处理（未开始）订单列表，每行带“提交”和“删除”操作，操作交给 OrderDealLister 处理。
 */
public class ToDoFragmentAdapter extends BaseAdapter {
	private Context context;
	private List<ZsBussOrder> listitem;
	private OrderDealLister orderDealLister;

	public ToDoFragmentAdapter(Context context, ArrayList<ZsBussOrder> listitem) {
		this.context = context;
		// The list is kept by reference, so the caller can change it and then call
		// notifyDataSetChanged to refresh the rows.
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
			// A new row gets a holder that caches its six child views, and a recycled row reuses
			// the holder from its tag, so the lookups run once per row view.
			view = LayoutInflater.from(context).inflate(R.layout.fragment_todo_item, null);
			holder = new ViewHolder();
			holder.order_name = (TextView) view.findViewById(R.id.order_name);
			holder.order_image = (ImageView) view.findViewById(R.id.order_image);
			holder.order_count = (TextView) view.findViewById(R.id.order_count);
			holder.order_address = (TextView) view.findViewById(R.id.order_address);
			holder.order_submit = (TextView) view.findViewById(R.id.todo_order_submit);
			holder.order_delete = (TextView) view.findViewById(R.id.todo_order_delete);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ZsBussOrder order = listitem.get(position);
		if (StringUtil.isNotBlank(order.getFoodImage())) {
			SystemHelper.imageLoader.displayImage(order.getFoodImage(), holder.order_image, SystemHelper.getOptios(10));
		} else {
			SystemHelper.imageLoader.displayImage("drawable://" + R.drawable.food_image, holder.order_image,
					SystemHelper.getOptios(10));
		}
		holder.order_name.setText(StringUtil.dealEmpty(order.getFoodName()));
		holder.order_count.setText("共" + StringUtil.dealEmpty(order.getFoodNum()) + "件商品");
		holder.order_address.setText("地址  ：  " + StringUtil.dealEmpty(order.getAddress()));
		// 与已完成列表一致：角色 20 不能删除
		holder.order_delete.setVisibility("20".equals(PreferenceUtil.CURRENT_ROLE_ID) ? View.GONE : View.VISIBLE);
		// The id is stored on the views and the listeners are replaced on each bind, so a recycled
		// row reports the order it shows now.
		holder.order_submit.setTag(order.getId());
		holder.order_delete.setTag(order.getId());
		holder.order_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// String.valueOf turns a null tag into the text "null", and that is what the
				// listener receives if the order has no id.
				orderDealLister.submit(String.valueOf(v.getTag()));
			}
		});
		holder.order_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderDealLister.delete(String.valueOf(v.getTag()));
			}
		});
		return view;
	}

	public void setOnOrderDealLister(OrderDealLister listener) {
		this.orderDealLister = listener;
	}

	/**
	 * Callbacks for the two row actions; each receives the order id as text.
	 */
	public interface OrderDealLister {
		public void submit(String orderId);

		public void delete(String orderId);
	}

	/**
	 * Per-row cache of child views, stored in the row view's tag.
	 */
	class ViewHolder {
		public TextView order_name;
		public ImageView order_image;
		public TextView order_count;
		public TextView order_address;
		public TextView order_submit;
		public TextView order_delete;
	}
}
