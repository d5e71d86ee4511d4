/*
 * Reads a JSON request naming a source image path and a destination file, draws the image through
 * a rounded-corner drawable into a new ARGB bitmap of the same intrinsic size, and writes it out
 * as PNG. The outcome goes back to script as a JSON string holding "ok" or "error".
 */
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
			RoundedBitmapDrawable drawable=
				RoundedBitmapDrawableFactory.create
				(ctx.getResources(), src);
			drawable.setCornerRadius(50);
			drawable.setAntiAlias(true);
			
			Bitmap bitmap=Bitmap.createBitmap
				(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				 Bitmap.Config.ARGB_8888);
			Canvas canvas=new Canvas(bitmap);
			// The bounds match the bitmap, so the whole image is drawn with its corners clipped.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			
			try(FileOutputStream os=new FileOutputStream(dst)) {
				bitmap.compress(Bitmap.CompressFormat.PNG,  100, os);
			}
			
			result.put("ok", true);			
		} 
		catch(Throwable e) {
			// Any failure, such as a missing "src" or "dst" key or a failed write, puts the
			// exception text under "error" and leaves out "ok".
			try { result.put("error", e.toString()); } 
			catch(Throwable e2) {}
		}
		return result.toString();
	}
}
