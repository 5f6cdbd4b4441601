/*
 * Overrides the underline span's drawing so the text it covers is drawn without an underline.
 */
package com.elneto.mibaby.utils;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Laid over a text's links so that they show without an underline.
 */
public class NoUnderLineSpan extends UnderlineSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		// super isn't called, so the span only switches the underline off and changes nothing else
		// on the paint.
		ds.setUnderlineText(false);
	}
}
