/*
 * Exercises the consensus list a teacher opens for the school, and the dynamic detail it leads to.
 * The list answer holds five records of different types, one of them deleted. The test checks the
 * row labels, that keywords carry the censor colour, and which detail activity and extras each
 * record's click starts. One helper builds record JSON, one pulls the coloured keyword out of a
 * text view, and one clicks a record and returns the started intent.
 */
package com.elneto.mibaby.consensus;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.utils.WordCensorUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A school head's consensus (watch-dog) list and the records it opens. */
public class WatchDogTest extends AppTestCase {

    static String record(String id, String type, int status, String content) {
        // Every record carries the same sender, the same time and the keyword 打人, so only id,
        // type, status and content vary between rows.
        return "{\"consensus_id\":\"" + id + "\",\"type\":\"" + type + "\",\"status\":" + status + ",\"sender_name\":\"小明妈妈\","
                + "\"time\":\"09-13 12:26\",\"content\":\"" + content + "\",\"keyword\":[\"打人\"]}";
    }

    /** The text of the keyword in the text view, where it is coloured as censored. */
    static String censored(TextView view) {
        // The cast requires the view to hold styled text. The first span in CENSOR_COLOR decides
        // the result, and null means no text was coloured.
        Spanned text = (Spanned) view.getText();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == WordCensorUtil.CENSOR_COLOR) {
                return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            }
        }
        return null;
    }

    Intent open(WatchDogActivity list, int index) {
        ListView view = list.plWatchDogList.getRefreshableView();
        // List positions are one past the record index, so record 0 is clicked at position 1.
        // getNextStartedActivity gives null when the click started nothing.
        view.performItemClick(null, index + 1, 0);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void listMarksKeywordsAndOpensEachKindOfRecord() throws Exception {
        loginAs(TEACHER);
        // Types map to screens as checked below: 1 to the dynamic detail, 3 to the school notice,
        // 4 to the album and 7 to the policy notice. The type 2 record has status 0.
        answer("http://api.kidsapp.example/school/getConsensusList", "{\"code\":\"20004\",\"entity\":{\"consensus\":["
                + record("d1", "1", 1, "有人打人了") + "," + record("n1", "3", 1, "公告评论") + ","
                + record("a1", "4", 1, "相册评论") + "," + record("p1", "7", 1, "政策评论") + ","
                + record("x1", "2", 0, "已删除") + "]}}");
        WatchDogActivity list = Robolectric.buildActivity(WatchDogActivity.class).setup().get();
        // watchDogBeans reaching five shows that the whole answer was parsed.
        waitFor(() -> list.watchDogBeans.size() == 5);
        // The school id is not in the list answer; it comes with the teacher login.
        assertEquals("s1", ApiStandIn.fieldsOf("getConsensusList").get("school_id"));
        View row = list.adapter.getView(0, null, null);
        assertEquals("班级动态", ((TextView) row.findViewById(R.id.tvType)).getText().toString());
        // Only the keyword inside 有人打人了 is coloured, so the span covers 打人 alone.
        assertEquals("打人", censored(row.findViewById(R.id.tvContent)));

        Intent dynamic = open(list, 0);
        assertEquals(ConsensusDynamicDetailActivity.class.getName(), dynamic.getComponent().getClassName());
        assertEquals("d1", dynamic.getStringExtra("consensus_id"));
        // Each open consumes one intent, so the records are opened in order and each intent is
        // read exactly once.
        Intent notice = open(list, 1);
        assertEquals(SchoolNoticeDetail.class.getName(), notice.getComponent().getClassName());
        assertEquals("n1", notice.getStringExtra("noticeId"));
        // The notice record also passes from as 1 to SchoolNoticeDetail.
        assertEquals(1, notice.getIntExtra("from", 0));
        Intent album = open(list, 2);
        assertEquals(WatchDogAlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("a1", album.getStringExtra("consensus_id"));
        Intent policy = open(list, 3);
        assertEquals(WatchDogPolicyNoticeDetailActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("p1", policy.getStringExtra("noticeId"));

        // A deleted record starts nothing and shows a toast instead.
        assertEquals(null, open(list, 4));
        assertEquals("此记录已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownAnswerStillEndsTheLoading() throws Exception {
        loginAs(TEACHER);
        // An unrecognised code with a message still ends the load: the message is toasted, the
        // loading indicator hidden and the list shown.
        answer("http://api.kidsapp.example/school/getConsensusList", "{\"code\":\"30000\",\"message\":\"稍后再试\",\"entity\":{}}");
        WatchDogActivity list = Robolectric.buildActivity(WatchDogActivity.class).setup().get();
        waitFor(() -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, list.findViewById(R.id.is_getting).getVisibility());
        assertEquals(View.VISIBLE, list.plWatchDogList.getVisibility());
    }

    @Test
    public void dynamicDetailCensorsTheKeywordsOfItsComments() throws Exception {
        loginAs(TEACHER);
        answer("http://api.example/school/getDynamicInfo", "{\"code\":\"39050\",\"entity\":{\"dynamic_id\":\"d1\","
                + "\"title\":\"春游\",\"media_type\":\"words\",\"user_type\":\"relative\",\"name\":\"小明妈妈\",\"gender\":\"female\","
                + "\"update_time\":\"2020-09-13 12:26:40\",\"keyword\":[\"打人\"],\"liker\":[],\"reply\":["
                + "{\"action_id\":\"c1\",\"reply_type\":\"reply_dynamic\",\"publisher\":\"王老师\",\"content\":\"不要打人\"}]}}");
        Intent intent = new Intent().putExtra("consensus_id", "d1");
        ConsensusDynamicDetailActivity detail = Robolectric.buildActivity(ConsensusDynamicDetailActivity.class, intent).setup().get();
        // Both the dynamic and its one comment must be loaded before the comment row is drawn.
        waitFor(() -> detail.dynamic != null && detail.comments.size() == 1);

        assertEquals("d1", ApiStandIn.fieldsOf("getDynamicInfo").get("dynamic_id"));
        TextView comment = detail.adapter.getView(0, null, null).findViewById(R.id.tvComment);
        // A comment row reads the publisher, a full-width colon, then the content. The keyword
        // inside the content is coloured, so censored returns 打人.
        assertEquals("王老师：不要打人", comment.getText().toString());
        assertEquals("打人", censored(comment));
    }
}
