/*
 * Backs a row of day cells with three parallel lists read by position: weeks for the weekday
 * label, days for the date text and the item count, and remindList for the reminder dot.
 * setDaySelectionColor stores the selected position and redraws, so that cell gets the selection
 * colour. setCompleteRemind swaps in new reminder data. The position field starts at 0, so the
 * first day is highlighted until a selection is set.
 */
package com.pelreren.litefamily.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.htstar.cnked.R;
import com.zenbeno.core.bean.RemindBean;
import com.zenbeno.core.bean.RemindContentBean;

import java.util.List;

public class DayAdapter extends BaseAdapter {
private Context context;
private List<String> weeks;
private List<String> days; //日期
private List<RemindContentBean> remindList; //提醒
/**
 * Selected index, compared with each bound position in getView.
 */
private int position;
private int daySelectionColor; //选择颜色
private ViewHolder holder;
public DayAdapter(Context context,List<String> weeks,List<String> days,List<RemindContentBean> remindList,int daySelectionColor){
	this.context=context;
	this.weeks=weeks;
	this.days=days;
	this.daySelectionColor=daySelectionColor;
	this.remindList=remindList;
	
}
	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView ==null){
			convertView=View.inflate(context, R.layout.days_item, null);
			holder=new ViewHolder();
			holder.text_day = convertView.findViewById(R.id.text_day);
			holder.text_week = convertView.findViewById(R.id.text_week);
			holder.remind_view=convertView.findViewById(R.id.remind_view);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		//选择状态显示颜色
		GradientDrawable backgroundGradient = (GradientDrawable)holder.text_day.getBackground();
		if(backgroundGradient != null)
		{
			if(position == this.position)
			{
				//设置颜色
				backgroundGradient.setColor(daySelectionColor);
				holder.text_day.setTextColor(context.getResources().getColor(R.color.white));
			}else{
				//设置颜色
				backgroundGradient.setColor(Color.TRANSPARENT);
				holder.text_day.setTextColor(context.getResources().getColor(com.zenbeno.core.R.color.text_gary));
			}
		}
		//当前日期以显是否有提醒
		if(remindList.size()>0){
			RemindContentBean remindContent = remindList.get(position);
			List<RemindBean> listRemind = remindContent.remind;
			GradientDrawable  remindGradient = (GradientDrawable)holder.remind_view.getBackground();
			// The dot takes the selection colour when that day has at least one reminder, and is
			// transparent otherwise.
			if(listRemind.size()>0){
					remindGradient.setColor(daySelectionColor);
			}else{
				remindGradient.setColor(Color.TRANSPARENT);
			}
		}

		holder.text_week.setText(weeks.get(position));//星期
		holder.text_day.setText(days.get(position)); //日期

		return convertView;
	}
	/**
	 * 设置选中位置
	 * */
	public void setDaySelectionColor(int position) {
		this.position=position;
		notifyDataSetChanged();
	}
	/**
	 * 更新日历提醒
	 * */
	public void setCompleteRemind(List<RemindContentBean> remindAllContent){
		// Null is ignored, so the previous reminders stay shown.
		if(remindAllContent==null)return;
		this.remindList=remindAllContent;
		notifyDataSetChanged();
	}
	class ViewHolder{
	public TextView text_day;
	public TextView text_week;
	public View remind_view;
	}

}
