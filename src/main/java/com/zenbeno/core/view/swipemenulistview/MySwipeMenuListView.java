package com.zenbeno.core.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows swipe left to open a menu made by the SwipeMenuCreator. A tap on a menu
 * item calls the OnMenuItemClickListener with the row position, its menu and the item index; the
 * menu closes unless the listener returns true. Only one row is open at a time.
 */
public class MySwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    // Set once a drag has gone past the touch slop: a sideways drag swipes the row, any other
    // drag is left to the list.
    private boolean directionDecided;
    private boolean swiping;
    private int startOffset;
    private SwipeMenuLayout touchedLayout;
    private SwipeMenuLayout openedLayout;

    public MySwipeMenuListView(Context context) {
        this(context, null);
    }

    public MySwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openedLayout = null;
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    private void onMenuItemClick(SwipeMenuLayout layout, int index) {
        if (onMenuItemClickListener == null
                || !onMenuItemClickListener.onMenuItemClick(layout.position, layout.menu, index)) {
            layout.smoothClose();
            if (openedLayout == layout) {
                openedLayout = null;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                directionDecided = false;
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                touchedLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                // Touching another row closes the open one.
                if (openedLayout != null && openedLayout != touchedLayout) {
                    openedLayout.smoothClose();
                    openedLayout = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!directionDecided && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    directionDecided = true;
                    swiping = touchedLayout != null && touchedLayout.getMenuWidth() > 0
                            && Math.abs(dx) > Math.abs(dy);
                    if (swiping) {
                        startOffset = touchedLayout.getOpenOffset();
                        // The row's press and the list's own handling of this touch end here.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                if (swiping) {
                    touchedLayout.setOpenOffset((int) (startOffset - dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Released past half the menu width it opens, otherwise it closes.
                    if (touchedLayout.getOpenOffset() > touchedLayout.getMenuWidth() / 2) {
                        touchedLayout.smoothOpen();
                        openedLayout = touchedLayout;
                    } else {
                        touchedLayout.smoothClose();
                        if (openedLayout == touchedLayout) {
                            openedLayout = null;
                        }
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wraps each row of the given adapter in a SwipeMenuLayout; data changes of the given adapter
     * reach the list directly.
     */
    private class SwipeMenuAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                View content = adapter.getView(position, layout.getContentView(), parent);
                if (content != layout.getContentView()) {
                    layout.setContentView(content);
                }
            } else {
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(adapter.getView(position, null, parent), menu,
                        MySwipeMenuListView.this::onMenuItemClick);
            }
            // A reused row shows another item, so it starts closed.
            layout.position = position;
            layout.setOpenOffset(0);
            if (openedLayout == layout) {
                openedLayout = null;
            }
            return layout;
        }
    }
}
