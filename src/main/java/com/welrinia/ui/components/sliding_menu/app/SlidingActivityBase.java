package com.welrinia.ui.components.sliding_menu.app;

import android.view.View;
import android.view.ViewGroup;

import com.welrinia.ui.components.sliding_menu.SlidingMenu;

/**
 * Implemented by activities that host a SlidingMenu. The behind view is set apart from the normal
 * content view, and the three setBehindContentView overloads differ only in how that view is
 * given. The show and toggle methods change which view is displayed.
 */
public interface SlidingActivityBase {

    /**
     * Set the view shown behind the content, from a layout resource.
     * @param layoutResID Layout resource id
     */
    public void setBehindContentView(int layoutResID);

    /**
     * Set the behind view to an explicit view.
     *
     * @param view The desired content to display.
     * @param layoutParams Layout parameters for the view.
     */
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    /**
     * Set the behind view to an explicit view.
     *
     * @param view The desired content to display.
     */
    public void setBehindContentView(View view);

    /**
     * Set whether or not the action bar slides with the content.
     * @param slidingActionBarEnabled true to enable it, false otherwise.
     */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

    /**
     * Retrieve the sliding menu used in the activity.
     *
     * @return the sliding menu
     */
    public SlidingMenu getSlidingMenu();

    /**
     * Toggle the sliding menu. If it is open, it will be closed, and vice versa.
     */
    public void toggle();

    /**
     * Close the sliding menu and display the content view.
     */
    public void showContent();

    /**
     * Open the sliding menu and display the menu view.
     */
    public void showMenu();

    /**
     * Open the sliding menu and display the secondary menu view.
     */
    public void showSecondaryMenu();

}
