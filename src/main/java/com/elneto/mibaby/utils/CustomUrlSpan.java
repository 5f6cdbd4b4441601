/*
 * Holds a context and an address; tapping the spanned text starts MiWebView with the address as
 * its "url" extra.
 */
package com.elneto.mibaby.utils;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elneto.mibaby.webview.MiWebView;

/**
 * A link in a post's text that opens in the app's own web page screen rather than a browser.
 */
public class CustomUrlSpan extends ClickableSpan {

	/**
	 * Kept for the span's whole life, so the span holds this context as long as the text holds the
	 * span.
	 */
	public Context context;
	public String url;

	public CustomUrlSpan(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(context, MiWebView.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
}
