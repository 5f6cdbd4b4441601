/*
 * Cuts a name into tokens in one pass. ASCII characters gather into a Latin run, which ends at
 * whitespace or at any other character. Each character PinYinUtil can spell becomes its own PINYIN
 * token, and any other character becomes a one-character UNKNOWN token. A single shared instance
 * serves all callers and keeps no state between calls.
 */
package com.elneto.mibaby.utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits a name into tokens: runs of Latin letters, and each Chinese character with its pinyin
 * in upper case.
 */
public class HanziToPinyin {

	private static final HanziToPinyin INSTANCE = new HanziToPinyin();

	public static class Token {
		/**
		 * LATIN marks an ASCII run, PINYIN a spelled character, UNKNOWN a non-ASCII character with
		 * no pinyin.
		 */
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		/** The characters of the name. */
		public String source;
		/** The pinyin of a PINYIN token, else the source. */
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	public static HanziToPinyin getInstance() {
		return INSTANCE;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		// Null gives an empty list, and so does a string of only whitespace, since trim leaves
		// nothing to walk.
		if (input == null) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		// For "Li 小明": "Li" ends at the space as a LATIN token, then 小 gives PINYIN "XIAO" and 明
		// gives PINYIN "MING".
		for (char c : input.trim().toCharArray()) {
			String pinyin = PinYinUtil.spell(c);
			if (Character.isWhitespace(c)) {
				if (latin.length() > 0) {
					tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
					latin.setLength(0);
				}
				continue;
			}
			// ASCII digits and punctuation join the run as well, so "A1" stays one token.
			if (pinyin == null && c < 0x80) {
				latin.append(c);
				continue;
			}
			// Any non-ASCII character ends the current run first, so the tokens keep the input's
			// order.
			if (latin.length() > 0) {
				tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
				latin.setLength(0);
			}
			if (pinyin != null) {
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin.toUpperCase(Locale.ENGLISH)));
			} else {
				tokens.add(new Token(Token.UNKNOWN, String.valueOf(c), String.valueOf(c)));
			}
		}
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
		}
		return tokens;
	}
}
