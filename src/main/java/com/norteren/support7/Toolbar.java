/*
 * Makes this toolbar the activity's app bar and wires up a drawer toggle when the view is
 * attached. For an AppCompatActivity, it becomes the support action bar unless one is already set.
 * It then searches the content view depth-first for the first DrawerLayout and links it through an
 * ActionBarDrawerToggle whose state is synced at once. Other activities are left untouched.
 */
package com.norteren.support7;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norteren.ab.Utils;

public class Toolbar extends androidx.appcompat.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
        init(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Activity activity = Utils.toActivity(getContext());

        if (activity instanceof AppCompatActivity) {

            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            // An action bar that is already set, e.g. by another toolbar, is kept.
            if (appCompatActivity.getSupportActionBar() == null)
                appCompatActivity.setSupportActionBar(this);

            DrawerLayout drawer = (DrawerLayout) findViewByClass(
                    activity.findViewById(android.R.id.content),
                    DrawerLayout.class);
            if (drawer != null) {
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        activity, drawer, this, 0, 0);
                drawer.setDrawerListener(toggle);
                // syncState sets the navigation icon to match whether the drawer is already open.
                toggle.syncState();
            }
        }
    }

    /**
     * Pre-order depth-first search. It tests each parent before its children and returns the first
     * view whose class is cls or a subclass of it, or null when none matches.
     */
    private View findViewByClass(View view, Class cls) {
        if (cls.isAssignableFrom(view.getClass()))
            return view;

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int n = vg.getChildCount();
            for (int i = 0; i < n; i++) {
                View v = findViewByClass(vg.getChildAt(i), cls);
                if (v != null)
                    return v;
            }
        }

        return null;
    }
}
