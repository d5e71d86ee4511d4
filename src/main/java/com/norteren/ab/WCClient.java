/*
 * Adapts WebView browser events for an AdvancedWebView. JavaScript alert, confirm and prompt, and
 * site permission and location requests, become AlertDialogs in the view's theme, and each
 * JsResult or permission callback is answered from a button or from the dialog's dismissal.
 * Console messages and title changes go to the view, and load progress drives a ProgressBar that
 * is found by its resource id name. File choosing starts a chooser Activity and listens for its
 * result through the hosting Activity, which must implement ActivityEventProvider. Full-screen
 * video swaps the Activity's content view and saves the orientation, system UI flags and
 * visibility in fields that onHideCustomView restores, so the two calls must come in pairs.
 */
package com.norteren.ab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WCClient extends WebChromeClient {
	
	/**
	 * Shared by the three JavaScript dialogs: reset to false when one opens and set true by its
	 * positive button, so the dismiss listener cancels the result only when no positive answer was
	 * given.
	 */
	private boolean resultOk = false;
	/**
	 * A resource id name, not a numeric id; it is looked up again on every progress change.
	 */
	private String loadProgressBar;
	
	private WebChromeClient.CustomViewCallback fullScreenCallback;
	private View fullScreenView; // saved full screen view
	private int fullScreenSaveVisibility;
	private int fullScreenSaveSystemVisibility;
	private int fullScreenSaveOrientation;
	
	/**
	 * Applies to alert dialogs only, and null shows no title; confirm and prompt dialogs never
	 * show one.
	 */
	public String alertTitle = "Alert";
	
	private final AdvancedWebView webView;
	
	public WCClient(AdvancedWebView webView) {
		this.webView = webView;
	}
	
	/**
	 * Uses webView.alertThemeId when it is nonzero, otherwise the context's default dialog theme.
	 */
	private AlertDialog.Builder createDialogBuilder() {
		AlertDialog.Builder builder;
		if (webView.alertThemeId != 0) {
			builder = new AlertDialog.Builder(webView.getContext(), webView.alertThemeId);
		} else {
			builder = new AlertDialog.Builder(webView.getContext());
		}
		return builder;
	}
	
	/**
	 * For example, "progress" resolves to the id named progress in the Activity's package; null
	 * turns progress display off.
	 */
	public void setLoadProgressBar(String id) {
		this.loadProgressBar = id; 
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (loadProgressBar != null) {
			Activity activity = Utils.toActivity(view.getContext());
			// getIdentifier returns 0 when no id has that name, which the resId > 0 test filters
			// out.
			int resId = activity.getResources().getIdentifier(loadProgressBar, "id", activity.getPackageName());
			if (resId > 0) {
				View pbv = activity.findViewById(resId);
				if (pbv != null && pbv instanceof ProgressBar) {
					ProgressBar pb = (ProgressBar) pbv;
					pb.setProgress(newProgress);
					// The bar is hidden at 0 and 100 and shown in between, so progress 40 shows
					// the bar at 40.
					if (newProgress == 0 || newProgress == 100) {
						pb.setVisibility(View.INVISIBLE);
					} else {
						pb.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	
	/**
	 * Returning true stops WebView from showing its own dialog, so this dialog must confirm or
	 * cancel the result. Closing it with the back key cancels the result through the dismiss
	 * listener.
	 */
	@Override
	public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
		resultOk = false;
		AlertDialog.Builder builder = createDialogBuilder();
		if (alertTitle != null) {
			builder.setTitle(alertTitle);
		}
		builder.setMessage(message);
		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Set before dismiss(), because dismissing runs the dismiss listener at once, and
				// it must already see a positive answer.
				resultOk = true;
				dialog.dismiss();
				result.confirm();
			}
		});
		AlertDialog d = builder.create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (!resultOk) result.cancel();
			}
		});
		d.show();
		return true;
	}
	
	/**
	 * OK confirms and Cancel cancels. Touching outside the dialog does not close it, but the back
	 * key still can, and that dismissal cancels the result.
	 */
	@Override
	public boolean onJsConfirm(final WebView view, String url, String message, final JsResult result) {
		resultOk = false;
		AlertDialog.Builder builder = createDialogBuilder();
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resultOk = true;
				result.confirm();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		});
		AlertDialog d = builder.create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (!resultOk) result.cancel();
			}
		});
		d.setCanceledOnTouchOutside(false);
		d.show();
		return true;
	}
	
	/**
	 * OK confirms with the field's current text, which is an empty string if the user cleared it.
	 * Every other way of closing the dialog cancels the result.
	 */
	@Override
	public boolean onJsPrompt(final WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
		resultOk = false;
		AlertDialog.Builder builder = createDialogBuilder();
		builder.setMessage(message);
		final EditText ed = new EditText(view.getContext());
		ed.setText(defaultValue);
		builder.setView(ed);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resultOk = true;
				result.confirm(ed.getText().toString());
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		});
		AlertDialog d = builder.create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (!resultOk) result.cancel();
			}
		});
		d.setCanceledOnTouchOutside(false);
		d.show();
		return true;
	}
	
	@Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Returning true marks the message as handled, so WebView does not log it itself.
		webView.onConsoleMessage(consoleMessage);
		return true;
	}

	/**
	 * Callback to handle 'document.title' changed event.
	 */
	@Override
	public void onReceivedTitle(WebView view, String title) {
		// Title changes are forwarded only when the view is an AdvancedWebView.
		if (view instanceof AdvancedWebView) {
			AdvancedWebView av = (AdvancedWebView)view;
			av.onTitleChanged(title);
		}
	}

	private boolean consoleOutputToLog;
	public void setConsoleOutputToLog(boolean consoleOutputToLog) {
		this.consoleOutputToLog = consoleOutputToLog;
	}
	
	/**
	 * Copies the content behind the Uri into a new temporary file with the prefix "ActRes" and
	 * returns a file Uri for it, or null if the copy fails with an IOException.
	 */
	private Uri copyResult(Activity activity, Uri uri) {
		try {
			Log.i("WCClient", "uri=" + uri.toString());
			uri.getScheme();
			File outFile = File.createTempFile("ActRes", null);
			IOUtils.copyStream(activity.getContentResolver().openInputStream(uri), new FileOutputStream(outFile));
			return Uri.fromFile(outFile);
		} catch (IOException e) {
			Log.e("WCClient", "error", e);
			return null;
		}
	}
	
	@Override
	public boolean onShowFileChooser(WebView wview, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
		// The hosting Activity must implement ActivityEventProvider, or this cast throws
		// ClassCastException.
		Activity act = Utils.toActivity(webView.getContext());
		final ActivityEventProvider aep = (ActivityEventProvider) act;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		String[] types = fileChooserParams.getAcceptTypes();
		if (types == null || types.length == 0 || types[0] == null || types[0].length() == 0) {
			i.setType("*/*");
		} else {
			i.setType(types[0]);
		}
		
		final boolean allowMultiple = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
		if (allowMultiple) {
			i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		
		// The listener is registered before the chooser starts so that the result cannot arrive
		// without it. Request code 3453 links this listener to the startActivityForResult call
		// below.
		aep.addActivityEventListener(new ActivityEventListener() {
			
			boolean done = false;
			
			@Override
			public void onActivityPause(Activity activity) {
			}

			@Override
			public void onActivityResume(Activity activity) {
			}

			@Override
			public void onActivityDestroy(Activity act) {
			}

			@Override
			public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
				// Results for other request codes are ignored, and the listener stays registered.
				if (requestCode == 3453) {
					// When several files are picked, they arrive in ClipData. With no ClipData,
					// the code falls through and takes the single Uri from getData.
					if (allowMultiple && data != null) {
						ClipData clip = data.getClipData();
						if (clip != null) {
							int n = clip.getItemCount();
							Uri[] uris = new Uri[n];
							for (int i=0; i<n; i++) {
								ClipData.Item item = clip.getItemAt(i);
								uris[i] = item.getUri();
							}
							filePathCallback.onReceiveValue(uris);
							done = true;
						}
					}
					
					if (done) {
						// the selection is answered; the listener is still removed below
					} else if (data != null && data.getData() != null) { // take only first selected file
						Uri[] uris = {data.getData()};
						filePathCallback.onReceiveValue(uris);
					} else {
						// Reports a cancelled choice with null, so the page's file input is not
						// left waiting for an answer.
						filePathCallback.onReceiveValue(null);
					}
					done = true;
					
					// remove this listener
					final ActivityEventListener listener = this;
					// Removal is posted to the view's queue, so it runs after this callback
					// returns rather than while the provider is dispatching it.
					webView.post(new Runnable() {
						@Override
						public void run() {
							aep.removeActivityEventListener(listener);
						}
					});
				}
			}
			
			@Override
			public void onConfigurationChanged(Activity activity, Configuration newConfig) { 
			}
			
			@Override
			public void onNewIntent(Activity activity, Intent intent) {
			}
			
		});
			
		act.startActivityForResult(Intent.createChooser(i, "Choose File"), 3453);
		return true;
	}
	
	
	@Override
	public void onPermissionRequest(final PermissionRequest request) {
		// s builds the log line as "; a; b", and list builds the newline-separated list shown in
		// the dialog.
		String s = "";
		StringBuilder list = new StringBuilder();
		final String[] resources = request.getResources();
		if (resources != null) {
			for (int i=0; i<resources.length; i++) {
				s = s + "; " + resources[i];
				list.append("\n").append(resources[i]);
			}
		}
		Log.i("WCClient", "onPermissionRequest: "+s);
		// A one-element array lets the anonymous listeners change the flag. Because a button click
		// is followed by dismissal, the flag ensures that grant or deny runs only once.
		final boolean[] answered = {false};
		AlertDialog.Builder builder = createDialogBuilder();
		builder.setMessage(String.valueOf(request.getOrigin()) + " requests access to:" + list);
		builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (answered[0]) return;
				answered[0] = true;
				// Grants all the requested resources together; partial grants are never made.
				request.grant(resources);
			}
		});
		builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (answered[0]) return;
				answered[0] = true;
				request.deny();
			}
		});
		AlertDialog d = builder.create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Closing the dialog without a button, for example with the back key, counts as a
				// denial.
				if (!answered[0]) {
					answered[0] = true;
					request.deny();
				}
			}
		});
		d.setCanceledOnTouchOutside(false);
		d.show();
	}
	
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		Log.i("WCClient", "onGeolocationPermissionsShowPrompt origin="+origin);
		final boolean[] answered = {false};
		AlertDialog.Builder builder = createDialogBuilder();
		builder.setMessage(origin + " requests access to your location");
		builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (answered[0]) return;
				answered[0] = true;
				// The third argument asks WebView to retain the decision for this origin, so Allow
				// is remembered and Deny is not.
				callback.invoke(origin, true, true);
			}
		});
		builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (answered[0]) return;
				answered[0] = true;
				callback.invoke(origin, false, false);
			}
		});
		AlertDialog d = builder.create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (!answered[0]) {
					answered[0] = true;
					callback.invoke(origin, false, false);
				}
			}
		});
		d.setCanceledOnTouchOutside(false);
		d.show();
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		fullScreenCallback = callback;
		fullScreenView = view;
		
		Activity activity = Utils.toActivity(webView.getContext());
		
		// The current orientation is saved so onHideCustomView can restore it after landscape is
		// forced.
		fullScreenSaveOrientation = activity.getRequestedOrientation();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		Window window = activity.getWindow();
		View decorView = window.getDecorView();
		
		fullScreenSaveSystemVisibility = decorView.getSystemUiVisibility();
		decorView.setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
			| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
			| View.SYSTEM_UI_FLAG_IMMERSIVE
		);
		
		// hide the regular content and show the custom view in its place
		ViewGroup cont = ((ViewGroup)window.getDecorView().findViewById(android.R.id.content));
		// This assumes child 0 of the content frame is the app's layout. The custom view is
		// inserted at index 0, which moves that layout to index 1, so onHideCustomView removes
		// index 0 and finds the layout at index 0 again.
		fullScreenSaveVisibility = cont.getChildAt(0).getVisibility();
		cont.getChildAt(0).setVisibility(View.GONE);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		cont.addView(view,0);
	}
	
	@Override
	public void onHideCustomView() {
		// fullScreenView is cleared after the restore, so a second call leaves the layout alone.
		if (fullScreenView != null) {
			Activity activity = Utils.toActivity(webView.getContext());
			Window window = activity.getWindow();
			// Restores in reverse order of onShowCustomView: the system UI flags, then the views,
			// then the orientation.
			window.getDecorView().setSystemUiVisibility(fullScreenSaveSystemVisibility);
			ViewGroup cont = ((ViewGroup)window.getDecorView().findViewById(android.R.id.content));
			cont.removeViewAt(0);
			cont.getChildAt(0).setVisibility(fullScreenSaveVisibility);
			activity.setRequestedOrientation(fullScreenSaveOrientation);
			fullScreenView = null;
		}
		if (fullScreenCallback != null) {
			WebChromeClient.CustomViewCallback callback = fullScreenCallback;
			// The field is cleared before the callback runs, so a nested onHideCustomView
			// triggered by the callback does not call it a second time.
			fullScreenCallback = null;
			callback.onCustomViewHidden();
		}
	}
	
}
