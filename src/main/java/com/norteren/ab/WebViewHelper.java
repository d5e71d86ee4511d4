/*
 * Static helpers that run JavaScript in a WebView, mainly to dispatch a CustomEvent to the page's
 * document.
 */
package com.norteren.ab;

import android.webkit.WebView;

public class WebViewHelper
{
 public static void evaluate(final String code, final WebView webView) {
   // The null callback means any result of the script is discarded.
   webView.evaluateJavascript(code, null);
 }

  public static void fireEventNow(
    final String eventName, final String detail,
    final WebView webView)
  {
    // detail is put into the script as it stands, so it must be a valid JavaScript expression such
    // as {"code":404}, and eventName must not contain a single quote.
    String callParams="new CustomEvent('"+eventName+"', {detail:"+detail+"})";
    String parentFireEvtFunc="if(document.dispatchCustomEvent) document.dispatchCustomEvent("+callParams+");" +
      " else document.dispatchEvent("+callParams+");";
    String fire = "(function(){" + parentFireEvtFunc + "})()";
    evaluate(fire,webView);
  }

  public static void fireEvent(final String eventName, final String detail, final WebView webView){
    // Posting to the view makes the script run on its UI thread, whichever thread calls this.
    webView.post(new Runnable() {
      @Override
      public void run() {
        fireEventNow(eventName,detail,webView);
      }
    });
  }

}
