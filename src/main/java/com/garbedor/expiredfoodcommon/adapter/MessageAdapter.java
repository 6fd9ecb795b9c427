/*
 * Shows MessageModel entries as ListView rows with an icon, a heading and the message text,
 * recycling rows through a ViewHolder. Messages of type "0" get the schedule icon and use their
 * own title as the heading. Every other type, including a blank one, gets the system-notice icon
 * and the fixed heading 系统通知.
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
import com.garbedor.expiredfoodcommon.model.MessageModel;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<MessageModel> listDatas;

	public MessageAdapter(Context context, ArrayList<MessageModel> listitem) {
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
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;

		if (view == null) {
			// Inflating against the parent without attaching gives the row the ListView's layout
			// params, while leaving it to the ListView to add the view.
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_message_item, parent, false);
			holder = new ViewHolder();
			holder.message_img = (ImageView) view.findViewById(R.id.message_image);
			holder.message_type = (TextView) view.findViewById(R.id.message_type);
			holder.message_content = (TextView) view
					.findViewById(R.id.message_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		try {
			MessageModel messageModel = listDatas.get(position);
			if(StringUtil.isNotBlank(messageModel.getType()) && "0".equals(messageModel.getType())){
				SystemHelper.imageLoader.displayImage("drawable://"
						+ R.drawable.schedule_icon, holder.message_img, SystemHelper.getOptios(10));
				holder.message_type.setText(messageModel.getTitle());
			}else{
				SystemHelper.imageLoader.displayImage("drawable://"
						+ R.drawable.systemnotice_icon, holder.message_img, SystemHelper.getOptios(10));
				holder.message_type.setText("系统通知");
			}
			holder.message_content.setText(StringUtil.dealEmpty(messageModel.getContent()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	class ViewHolder {
		public ImageView message_img;
		public TextView message_type;
		public TextView message_content;
	}
}
