/*
 * Adapts a Rhino script object to the androidx PagerAdapter by forwarding each adapter callback to
 * the script method of the same name through ScriptableObject.callMethod. Return values are cast
 * to the Java type the pager expects. The script must therefore return a Number from getCount and
 * a Boolean from isViewFromObject, or the cast throws a ClassCastException.
 */
package com.norteren.ab.easy;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.mozilla.javascript.ScriptableObject;

public class PagerAdapterForwarder extends PagerAdapter {

    public final ScriptableObject object;
    /**
     * This one zero-length argument array is reused for every no-argument call, so getCount does
     * not allocate on each call.
     */
    private final Object[] emptyArgs = new Object[0];

    public PagerAdapterForwarder(ScriptableObject object) {
        this.object = object;
    }

    public int getCount() {
       return ((Number)ScriptableObject.callMethod(object, "getCount", emptyArgs)).intValue();
    }

    public boolean isViewFromObject(View view, Object object1) {
        Object[] args = new Object[] {view, object1};
        return ((Boolean)ScriptableObject.callMethod(object, "isViewFromObject", args)).booleanValue();
    }
    public Object instantiateItem(ViewGroup container, int position) {
        // The position is autoboxed to an Integer before the script receives it.
        Object[] args = new Object[] {container, position};
        return ScriptableObject.callMethod(object, "instantiateItem", args);
    }
    public void destroyItem(ViewGroup container, int position, Object object1) {
        Object[] args = new Object[] {container, position, object1};
        ScriptableObject.callMethod(object, "destroyItem", args);
    }

    public CharSequence getPageTitle(int position) {
        Object[] args = new Object[] {position};
        return ScriptableObject.callMethod(object, "getPageTitle", args).toString();
    }

    /* Reference identity comparison, callable from scripts. */
    public static boolean same(Object one, Object two) {
        return one == two;
    }
}
