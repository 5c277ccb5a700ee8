/*
 * Builds a four-step overlay tour that highlights target views in turn, each with a circular
 * cut-out and a locale-specific hint image. setGuideView measures the first view to get the
 * cut-out radius and picks images by the locale captured at construction. It then builds all four
 * GuideView fields and shows the first. Each click hides the current step and shows the next, and
 * the last click calls the IGuideView callback. Vertical offsets are scaled from the screen height
 * through getHight.
 */
package com.zenbeno.core.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.zenbeno.core.R;
import com.zenbeno.core.interfaces.IGuideView;
import com.zenbeno.core.view.GuideView;

import java.util.Locale;

public class GuideViewUtil {

    private Context mContext;

    private GuideView guideView1;
    private GuideView guideView2;
    private GuideView guideView3;
    private GuideView guideView4;
    /**
     * Captured once at construction, so a later language change shows up only in a new instance.
     */
    private final Locale locale;

    public GuideViewUtil(Context context) {
        mContext = context;
        locale = Locale.getDefault();
    }

    public void setGuideView(View view1, View view2, View view3, View view4,
                             IGuideView guideCallback) {

        // Screen size in pixels drives every offset below, so hint images keep proportional
        // positions on different screens.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;

        // Measuring with UNSPECIFIED specs gives view1's natural width even before layout; half of
        // that width is the radius for all four cut-outs.
        view1.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int imageWidth = view1.getMeasuredWidth();

        ImageView imageView1 = new ImageView(mContext);

        // Chinese locales get the Hong Kong/Taiwan image for those two regions and the other
        // Chinese image otherwise; every other language gets the English image. The same rule
        // repeats for all four images.
        if ("zh".equals(locale.getLanguage())) {
            if ("HK".equals(locale.getCountry()) || "TW".equals(locale.getCountry())) {
                imageView1.setImageResource(R.drawable.direction_chat_hk);
            } else {
                imageView1.setImageResource(R.drawable.direction_chat_cn);
            }
        } else {
            imageView1.setImageResource(R.drawable.direction_chat_en);
        }

        ImageView imageView2 = new ImageView(mContext);
        if ("zh".equals(locale.getLanguage())) {
            if ("HK".equals(locale.getCountry()) || "TW".equals(locale.getCountry())) {
                imageView2.setImageResource(R.drawable.direction_remind_hk);
            } else {
                imageView2.setImageResource(R.drawable.direction_remind_cn);
            }
        } else {
            imageView2.setImageResource(R.drawable.direction_remind_en);
        }

        ImageView imageView3 = new ImageView(mContext);
        if ("zh".equals(locale.getLanguage())) {
            if ("HK".equals(locale.getCountry()) || "TW".equals(locale.getCountry())) {
                imageView3.setImageResource(R.drawable.direction_health_hk);
            } else {
                imageView3.setImageResource(R.drawable.direction_health_cn);
            }
        } else {
            imageView3.setImageResource(R.drawable.direction_health_en);
        }

        ImageView imageView4 = new ImageView(mContext);
        if ("zh".equals(locale.getLanguage())) {
            if ("HK".equals(locale.getCountry()) || "TW".equals(locale.getCountry())) {
                imageView4.setImageResource(R.drawable.direction_sos_hk);
            } else {
                imageView4.setImageResource(R.drawable.direction_sos_cn);
            }
        } else {
            imageView4.setImageResource(R.drawable.direction_sos_en);
        }

        //设置遮罩层

        guideView1 = GuideView.Builder.newInstance(mContext)
                .setTargetView(view1)//设置目标
                .setRadius(imageWidth / 2)
                .setOffset(-widthPixels / 10, -getHight(heightPixels, 16))//下移位置，注意此处如果是向上偏移，需要加 '-'
                .setCustomGuideView(imageView1)
                .setDirction(GuideView.Direction.TOP)
                .setShape(GuideView.MyShape.CIRCULAR)   // 设置透明区的形状
                .setOnclickListener(new GuideView.OnClickCallback() {
                    // Step one's click hides it and shows step two; the steps are fields, so this
                    // callback can reach guideView2 even though it is built afterwards.
                    @Override
                    public void onClickedGuideView() {
                        guideView1.hide();
                        guideView2.show();
                    }
                })
                .build();

        // Example for a 1080x2340 screen: step two's offset is 1080/6 = 180 horizontally, and
        // -getHight(2340, 5) = -(-2340/6 - 10) = 400 vertically.
        guideView2 = GuideView.Builder.newInstance(mContext)
                .setTargetView(view2)//设置目标
                .setRadius(imageWidth / 2)
                .setOffset(widthPixels / 6, -getHight(heightPixels, 5))//下移位置，注意此处如果是向上偏移，需要加 '-'
                .setCustomGuideView(imageView2)
                .setDirction(GuideView.Direction.LEFT_TOP)
                .setShape(GuideView.MyShape.CIRCULAR)   // 设置透明区的形状
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView2.hide();
                        guideView3.show();
                    }
                })
                .build();

        // Step three targets view4 and step four targets view3, so the tour order differs from the
        // parameter order.
        guideView3 = GuideView.Builder.newInstance(mContext)
                .setTargetView(view4)//设置目标
                .setRadius(imageWidth / 2)
                .setCustomGuideView(imageView3)
                .setOffset(-widthPixels / 5, -getHight(heightPixels, 13))//下移位置，注意此处如果是向上偏移，需要加 '-'
                .setDirction(GuideView.Direction.TOP)
                .setShape(GuideView.MyShape.CIRCULAR)   // 设置透明区的形状
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView3.hide();
                        guideView4.show();
                    }
                })
                .build();

        // Step four passes getHight's result without negating it, so its vertical offset is
        // negative, for example -400 on a 2340 px tall screen.
        guideView4 = GuideView.Builder.newInstance(mContext)
                .setTargetView(view3)//设置目标
                .setRadius(imageWidth / 2)
                .setCustomGuideView(imageView4)
                .setOffset(-widthPixels / 12, getHight(heightPixels, 5))//下移位置，注意此处如果是向上偏移，需要加 '-'
                .setDirction(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)   // 设置透明区的形状
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView4.hide();
                        // The callback runs only after the last step is hidden, and only if the
                        // user clicks through all four steps.
                        guideCallback.guideBack();
                    }
                })
                .build();
        // Only the first step is shown here; the others appear one by one through the click
        // callbacks.
        guideView1.show();
    }

    /**
     * Returns a negative pixel offset that grows with screen height, using a divisor chosen by
     * height band; most callers negate it. For example, pixel 2340 and num 16 give -2340/17 =
     * -137, minus 10 = -147.
     */
    private int getHight(int pixel, int num) {
        int value;
        // From 2000 px, it divides by num+1 and subtracts 10; from 1600 px, it divides by num and
        // subtracts 10. Above 1200 px, it divides by num-1 and adds 20 (1280 and 16 give -85 + 20
        // = -65); below that, it divides by num alone. Callers here pass 5, 13 or 16, so num-1 is
        // never zero.
        if (pixel >= 2000) {
            value = -pixel / (num + 1);
        } else if (pixel >= 1600) {
            value = -pixel / num;
        } else if (pixel > 1200) {
            return -pixel / (num - 1) + 20;
        } else {
            return -pixel / num;
        }
        return value - 10;
    }

}
