package com.elneto.mibaby.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * 汉字转拼音（用系统 ICU 的 Han-Latin 转写）：把文字切成记号，每个汉字一个 PINYIN 记号（target 是大写无声调拼音，
 * 如 "张" 得 "ZHANG"），连续的字母数字一个 LATIN 记号，其余字符各一个 UNKNOWN 记号。
 */
public class HanziToPinyin {
    private static HanziToPinyin sInstance;
    private final Transliterator transliterator;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            if (Character.isWhitespace(c)) {
                continue;
            }
            String source = String.valueOf(c);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                tokens.add(new Token(Token.PINYIN, source, transliterator.transliterate(source).trim()));
            } else {
                tokens.add(new Token(Token.UNKNOWN, source, source));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }
}
