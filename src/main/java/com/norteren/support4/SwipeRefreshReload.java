package com.norteren.support4;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.norteren.ab.AdvancedWebView;
import com.norteren.ab.WVClient;

/**
 * A pull reloads every AdvancedWebView directly inside this layout and hides the refresh spinner
 * once a page load finishes.
 */
public class SwipeRefreshReload extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

	public SwipeRefreshReload(Context context) {
		super(context);
		init();
	}

	public SwipeRefreshReload(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}	
	
	private void init()
	{
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				final int childCount = getChildCount();
				for(int i=0; i<childCount; i++)
				{
					View child = getChildAt(i);
					if(child instanceof AdvancedWebView)
					{
						final AdvancedWebView webView = (AdvancedWebView)child;
						// Registering before reload ensures the end of this load is seen. The
						// listener removes itself, so each pull adds only one-shot listeners, and
						// the first web view to finish loading stops the spinner.
						webView.addPageListener
							(new WVClient.OnPageChangeListener() {
							   @Override
							   public void onPageLoadStarted(WebView wv, String url)
							   {
							   }
							   @Override
							   public void onPageLoadFinished(WebView wv, String url)
							   {
								   webView.removePageListener(this);
								   setRefreshing(false);
							   }
						});
						webView.reload();
					}
				}
			}
		});		
	}
}
