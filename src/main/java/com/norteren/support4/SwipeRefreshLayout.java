/*
 * Replaces the pull-to-refresh handler so that a pull fires a "SwipeRefresh" event into the
 * hosting JSActivity. This happens only when the activity implements JSActivityProvider; otherwise
 * nothing is fired.
 */
package com.norteren.support4;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.norteren.ab.JSActivity;
import com.norteren.ab.JSActivityProvider;
import com.norteren.ab.Utils;

public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

	public SwipeRefreshLayout(Context context) {
		super(context);
		init();
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}	
	
	private void init()
	{
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				Activity act = Utils.toActivity(getContext());
				if(act instanceof JSActivityProvider)
				{
					JSActivity jsActivity = (JSActivity)((JSActivityProvider)act).getJSActivity();
					int id = getId();
					String detail = "{}";
					// Only positive ids are sent: id 42 gives {"id":42}, and a view without an id
					// sends {}.
					if(id>0) detail = "{\"id\":" + id + "}";
				   	jsActivity.fireEvent("SwipeRefresh", detail);
				}					
			}
		});		
	}
}
