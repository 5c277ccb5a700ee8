package com.zenbeno.core.view.swipemenulistview;

import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a MySwipeMenuListView: the adapter's row view over its menu. Opening slides the
 * row left by up to the menu's width and the menu in from the right edge.
 */
class SwipeMenuLayout extends FrameLayout {

    private static final int ANIMATION_DURATION = 200;

    final SwipeMenu menu;
    int position;
    private View contentView;
    private final LinearLayout menuView;
    private int menuWidth;
    private int openOffset;
    private ValueAnimator animator;

    interface OnItemClick {
        void onItemClick(SwipeMenuLayout layout, int index);
    }

    SwipeMenuLayout(View contentView, SwipeMenu menu, OnItemClick onItemClick) {
        super(contentView.getContext());
        this.menu = menu;
        menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setText(item.getTitle());
            title.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            title.setBackground(item.getBackground());
            final int index = i;
            title.setOnClickListener(v -> onItemClick.onItemClick(this, index));
            menuView.addView(title, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.END));
        setContentView(contentView);
    }

    View getContentView() {
        return contentView;
    }

    void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, 0);
        setOpenOffset(openOffset);
    }

    int getMenuWidth() {
        return menuWidth;
    }

    int getOpenOffset() {
        return openOffset;
    }

    /**
     * How far the menu is open, in pixels from 0 (closed) to the menu width (open).
     */
    void setOpenOffset(int offset) {
        if (animator != null) {
            animator.cancel();
        }
        moveTo(offset);
    }

    private void moveTo(int offset) {
        openOffset = Math.max(0, Math.min(menuWidth, offset));
        contentView.setTranslationX(-openOffset);
        menuView.setTranslationX(menuWidth - openOffset);
    }

    void smoothOpen() {
        smoothTo(menuWidth);
    }

    void smoothClose() {
        smoothTo(0);
    }

    private void smoothTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(openOffset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> moveTo((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menu takes the row's height, whatever the row asked for.
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
