// Replacement for SwipeMenuListView: a ListView whose rows have a swipe menu. Each row the adapter
// gives is put in a horizontal row that also holds the menu's buttons, hidden. A horizontal swipe
// to the left on a row (more than the touch slop, and more sideways than up or down) shows that
// row's menu beside it (one row at a time); a swipe to the right on it hides it again. The menu is
// made by the SwipeMenuCreator when a row's menu is first shown. A tap on a menu button calls
// OnMenuItemClickListener.onMenuItemClick(position, menu, index); unless it returns true the menu
// is hidden afterwards.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int openPosition = INVALID_POSITION;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    // ---- touch: telling a sideways swipe from a tap or a scroll ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startGesture(ev);
        } else if (action == MotionEvent.ACTION_MOVE && !swiping && isSideways(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isSideways(ev)) {
                    swiping = true;
                    cancelListGesture(ev);
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!swiping && isSideways(ev)) {
                    swiping = true;
                    cancelListGesture(ev);
                }
                if (swiping) {
                    swiping = false;
                    if (ev.getX() < downX) {
                        openMenu(downPosition);
                    } else if (downPosition == openPosition) {
                        closeMenu();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
        swiping = false;
    }

    private boolean isSideways(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return downPosition != INVALID_POSITION && dx > touchSlop && dx > dy;
    }

    /** Ends the list's own tap, long press or scroll for this gesture. */
    private void cancelListGesture(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    // ---- menus ----

    private void openMenu(int position) {
        if (position == INVALID_POSITION) {
            return;
        }
        openPosition = position;
        refreshRows();
    }

    private void closeMenu() {
        openPosition = INVALID_POSITION;
        refreshRows();
    }

    private void refreshRows() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                MenuRow row = (MenuRow) child;
                row.setOpen(row.position == openPosition);
            }
        }
    }

    private void onMenuButtonClick(MenuRow row, int index) {
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            closeMenu();
        }
    }

    /** A row of the list: the adapter's view, then the menu's buttons (hidden until swiped). */
    private final class MenuRow extends LinearLayout {

        View content;
        int position;
        SwipeMenu menu;
        private final LinearLayout menuLayout;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            menuLayout = new LinearLayout(context);
            menuLayout.setOrientation(HORIZONTAL);
            menuLayout.setVisibility(GONE);
            addView(menuLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (content == view) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams old = view.getLayoutParams();
            int height = old != null ? old.height : LayoutParams.WRAP_CONTENT;
            addView(view, 0, new LinearLayout.LayoutParams(0, height, 1f));
            content = view;
        }

        void setOpen(boolean open) {
            // The menu is made by the creator only when a row is first opened, and made again once
            // the row view shows another position (see getView), whereas the library calls the
            // creator once for each row view it creates and keeps that menu when the view is
            // reused.
            if (open && menu == null) {
                buildMenu();
            }
            // The menu appears at once and the row's content shrinks to make room for it, whereas
            // the library slides the content aside with an animation while the finger drags.
            menuLayout.setVisibility(open ? VISIBLE : GONE);
        }

        private void buildMenu() {
            menu = new SwipeMenu(getContext());
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                // Each button shows only the item's background and icon, whereas the library's
                // menu items can also carry a title shown with the icon.
                ImageView button = new ImageView(getContext());
                button.setScaleType(ImageView.ScaleType.CENTER);
                Drawable background = item.getBackground();
                if (background != null) {
                    button.setBackground(background);
                }
                if (item.getIcon() != null) {
                    button.setImageDrawable(item.getIcon());
                }
                button.setFocusable(false);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuButtonClick(MenuRow.this, index);
                    }
                });
                // A width of zero or less gives a button sized to its icon here, whereas the
                // library passes the set width straight to the button's layout.
                int width = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
                menuLayout.addView(button, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            }
        }
    }

    /** Wraps the app's adapter so that each of its rows comes inside a MenuRow. */
    private final class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter wrapped;

        MenuAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.setContent(wrapped.getView(position, row.content, parent));
            if (row.position != position) {
                row.menu = null;
                row.menuLayout.removeAllViews();
            }
            row.position = position;
            row.setOpen(position == openPosition);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrapped;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return wrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return wrapped.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            wrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            wrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return wrapped.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return wrapped.isEmpty();
        }
    }
}
