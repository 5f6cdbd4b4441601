/*
 * Looks up pinyin through pinyin4j with one shared output format, set once in the static block.
 * spell handles a single character, and converterToSpell applies it along a string.
 */
package com.elneto.mibaby.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in pinyin (lower case, no tones).
 */
public class PinYinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 is spelled "lv".
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** The pinyin of one character (its first reading), or null when it is no Chinese character. */
	public static String spell(char c) {
		try {
			// The array holds every reading of a character that has several; null or empty means
			// it is no Chinese character.
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return readings == null || readings.length == 0 ? null : readings[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/** Each Chinese character becomes its pinyin; other characters stay as they are. */
	public static String converterToSpell(String chines) {
		if (chines == null) {
			return "";
		}
		StringBuilder spelled = new StringBuilder();
		for (char c : chines.toCharArray()) {
			String pinyin = spell(c);
			// For "小明A" the result is "xiaomingA": characters with no pinyin, Latin letters
			// included, are copied unchanged.
			spelled.append(pinyin == null ? String.valueOf(c) : pinyin);
		}
		return spelled.toString();
	}
}
