/*
 * Renders the user profile settings as a RecyclerView, with one row per entry of titleNames. Each
 * row shows its title and, for positions 0 to 5, a value from SettingInfoBean: photo, name, sex,
 * birthday, height and weight. freshData swaps in a new bean and redraws every row. The class is
 * abstract, and a subclass supplies setBackListening, which receives each clicked row's view and
 * position. Height and weight are formatted with the area unit read once in the constructor, so a
 * later unit change only shows up in a new adapter.
 */
package com.pelreren.litefamily.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelreren.util.AppUtil;
import com.htstar.cnked.R;
import com.zenbeno.core.bean.SettingInfoBean;
import com.zenbeno.core.util.ResourcesUtil;
import com.zenbeno.core.util.SharedPreferencesUtils;
import com.zenbeno.core.util.UnitUtil;
import com.zenbeno.core.view.CircleImageView;

public abstract class SettingInfoAdapter extends RecyclerView.Adapter<SettingInfoAdapter.ViewHolder> {

    private Activity activity;
    private int[] titleNames;
    private SettingInfoBean infoBean;
    /**
     * Area unit read from shared preferences at construction and passed to the height and weight
     * formatters.
     */
    private int unit;
    /**
     * Holds one row's title, value text and round photo views, found once when the row is
     * inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView setting_photo;
        private TextView set_tv_message;
        private TextView set_tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            set_tv_name = itemView.findViewById(R.id.set_tv_name);
            set_tv_message = itemView.findViewById(R.id.set_tv_message);
            setting_photo = itemView.findViewById(R.id.setting_photo);
        }

    }

    public SettingInfoAdapter(Activity activity, SettingInfoBean infoBean, int[] titleNames) {
        this.activity = activity;
        this.infoBean = infoBean;
        this.titleNames = titleNames;
        unit = SharedPreferencesUtils.INSTANCE.getAreaUnit();
    }


    public void freshData(SettingInfoBean infoBean){
        this.infoBean = infoBean;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SettingInfoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, because RecyclerView attaches rows itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_setting_item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingInfoAdapter.ViewHolder holder, int position) {
        holder.set_tv_name.setText(titleNames[position]);
        setInfoItem(infoBean, holder, position);
        // The lambda captures this bind's position, and the listener is replaced on every rebind.
        holder.itemView.setOnClickListener(view -> setBackListening(view,position));
    }

    /**
     * 条目点击回调
     */
    public abstract void setBackListening(View view, int position);

    @Override
    public int getItemCount() {
        // The row count comes only from titleNames; setInfoItem fills values only for positions 0
        // to 5.
        return titleNames.length;
    }

    /**
     * 设置用户数据
     */
    private void setInfoItem(SettingInfoBean infoBean, SettingInfoAdapter.ViewHolder holder,int position) {
        // With no bean, only the title is set, and the value and photo views keep their last
        // state.
        if (infoBean == null) {
            return;
        }
        // Reset on every bind because position 0 hides the message, shows the photo and holders
        // are reused.
        holder.set_tv_message.setVisibility(View.VISIBLE);
        holder.setting_photo.setVisibility(View.GONE);
        switch (position) {
            case 0://头像
                holder.set_tv_message.setVisibility(View.INVISIBLE);
                holder.setting_photo.setVisibility(View.VISIBLE);
                showPhotoImage(infoBean.headPortrait,holder.setting_photo);
                break;
            case 1:
                holder.set_tv_message.setText(infoBean.humanName!=null ?infoBean.humanName:"");
                break;
            case 2:
                // Any nonzero humanSex shows the man string; 0 shows woman.
                if(infoBean.humanSex!=0){
                    holder.set_tv_message.setText(ResourcesUtil.getString(AppUtil.context(),com.zenbeno.core.R.string.man));
                }else{
                    holder.set_tv_message.setText(ResourcesUtil.getString(AppUtil.context(),com.zenbeno.core.R.string.woman));
                }
                break;
            case 3:
                // Keeps the text before the first space, so "A B" becomes "A"; null shows empty
                // text.
                holder.set_tv_message.setText(infoBean.humanBirthday!=null?infoBean.humanBirthday.split(" ")[0]:"");
                break;
            case 4:
                // humanHeight must parse as a float, otherwise Float.parseFloat throws
                // NumberFormatException; null shows empty text.
                holder.set_tv_message.setText(infoBean.humanHeight!=null ?UnitUtil.INSTANCE.pullHeight(Float.parseFloat(infoBean.humanHeight),unit):"");
                break;
            case 5:
                // Weight follows the same rules as height.
                holder.set_tv_message.setText(infoBean.humanWeight!=null ?UnitUtil.INSTANCE.pullWeight(Float.parseFloat(infoBean.humanWeight),unit):"");
                break;
        }
    }

    private void showPhotoImage(String headPortrait, CircleImageView settingPhoto) {
        // A null URL loads nothing. Otherwise Glide shows the default head image while loading and
        // again if loading fails.
        if (headPortrait == null) return;
        Glide.with(activity).load(headPortrait).placeholder(com.zenbeno.core.R.drawable.ic_main_default_head)
                .dontAnimate().error(com.zenbeno.core.R.drawable.ic_main_default_head).into(settingPhoto);

    }

}
