// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a small left menu that slides the
// activity's content aside to show the menu behind it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final Activity activity;
    /** Holds the menu; shown only while the menu is open. */
    private final FrameLayout behind;
    /** Holds the activity's content; moved right by the menu's width while the menu is open. */
    private final FrameLayout above;
    private boolean menuShowing;

    public SlidingMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        behind = new FrameLayout(activity);
        behind.setVisibility(View.GONE);
        above = new FrameLayout(activity);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Only a left menu, opened by the caller's toggle, exists here: the mode, touch mode, scroll scale and fade are not used. */
    public void setMode(int mode) {}

    public void setTouchModeAbove(int mode) {}

    public void setBehindScrollScale(float scale) {}

    public void setFadeDegree(float degree) {}

    /** The menu is the screen's width less the given dimension. */
    public void setBehindOffsetRes(int resId) {
        behind.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels
                - getResources().getDimensionPixelSize(resId);
        behind.requestLayout();
    }

    /** Moves the activity's content view into this view, and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored; the library's SLIDING_WINDOW would also move the action bar.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflated with the activity, so that the layout's android:onClick handlers reach it. */
    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        activity.getLayoutInflater().inflate(layoutResId, behind, true);
    }

    /** Opens a closed menu and closes an open one, at once (no animation). */
    public void toggle(boolean animate) {
        menuShowing = !menuShowing;
        behind.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
        above.setTranslationX(menuShowing ? behind.getLayoutParams().width : 0);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }
}
