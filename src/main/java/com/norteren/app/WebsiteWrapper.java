/*
 * Holds the settings for wrapping a website: URL, progress bar, refresh, full screen, zoom and
 * dark mode.
 */
package com.norteren.app;

public class WebsiteWrapper extends AppBase {

	private BooleanValue loadProgressBar;
	private BooleanValue refresh;
	private BooleanValue fullScreen;
	private BooleanValue zoom;
	private BooleanValue forceDarkAllowed;
	private StringValue url;

}
