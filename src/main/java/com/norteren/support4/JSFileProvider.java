package com.norteren.support4;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;

public class JSFileProvider {
	private WebView webView;
	
	public JSFileProvider(WebView wv)
	{
		webView=wv;
	}
	
	

	@JavascriptInterface
	public String getContentUri(String path)
	{
		Context ctx=webView.getContext();
		return FileProvider.getUriForFile
			(ctx, ctx.getPackageName(), new File(path)).toString();
	}
	
	@JavascriptInterface
	public String getContentUriFromProvider(String path, String provider)
	{
		Context ctx=webView.getContext();
		// With package "a.b" and provider "files", the authority is "a.b.files".
		return FileProvider.getUriForFile
			(ctx, ctx.getPackageName() + "." + provider
			 , new File(path)).toString();
	}
}
