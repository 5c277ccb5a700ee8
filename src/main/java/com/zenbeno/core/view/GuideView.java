package com.zenbeno.core.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dimmed overlay over the whole activity with a clear hole around a target view and a custom
 * guide view (an explanatory picture) placed beside the hole. A tap anywhere on the overlay calls
 * the OnClickCallback, or hides the overlay when there is none.
 */
public class GuideView extends FrameLayout {

    private static final int MASK_COLOR = 0xCC000000;

    public enum Direction {
        TOP, LEFT_TOP, BOTTOM
    }

    public enum MyShape {
        CIRCULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View targetView;
    private View customGuideView;
    private int radius;
    private int offsetX;
    private int offsetY;
    private Direction direction = Direction.BOTTOM;
    private MyShape shape = MyShape.CIRCULAR;
    private OnClickCallback onClickCallback;
    // Centre of the target in window coordinates, read when the overlay is shown.
    private final int[] center = new int[2];

    public GuideView(Context context) {
        super(context);
        setWillNotDraw(false);
        // A software layer lets the CLEAR paint punch through the mask.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(v -> {
            if (onClickCallback != null) {
                onClickCallback.onClickedGuideView();
            } else {
                hide();
            }
        });
    }

    /**
     * Adds the overlay to the activity's decor view once the target has been laid out.
     */
    public void show() {
        if (getParent() != null || targetView == null) {
            return;
        }
        targetView.post(() -> {
            if (getParent() != null) {
                return;
            }
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            center[0] = location[0] + targetView.getWidth() / 2;
            center[1] = location[1] + targetView.getHeight() / 2;
            if (radius == 0) {
                radius = Math.max(targetView.getWidth(), targetView.getHeight()) / 2;
            }
            placeCustomGuideView();
            ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            decorView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        });
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Puts the guide view above (TOP), above and left of (LEFT_TOP) or below (BOTTOM) the hole,
     * then moves it by the offset.
     */
    private void placeCustomGuideView() {
        if (customGuideView == null) {
            return;
        }
        customGuideView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = customGuideView.getMeasuredWidth();
        int height = customGuideView.getMeasuredHeight();
        int left;
        int top;
        switch (direction) {
            case TOP:
                left = center[0] - width / 2;
                top = center[1] - radius - height;
                break;
            case LEFT_TOP:
                left = center[0] - radius - width;
                top = center[1] - radius - height;
                break;
            default:
                left = center[0] - width / 2;
                top = center[1] + radius;
                break;
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = left + offsetX;
        params.topMargin = top + offsetY;
        removeAllViews();
        addView(customGuideView, params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(MASK_COLOR);
        if (shape == MyShape.CIRCULAR) {
            // The decor view starts at the window origin, so window coordinates are ours.
            canvas.drawCircle(center[0], center[1], radius, holePaint);
        }
    }

    public static class Builder {

        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setRadius(int radius) {
            guideView.radius = radius;
            return this;
        }

        public Builder setOffset(int offsetX, int offsetY) {
            guideView.offsetX = offsetX;
            guideView.offsetY = offsetY;
            return this;
        }

        public Builder setCustomGuideView(View customGuideView) {
            guideView.customGuideView = customGuideView;
            return this;
        }

        public Builder setDirction(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback onClickCallback) {
            guideView.onClickCallback = onClickCallback;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
