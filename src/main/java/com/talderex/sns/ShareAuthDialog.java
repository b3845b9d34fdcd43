/*
 * Hosts the sign-in page in a WebView and checks each navigation for the network's redirect
 * address.
 */
package com.talderex.sns;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talderex.sns.lib.SnsListener;
import com.talderex.sns.lib.SnsShare;

/**
 * Shows a network's sign-in page and reports, once, the URL it redirects to; implicit grants
 * carry their fields after '#', which becomes '?' so that Uri.getQueryParameter reads them.
 */
public class ShareAuthDialog extends Dialog {
	private final WebView webView;
	private boolean done;

	public ShareAuthDialog(final SnsShare share, Context ctx, String url, final SnsListener l) {
		super(ctx);
		webView = new WebView(ctx);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				// Other pages load normally; the redirect itself is never loaded, because
				// returning true keeps the WebView from following it.
				if (!u.startsWith(share.getRedirect())) return false;
				if (!done) {
					done = true;
					// Every '#' is replaced, e.g. redirect#access_token=x&expires_in=3600 becomes
					// redirect?access_token=x&expires_in=3600.
					l.onComplete(u.replace('#', '?'));
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int code, String desc, String u) {
				l.onError(code);
			}
		});
		webView.loadUrl(url);
		setContentView(webView);
	}

	/**
	 * Stops the page and closes without telling the listener.
	 */
	public void onBack() {
		webView.stopLoading();
		dismiss();
	}
}
