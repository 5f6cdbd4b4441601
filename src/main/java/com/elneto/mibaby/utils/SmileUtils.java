/*
 * Turns emoji codes in text into images, and into share text. containsKey and inRange check a code
 * against CODE and the count for its kind. smile and span attach an ImageSpan whose drawable
 * drawable() finds by the code's resource name. addShareSmiles swaps each valid code for share
 * text. initPostSmile builds the input panel from pages of small codes and inserts them through
 * getSpannable, so the EditText always holds the raw code with an image span on top.
 */
package com.elneto.mibaby.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter;
import com.elneto.mibaby.chat.adapter.ExpressionPagerAdapter;
import com.elneto.mibaby.views.ExpandGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字里的表情代码是 [图片名]，小表情 [ee_1]…[ee_35]，大表情 [a_1]…[a_21]。
 * 显示时代码换成同名图片的 ImageSpan；分享到外部时小表情换成 Unicode 表情，大表情换成 [名字]。
 */
public class SmileUtils {
    /**
     * SMALL_EMOJI and BIG_NAMES are indexed by code number minus one, so they hold exactly
     * SMALL_COUNT and BIG_COUNT entries.
     */
    public static final int SMALL_COUNT = 35;
    public static final int BIG_COUNT = 21;
    /** 每页小表情数，加一个删除键正好 4 行 7 列。 */
    public static final int PAGE_SIZE = 27;
    /**
     * Item name appended as the last cell of every panel page; a click on it deletes instead of
     * inserting.
     */
    public static final String DELETE = "delete_expression";
    public static final String[] BIG_NAMES = {"你好", "坏笑", "害羞", "哦耶", "好开心", "好喜欢", "哇哦", "亲亲",
            "没看到", "哼", "尴尬", "抠鼻", "酱紫", "酷", "伤心", "咆哮", "好棒", "吓", "生气", "悲哀", "该吃药了"};
    public static final int[] SMALL_EMOJI = {0x1F60A, 0x1F603, 0x1F609, 0x1F62E, 0x1F60B, 0x1F60E, 0x1F621,
            0x1F616, 0x1F633, 0x1F61E, 0x1F62D, 0x1F610, 0x1F607, 0x1F62C, 0x1F606, 0x1F631, 0x1F385, 0x1F634,
            0x1F615, 0x1F637, 0x1F62F, 0x1F60F, 0x1F611, 0x1F496, 0x1F494, 0x1F319, 0x1F31F, 0x1F31E, 0x1F308,
            0x1F61A, 0x1F60D, 0x1F48B, 0x1F339, 0x1F340, 0x1F44D};
    /**
     * Group 1 is the kind and group 2 the digits; the digits have no bound here, so "[ee_99]"
     * matches and only inRange rejects it.
     */
    public static final Pattern CODE = Pattern.compile("\\[(ee|a)_(\\d+)\\]");

    /** key 是不是一个表情代码，如 "[ee_3]"。 */
    public static boolean containsKey(String key) {
        // matches() needs the whole key to be one code, so "x[ee_3]" or "[ee_3] " give false.
        Matcher m = CODE.matcher(key);
        return m.matches() && inRange(m);
    }

    private static boolean inRange(Matcher m) {
        int n;
        try {
            // A digit run too long for an int throws here, so a code like that counts as out of
            // range instead of failing.
            n = Integer.parseInt(m.group(2));
        } catch (NumberFormatException e) {
            return false;
        }
        // For example ee_35 and a_21 pass, while ee_36, a_22 and a_0 fail.
        return n >= 1 && n <= ("ee".equals(m.group(1)) ? SMALL_COUNT : BIG_COUNT);
    }

    /** 小表情 filename（ee_3）的代码，带图片，用于插进输入框。 */
    public static Spannable getSpannable(Context context, String filename) {
        return span(context, "[" + filename + "]", false);
    }

    /** 大表情 filename（a_3）的代码，带大图。 */
    public static Spannable getSpannable2(Context context, String filename) {
        return span(context, "[" + filename + "]", true);
    }

    /** 把文字里的表情代码都显示成一行高的图片，原有的样式保留。 */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return smile(context, text, false);
    }

    /** 同 getSmiledText，但大表情显示成大图。 */
    public static Spannable getSmiledText2(Context context, CharSequence text) {
        return smile(context, text, true);
    }

    private static Spannable smile(Context context, CharSequence text, boolean bigAsBig) {
        // A null text gives an empty result; a Spanned text keeps its own spans in the copy.
        Spannable spannable = new SpannableString(text == null ? "" : text);
        Matcher m = CODE.matcher(spannable);
        while (m.find()) {
            // Codes out of range stay as plain text with no image.
            if (inRange(m)) {
                // Small codes always get the line-sized image; big codes get the large image only
                // in getSmiledText2.
                boolean big = bigAsBig && "a".equals(m.group(1));
                spannable.setSpan(new ImageSpan(drawable(context, m.group(1) + "_" + m.group(2), big)),
                        m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    private static Spannable span(Context context, String code, boolean big) {
        Spannable spannable = new SpannableString(code);
        // The brackets are cut off so that "[ee_3]" looks up the drawable named ee_3.
        spannable.setSpan(new ImageSpan(drawable(context, code.substring(1, code.length() - 1), big)), 0,
                code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private static Drawable drawable(Context context, String name, boolean big) {
        // The drawable is found by its name in the app's own package, so the resource names must
        // equal the code bodies.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        Drawable d = context.getResources().getDrawable(id);
        // Sizes are in dp: 20 for small and 64 for large, so at density 2.0 that is 40 or 128
        // pixels square.
        int size = (int) ((big ? 64 : 20) * context.getResources().getDisplayMetrics().density);
        d.setBounds(0, 0, size, size);
        return d;
    }

    /** 分享用的文字：小表情换成 Unicode 表情，大表情换成 [名字]。 */
    public static String addShareSmiles(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = CODE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // The default keeps the code text, so out-of-range codes pass through unchanged.
            String replacement = m.group();
            if (inRange(m)) {
                int n = Integer.parseInt(m.group(2));
                // For example "[ee_1]" becomes the first code point, which Character.toChars turns
                // into a surrogate pair; "[a_3]" becomes "[害羞]".
                replacement = "ee".equals(m.group(1)) ? new String(Character.toChars(SMALL_EMOJI[n - 1]))
                        : "[" + BIG_NAMES[n - 1] + "]";
            }
            // quoteReplacement stops a '$' or '\' in the replacement from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 发布页的表情面板：pager 里放小表情，点一个插到 editText 光标处，总长不超过 maxLength；
     * 删除键删掉光标前的一个表情或一个字。
     */
    public static void initPostSmile(final Activity activity, ViewPager pager, final EditText editText,
                                     final int maxLength) {
        List<View> pages = new ArrayList<View>();
        // With 35 codes and 27 per page, pages start at 1 and 28, so the second page holds ee_28
        // to ee_35 plus the delete key.
        for (int start = 1; start <= SMALL_COUNT; start += PAGE_SIZE) {
            List<String> names = new ArrayList<String>();
            for (int i = start; i < start + PAGE_SIZE && i <= SMALL_COUNT; i++) {
                names.add("ee_" + i);
            }
            // The delete key is always the last cell, after however many codes the page holds.
            names.add(DELETE);
            View page = View.inflate(activity, R.layout.expression_gridview, null);
            ExpandGridView grid = (ExpandGridView) page.findViewById(R.id.gridview);
            final ExpressionAdapter adapter = new ExpressionAdapter(activity, 1, names);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String name = adapter.getItem(position);
                    if (!DELETE.equals(name)) {
                        Spannable face = getSpannable(activity, name);
                        // The length counts the code's characters, so "[ee_3]" uses 6 of
                        // maxLength, not one.
                        if (editText.getText().length() + face.length() > maxLength) {
                            Toast.makeText(activity, R.string.smile_too_long, Toast.LENGTH_SHORT).show();
                        } else {
                            // getSelectionStart is -1 when there is no cursor, so the code then
                            // goes to the front; a selected range is not replaced.
                            editText.getText().insert(Math.max(editText.getSelectionStart(), 0), face);
                        }
                    } else {
                        deleteBeforeCursor(editText);
                    }
                }
            });
            pages.add(page);
        }
        pager.setAdapter(new ExpressionPagerAdapter(pages));
    }

    /** 光标前是一个完整的表情代码就整个删掉，否则删一个字。 */
    private static void deleteBeforeCursor(EditText editText) {
        int end = editText.getSelectionStart();
        if (TextUtils.isEmpty(editText.getText()) || end <= 0) {
            return;
        }
        String before = editText.getText().toString().substring(0, end);
        // The last '[' before the cursor marks a possible code; for "hi[ee_3]" with the cursor at
        // 8, the substring "[ee_3]" is valid and indexes 2 to 8 are removed.
        int start = before.lastIndexOf('[');
        if (start < 0 || !containsKey(before.substring(start))) {
            // With no '[' or no whole valid code after it, only the single character before the
            // cursor goes.
            start = end - 1;
        }
        editText.getText().delete(start, end);
    }
}
