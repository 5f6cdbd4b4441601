/*
 * Opens ParentMadeActivity for one class and album as a teacher. The screen loads the class
 * statistics in the background and fills its header and a list with one row per child. The header
 * text is derived from class_name, child_number, finish, all_num and the cover sizes. The remind
 * button then sends the album id and shows the server's message as a toast.
 */
package com.elneto.mibaby.albumproduct;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.ParentMadeActivity;
import com.elneto.mibaby.api.URLs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;

/** A teacher follows the parents' making of a recommended album and reminds them. */
public class ParentMadeTest extends AppTestCase {

    @Test
    public void showsEachChildsProgressAndReminds() throws Exception {
        loginAs(TEACHER);
        answer(URLs.GET_STATISTICS_DETAIL, "{\"code\":\"40710\",\"message\":\"\",\"entity\":{\"title\":\"毕业纪念册\","
                + "\"class_name\":\"大一班\",\"child_number\":3,\"finish\":1,\"no_finish\":2,\"all_num\":3,"
                + "\"edtion_name\":\"精装\",\"cover_real_width\":\"210\",\"cover_real_height\":\"285\",\"childs\":["
                + "{\"name\":\"小明\",\"status\":4},{\"name\":\"小红\",\"status\":2},{\"name\":\"小刚\",\"status\":3}]}}");
        answer(URLs.REMIND_PATRIARCH, "{\"code\":\"40800\",\"message\":\"已提醒\",\"entity\":{}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentMadeActivity.class)
                .putExtra("classId", "c1").putExtra("albumId", "a1");
        final ParentMadeActivity screen = Robolectric.buildActivity(ParentMadeActivity.class, intent).setup().get();
        // Loading runs off the main thread, so the test waits until all three children are in
        // parentUsers.
        waitFor(() -> screen.parentUsers.size() == 3);
        Map<String, String> fields = ApiStandIn.fieldsOf("ChildAlbum/statisticsDesc");
        assertEquals("c1", fields.get("class_id"));
        assertEquals("a1", fields.get("album_id"));
        // The head count in brackets is child_number.
        assertEquals("大一班（3人）", screen.tvClassName.getText().toString());
        // Progress is finish over all_num: 1/3.
        assertEquals("进度统计：1/3", screen.tvProgress.getText().toString());
        // Width and height come from cover_real_width and cover_real_height, with mm appended.
        assertEquals("尺寸：210*285mm", screen.templateSize.getText().toString());

        ListView list = (ListView) screen.findViewById(R.id.listView);
        // A ListView creates no rows until it is measured and laid out. The 2000-pixel height
        // leaves room for the header and all three children.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // row 0 is the album header
        assertEquals("已制作", ((TextView) list.getChildAt(1).findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("未制作", ((TextView) list.getChildAt(2).findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("小刚", ((TextView) list.getChildAt(3).findViewById(R.id.tvName)).getText().toString());

        // The remind request goes off the main thread, and its answer's message becomes the toast
        // text.
        screen.tvSendRemind.performClick();
        waitFor(() -> "已提醒".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("a1", ApiStandIn.fieldsOf("ChildAlbum/remind").get("album_id"));
    }
}
