package com.norteren.support4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.FileOutputStream;

import org.json.JSONObject;

public class JSBitmaps4 {
	private WebView webView;
	
	public JSBitmaps4(WebView wv)
	{
		webView=wv;
	}
	
	

	@JavascriptInterface
	public String makeRoundedBitmap(String params)
	{
		JSONObject result=new JSONObject();
		try {
			JSONObject jo=new JSONObject(params);
			String src=jo.getString("src");
			String dst=jo.getString("dst");
			Context ctx=webView.getContext();
			RoundedBitmapDrawable d=
				RoundedBitmapDrawableFactory.create
				(ctx.getResources(), src);
			d.setCornerRadius(50);
			d.setAntiAlias(true);
			
			Bitmap b=Bitmap.createBitmap
				(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
				 Bitmap.Config.ARGB_8888);
			Canvas c=new Canvas(b);
			d.setBounds(0, 0, c.getWidth(), c.getHeight());
			d.draw(c);
			
			try(FileOutputStream os=new FileOutputStream(dst)) {
				b.compress(Bitmap.CompressFormat.PNG,  100, os);
			}
			
			result.put("ok", true);			
		} 
		catch(Throwable e) {
			try { result.put("error", e.toString()); } 
			catch(Throwable e2) {}
		}
		return result.toString();
	}
}
