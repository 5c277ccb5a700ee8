/*
 * Lists the reminders of one day. Each RemindBean row shows an icon chosen by type, a time cut out
 * of remindTime, and the title. getCount and getView read the list given to the constructor or to
 * setRefreshRemindValue, and replacing that list triggers a redraw.
 */
package com.pelreren.litefamily.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htstar.cnked.R;
import com.zenbeno.core.bean.RemindBean;

import java.util.List;

public class RemindContentAdapter extends BaseAdapter {
	private Context mContext;
	private  ViewHolder holder;
	private  List<RemindBean> remindList;

	public RemindContentAdapter(Context mContext,List<RemindBean> remindList){
		this.mContext=mContext;
		this.remindList=remindList;
	}

@Override
	public int getCount() {

		return remindList.size();
	}

	@Override
	public Object getItem(int position) {
		return remindList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.remind_content_item, null);
			holder.remind_image=convertView.findViewById(R.id.remind_image);
			holder.remind_timer=convertView.findViewById(R.id.remind_timer);
			holder.remind_content=convertView.findViewById(R.id.remind_content);
			convertView.setTag(holder);
		}else{
			// Reused rows keep their holder as the tag, so the views are only looked up once per
			// inflated row.
			holder=(ViewHolder) convertView.getTag();
		}
        RemindBean remindBean = remindList.get(position);
		// 0 闹钟, 1 吃药, 2 运动, 3 学习
		if(remindBean.type==0){
			holder.remind_image.setImageResource(com.zenbeno.core.R.drawable.remind_alarm);
		}else if(remindBean.type==1){
			holder.remind_image.setImageResource(com.zenbeno.core.R.drawable.remind_chiyao);
		}else if(remindBean.type==2){
			holder.remind_image.setImageResource(com.zenbeno.core.R.drawable.remind_ball);
		}else if(remindBean.type==3){
			holder.remind_image.setImageResource(com.zenbeno.core.R.drawable.remind_xuexi);
		}

		// Shows the characters at indices 10 through 15 of remindTime; a string shorter than 16
		// characters throws StringIndexOutOfBoundsException.
		holder.remind_timer.setText(remindBean.remindTime.substring(10,16));
		
		holder.remind_content.setText(remindBean.title);

		return convertView;
	}
	public void setRefreshRemindValue(List<RemindBean> remindList){
		
		// The caller's list is kept by reference, so later changes to it appear on the next
		// redraw.
		this.remindList=remindList;
		notifyDataSetChanged();
	}
	class ViewHolder {
	ImageView remind_image;
	TextView remind_timer;
	TextView remind_content;
	}



	
	

}
