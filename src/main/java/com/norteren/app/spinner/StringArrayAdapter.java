/*
 * Builds a spinner adapter that shows the evaluated data as strings. create converts the data to a
 * String array and wraps it in an inner BaseAdapter. For each row that adapter inflates the
 * configured layout and writes the string into the first TextView it finds. update swaps in a new
 * array and notifies the spinner so it redraws.
 */
package com.norteren.app.spinner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.norteren.ab.easy.Scope;
import com.norteren.app.LayoutSource;

import java.util.Collection;

import org.mozilla.javascript.NativeArray;

public class StringArrayAdapter extends Adapter {
    private LayoutSource layout;
    @Override
    public SpinnerAdapter create(Scope scope) {
        Object theData = executeIfAction(getData(),scope);
        String[] arr = dataToStringArray(theData);
        return new TheAdapter(arr, scope);
    }

    /**
     * Accepts a Rhino NativeArray, an Object array or a Collection; any other value, including
     * null, gives an empty array. Elements keep their order, null elements stay null, and every
     * other element becomes its toString() text.
     */
    private String[] dataToStringArray(Object theData) {
        Object[] array = null;
        if (theData instanceof NativeArray) {
            array = ((NativeArray) theData).toArray();
        } else if (theData instanceof Object[]) {
            array = (Object[]) theData;
        } else if (theData instanceof Collection) {
            array = ((Collection) theData).toArray();
        }
        String[] arr;
        if (array != null) {
            arr = new String[array.length];
            for (int i = 0; i < arr.length; i++) {
                Object o = array[i];
                if (o == null) {
                    arr[i] = null;
                } else {
                    arr[i] = o.toString();
                }
            }
        } else {
            arr = new String[0];
        }
        return arr;
    }

    private class TheAdapter extends BaseAdapter implements Updatable {

        String[] data;
        Scope scope;
        TheAdapter(String[] data, Scope scope) {
            this.data = data;
            this.scope = scope;
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is never reused.
            View view = easy.inflateView(layout, scope);
            TextView tv = null;
            if (view instanceof TextView) {
                tv = (TextView)view;
            } else if(view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int n = vg.getChildCount();
                for (int i = 0; i < n; i++) {
                    View v = vg.getChildAt(i);
                    if (v instanceof TextView) {
                        tv = (TextView) v;
                        break;
                    }
                }
            }
            if (tv != null) {
                tv.setText(data[position]);
            }
            return view;
        }

        @Override
        public void update(Object data) {
            // Uses the same conversion as create, so unsupported data empties the list rather than
            // failing.
            this.data = dataToStringArray(data);
            notifyDataSetChanged();
        }
    }

}
