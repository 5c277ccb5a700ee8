/*
 * Ad record that is flattened to a Parcel and rebuilt from one by writing and reading its six
 * fields in one fixed order.
 */
package com.zenbeno.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Ad record passed between components as a Parcelable; Serializable too, as AdvertisementBean
 * holds it.
 */
public class Advertisement implements Parcelable, Serializable {

    //功能
    public int page_code;

    //子功能
    public int page_code_index;

    //图片地址
    public String image_url;

    //连接地址
    public String ad_url;

    //过期时间
    public String end_time;

    //广告名称
    public String ad_name;

    /**
     * Required by Parcelable; Android uses it to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<Advertisement> CREATOR = new Creator<Advertisement>() {
        @Override
        public Advertisement createFromParcel(Parcel in) {
            return new Advertisement(in);
        }

        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }
    };


    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in Advertisement(Parcel); a new field goes in at the
        // same position in both places.
        dest.writeInt(page_code);
        dest.writeInt(page_code_index);
        dest.writeString(image_url);
        dest.writeString(ad_url);
        dest.writeString(end_time);
        dest.writeString(ad_name);
    }

    /**
     * Declared explicitly because adding the Parcel constructor removes the implicit no-arg one.
     */
    public Advertisement(){

    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; any string may come back null.
     */
    protected Advertisement(Parcel in) {
        page_code = in.readInt();
        page_code_index = in.readInt();
        image_url = in.readString();
        ad_url = in.readString();
        end_time = in.readString();
        ad_name = in.readString();
    }
    @Override
    public String toString() {
        return "Advertisement{" +
                "page_code=" + page_code +
                ", page_code_index=" + page_code_index +
                ", image_url='" + image_url + '\'' +
                ", ad_url='" + ad_url + '\'' +
                ", end_time='" + end_time + '\'' +
                ", ad_name='" + ad_name + '\'' +
                '}';
    }
}
