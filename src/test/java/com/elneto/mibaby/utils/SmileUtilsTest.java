/*
 * Tests face codes from text to editor. SmileUtils draws image spans over the bracketed codes it
 * knows without changing the text, checks whether a string is a code, and rewrites codes for
 * sharing. The post screen's face panel inserts codes into the editor, deletes a code whole, and
 * refuses a face that would pass the length limit.
 */
package com.elneto.mibaby.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import android.widget.GridView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.chat.adapter.ExpressionPagerAdapter;
import com.elneto.mibaby.classcircle.album.activity.PostAlbum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SmileUtilsTest extends AppTestCase {

    @Test
    public void faceCodesBecomeImageSpansAndOtherSpansStay() {
        // [ee_36] and [x] get no image, so only two image spans are expected.
        Spannable colored = new SpannableString("你好[ee_2]吗[a_21][ee_36][x]");
        colored.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable s = SmileUtils.getSmiledText(RuntimeEnvironment.getApplication(), colored);
        assertEquals(colored.toString(), s.toString());
        ImageSpan[] faces = s.getSpans(0, s.length(), ImageSpan.class);
        assertEquals(2, faces.length);
        assertEquals("[ee_2]", s.subSequence(s.getSpanStart(faces[0]), s.getSpanEnd(faces[0])).toString());
        assertEquals("[a_21]", s.subSequence(s.getSpanStart(faces[1]), s.getSpanEnd(faces[1])).toString());
        // The red span on the first two characters survives, so conversion keeps spans already
        // there.
        assertEquals(1, s.getSpans(0, 2, ForegroundColorSpan.class).length);
        // 大表情在 getSmiledText2 里比一行字的表情大
        Spannable big = SmileUtils.getSmiledText2(RuntimeEnvironment.getApplication(), "[a_1]");
        int bigWidth = big.getSpans(0, big.length(), ImageSpan.class)[0].getDrawable().getBounds().width();
        assertTrue(bigWidth > faces[1].getDrawable().getBounds().width());
    }

    @Test
    public void keysAndShareText() {
        // Keys must match exactly: ee_0 and a_22 are rejected, and so is a known code followed by
        // another character.
        assertTrue(SmileUtils.containsKey("[ee_35]"));
        assertFalse(SmileUtils.containsKey("[ee_0]"));
        assertFalse(SmileUtils.containsKey("[a_22]"));
        assertFalse(SmileUtils.containsKey("[ee_1]x"));
        // Share text swaps [ee_1] for the expected emoji and [a_1] for [你好], and leaves the
        // unknown [ee_99] unchanged.
        assertEquals("好\uD83D\uDE0A[你好][ee_99]", SmileUtils.addShareSmiles("好[ee_1][a_1][ee_99]"));
    }

    @Test
    public void postScreensFacePanelInsertsFacesAndDeletesThemWhole() throws Exception {
        loginAs(TEACHER);
        PostAlbum post = Robolectric.buildActivity(PostAlbum.class).setup().get();
        ExpressionPagerAdapter pages = (ExpressionPagerAdapter) post.expressionViewpager.getAdapter();
        assertEquals(2, pages.getCount());
        GridView faces = (GridView) pages.views.get(0).findViewById(R.id.gridview);
        // The last grid cell is the delete key.
        int delete = faces.getAdapter().getCount() - 1;
        // Position 1 inserts [ee_2]; the cursor then moves to the end, so the delete key acts
        // after 好.
        faces.performItemClick(null, 1, 1);
        post.mEditTextContent.getText().append("好");
        post.mEditTextContent.setSelection(post.mEditTextContent.length());
        assertEquals("[ee_2]好", post.mEditTextContent.getText().toString());
        assertEquals(1, post.mEditTextContent.getText().getSpans(0, 6, ImageSpan.class).length);
        // The first delete removes the single character 好; the second removes the whole
        // six-character code, not just its last bracket.
        faces.performItemClick(null, delete, delete);
        assertEquals("[ee_2]", post.mEditTextContent.getText().toString());
        faces.performItemClick(null, delete, delete);
        assertEquals("", post.mEditTextContent.getText().toString());
        // 120 字的上限（PostAlbum 给的）放不下再一个表情
        post.mEditTextContent.setText(new String(new char[115]).replace('\0', '字'));
        // 115 characters plus a six-character code make 121, so the face at position 0 is refused
        // with a toast and the length stays 115.
        faces.performItemClick(null, 0, 0);
        assertEquals(115, post.mEditTextContent.length());
        assertEquals("超过最大字数", ShadowToast.getTextOfLatestToast());
    }
}
