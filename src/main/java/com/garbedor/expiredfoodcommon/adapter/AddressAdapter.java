/*
 * Binds a list of AddressModel entries to ListView rows, each row an inflated
 * activity_address_item layout that is recycled through a ViewHolder kept in the row's tag. Each
 * row shows a numbered label and the address name. In manage mode it also shows edit and delete
 * controls, and taps on them go to the AddressDealListener registered by the host, with the row
 * position passed as a string. The static AddressManageActivity.isSelect flag is read on every
 * bind, so switching between picking and manage mode shows on the next redraw.
 */
package com.garbedor.expiredfoodcommon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.activity.AddressManageActivity;
import com.garbedor.expiredfoodcommon.model.AddressModel;
import com.garbedor.expiredfoodcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, so changes the host makes to this list appear after notifyDataSetChanged;
	 * positions index straight into it.
	 */
	private List<AddressModel> listDatas;
	private AddressDealListener addressDealListener;


	public AddressAdapter(Context context, ArrayList<AddressModel> listitem) {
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a new row is inflated; a recycled row reuses the
		// holder stored in its tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_address_item, null);
			holder = new ViewHolder();
			holder.address_item_address = (TextView) view
					.findViewById(R.id.address_item_address);
			holder.address_item_edit_ll = (LinearLayout) view
					.findViewById(R.id.address_item_edit_ll);
			holder.address_item_delete_ll = (LinearLayout) view
					.findViewById(R.id.address_item_delete_ll);
			holder.address_item_line = (TextView) view
					.findViewById(R.id.address_item_line);
			holder.address_item_num = (TextView) view.findViewById(R.id.address_item_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		try {
			// edit/delete controls are hidden while the list is used for picking an address
			if (AddressManageActivity.isSelect) {
				holder.address_item_edit_ll.setVisibility(View.GONE);
				holder.address_item_delete_ll.setVisibility(View.GONE);
				holder.address_item_line.setVisibility(View.GONE);
			} else {
				holder.address_item_edit_ll.setVisibility(View.VISIBLE);
				holder.address_item_delete_ll.setVisibility(View.VISIBLE);
				holder.address_item_line.setVisibility(View.VISIBLE);
			}
			
			AddressModel addressModel = listDatas.get(position);
			holder.address_item_address.setText(StringUtil.dealEmpty(addressModel
							.getName()));
			
			// Labels are 1-based, so position 2 shows 地址3:.
			holder.address_item_num.setText("地址" + (position + 1) +":");
			// The position is stored as a string tag so each click handler reads the row the view
			// currently shows, even after recycling.
			holder.address_item_edit_ll.setTag(position + "");
			holder.address_item_delete_ll.setTag(position + "");

			// Handlers are reassigned on every bind; setOnAddressDealListener must have been
			// called before a tap reaches them.
			holder.address_item_edit_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String position = v.getTag().toString();
					addressDealListener.edit(position);
				}
			});

			holder.address_item_delete_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String position = v.getTag().toString();
					addressDealListener.delete(position);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return view;
	}

	public void setOnAddressDealListener(AddressDealListener listener){
		this.addressDealListener = listener;
	}
	
	/**
	 * Both callbacks receive the zero-based position as a decimal string, for example "2" for the
	 * third address, which the host parses back to an index.
	 */
	public interface AddressDealListener{
		public void edit(String position);
		public void delete(String position);
	}

	class ViewHolder {
		public TextView address_item_address;
		public LinearLayout address_item_edit_ll;
		public LinearLayout address_item_delete_ll;
		public TextView address_item_line;
		public TextView address_item_num;
	}
}
