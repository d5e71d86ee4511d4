/*
 * Lets script drive ViewPager widgets found by resource id name. Script can fill a pager with
 * pages, each an AdvancedWebView loading a URL, switch to or query the current page, and set tab
 * titles and icons when the pager's first child is a TabLayout. Every call posts its work to the
 * UI thread, so results come back as events fired into the calling web view, not as return values.
 * Lookup and parse errors go into a shared error string that script reads through getErrMsg.
 */
package com.norteren.support4;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norteren.ab.AdvancedWebView;
import com.norteren.ab.Utils;
import com.norteren.ab.WebViewHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSViewPager {
	private WebView webView;

	/**
	 * Holds the last lookup or parse error until it is replaced or cleared by getErrMsg(true).
	 */
	private String errmsg;
	
	public JSViewPager(WebView wv) {
		webView=wv;
	}

	@JavascriptInterface 
	public String getErrMsg(boolean clear)
	{
		String e = errmsg;
		if(clear) errmsg=null;
		return e;
	}
	
	private ViewPager findViewPager(String vpId)
	{
		Activity act = Utils.toActivity(webView.getContext());
		
		// The name is an id resource name such as "pager"; 0 means no such resource exists, and
		// that records an error.
		int id = act.getResources().getIdentifier
        	(vpId, "id", act.getPackageName());
		if(id==0) 
		{
			errmsg="Identifier '" + vpId + "' not found";
			return null;
		}
		
		return act.findViewById(id);
	}
	
	@JavascriptInterface
	public void getCurrentItem(final String vpId)
	{
		// JavascriptInterface calls arrive off the UI thread, so view access is posted to it. The
		// position is reported as a "ViewPager.CurrentItem" event carrying the id and the
		// position.
		webView.post(new Runnable() {
			public void run()
			{
				 final ViewPager vp = findViewPager(vpId);	
				 if(vp!=null)
				 {
					 int position = vp.getCurrentItem();
					 JSONObject jo = new JSONObject();
					 try {
						 jo.put("id", vpId);
						 jo.put("position", position);
					 } catch(JSONException e) {}
					 WebViewHelper.fireEventNow
					 	("ViewPager.CurrentItem", jo.toString(), webView);				 
				 }
			}
		});
	}
	
	@JavascriptInterface
	public void setCurrentItem(final String vpId, final int item
			                  , final boolean smooth)
	{
		webView.post(new Runnable() {
			public void run()
			{
				 final ViewPager vp = findViewPager(vpId);	
				 if(vp!=null)
					 vp.setCurrentItem(item, smooth);
			}
		});
	}
	

	@JavascriptInterface
	public void setData(final String vpId, final String json)
	{
		webView.post(new Runnable() {
			public void run()
			{
				 final ViewPager vp = findViewPager(vpId);	
				 if(vp!=null)
				 {				 
					 // Keeps up to four pages on each side alive, so their web views are not
					 // rebuilt on nearby swipes.
					 vp.setOffscreenPageLimit(4);
					 // The adapter is reused across calls; setData replaces its items and notifies
					 // the pager.
					 Adapter adapter = (Adapter)vp.getAdapter();
					 if(adapter==null)
					 {
						 adapter = new Adapter();
						 vp.setAdapter(adapter);
					 }
					 adapter.setData(json);
					 // Clearing first means repeated setData calls leave a single listener that
					 // fires "ViewPager.OnPageSelected".
					 vp.clearOnPageChangeListeners();
					 vp.addOnPageChangeListener
					   (new ViewPager.OnPageChangeListener(){
								 @Override
								 public void onPageScrolled(int position, float positionOffset,
										int positionOffsetPixels) {}

								@Override
								public void onPageSelected(int position) {
									JSONObject jo = new JSONObject();
									try {
										jo.put("id", vpId);
										jo.put("position", position);
									} catch(JSONException e) {}
									WebViewHelper.fireEventNow
										("ViewPager.OnPageSelected", jo.toString(), webView);
								}

								@Override
								public void onPageScrollStateChanged(int state) {}				   
					         });
					 if(vp.getChildCount()!=0)
					 {
						 View child = vp.getChildAt(0);
						 // Linking with autoRefresh set to true makes the tabs rebuild from
						 // getPageTitle whenever the adapter data changes.
						 if(child instanceof TabLayout)
							 ((TabLayout)child).setupWithViewPager(vp, true);
					 }
				 }
			}
		});
	}
	
	@JavascriptInterface
	public void setPageTitle(final String vpId, final int position, 
			                 final String title)
	{
		webView.post(new Runnable() {
			public void run()
			{
				 final ViewPager vp = findViewPager(vpId);	
				 if(vp!=null)
				 {				 
					 Adapter adapter = (Adapter)vp.getAdapter();
					 // Positions out of range and pagers without data are ignored; the tab text
					 // changes only when that tab exists.
					 if(adapter!=null 
					    && position>=0 && position<adapter.items.size())
					 {
						adapter.items.get(position).title=title;
						if(vp.getChildCount()!=0)
						{
							View child = vp.getChildAt(0);
							if(child instanceof TabLayout)
							{
								TabLayout tl = (TabLayout)child;
								if(position<tl.getTabCount())
								{
									tl.getTabAt(position).setText(title);
								}
							}
						}
					 }
				 }
			}
		});		
	}
	
	@JavascriptInterface
	public void setPageIcon(final String vpId, final int position, 
			                final String icon)
	{
		webView.post(new Runnable() {
			public void run()
			{
				final ViewPager vp = findViewPager(vpId);	
				if(vp!=null 
				   && vp.getChildCount()!=0)
				{							 
					 View child = vp.getChildAt(0);
					 if(child instanceof TabLayout)
					 {
					   TabLayout tl = (TabLayout)child;
					   if(position<tl.getTabCount())
					   {
						   String pack = vp.getContext().getPackageName();
						   // The icon is a drawable resource name resolved in this app's package.
						   int iconid = vp.getContext().getResources().
					           getIdentifier(icon, "drawable", pack);		
						   tl.getTabAt(position).setIcon(iconid);
					   }
					}
				}
			}
		});
	
	}
	
	@JavascriptInterface
	public void setOffscreenPageLimit(final String vpId, final int num)
	{
		webView.post(new Runnable() {
			public void run()
			{
				 final ViewPager vp = findViewPager(vpId);	
				 if(vp!=null)
					 vp.setOffscreenPageLimit(num);
			}
		});				
	}

	/**
	 * Each page is an AdvancedWebView whose view id, 1000 plus its position, serves as the page's
	 * key object. instantiateItem, isViewFromObject and destroyItem all match pages by that id.
	 */
	private class Adapter extends PagerAdapter 
	{
		private final ArrayList<Info> items = new ArrayList<Info>();
		
		private class Info
		{
			String url;
			String args;
			String title;
		};
		
		void setData(String json)
		{
			try {
			JSONArray ja = new JSONArray(json);
			// The list is cleared only after the array parses. If an object entry lacks "url", the
			// entries before it stay and the error goes to errmsg.
			items.clear();
			for(int i=0, len=ja.length(); i<len; i++)
			{
				Object obj = ja.get(i);
				// A plain string entry is just a URL, with an empty argument and title.
				if(obj instanceof String)
				{
					Info info = new Info();
					info.url = obj.toString();
					info.args = "";
					info.title = "";
					items.add(info);
				}
				else if(obj instanceof JSONObject)
				{
					JSONObject jo = (JSONObject)obj;
					Info info = new Info();
					info.url = jo.getString("url");
					info.args = jo.optString("arg", "");
					info.title = jo.optString("title", "");
					items.add(info);
				}
			}
			} catch(JSONException e) {errmsg=e.toString();}
			notifyDataSetChanged();
			Log.i("JSViewPager", "setData, size=" + items.size());
		}
		
		@Override
		public int getCount() { return items.size(); }
		
		/**
		 * Reporting every page as gone makes the pager destroy and recreate all pages after
		 * notifyDataSetChanged, so changed URLs take effect.
		 */
		@Override
		public int getItemPosition(Object object) { return POSITION_NONE; }
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view instanceof AdvancedWebView 
				   && object instanceof Integer
				   && ((Integer)object)==view.getId();
		}		
	
		@Override public CharSequence getPageTitle(int position)
		{
			return items.get(position).title;
		}
		
		@Override public Object instantiateItem(ViewGroup container, int position)
		{
			Info info = items.get(position);
			AdvancedWebView webView = new AdvancedWebView(container.getContext());
			// Position 2 gets view id 1002 and console id "Page2".
			int id = 1000+position; 
			webView.setId(id);
			webView.setArgument(info.args);
			webView.setConsoleId("Page" + position);
			webView.setStartURL(info.url);
			container.addView(webView);
			Log.i("JSViewPager", "instantiate, pos=" + position);
			return id;
		}
		
		@Override public void destroyItem(ViewGroup container, int position, Object object)
		{
			int id = 1000+position;
			int n = container.getChildCount();
			// Scans the children for the web view with the id built in instantiateItem, for
			// example 1003 for position 3, and removes the first match.
			for(int i=0; i<n; i++)
			{
				View child = container.getChildAt(i);
				if(child instanceof AdvancedWebView
				   && child.getId()==id)
				{
					 container.removeViewAt(i);
					 break;
				}				
			}			
		}
	}
}
