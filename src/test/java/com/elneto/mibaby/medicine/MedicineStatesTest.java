/*
 * Parses six medicine requests and checks both the long state text MedicineBean gives and the
 * short status a MedicineListAdapter row shows. States 0 to 4 each have a text, status 1 gives an
 * empty string, and status 9 gives null. A teacher name, when present, prefixes the text. The same
 * adapter is then built for a teacher (2) and for a parent (1) to check the child row's visibility
 * and the time labels.
 */
package com.elneto.mibaby.medicine;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.medicine.adapter.MedicineListAdapter;
import com.elneto.mibaby.medicine.bean.MedicineBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A medicine request's five states, as the server sends them and as a list row shows them. */
public class MedicineStatesTest extends AppTestCase {

    /**
     * Holds statuses 0 to 4 and an out-of-range 9 that has only an id and a status. Only row 0's
     * create_time is read, so the others hold "x".
     */
    private static final String LIST = "["
            + "{\"medicine_id\":\"m0\",\"status\":0,\"appoint_time\":\"2024-03-05 09:07:00\",\"create_time\":\"2024-03-04 20:00\",\"child_name\":\"小明\"},"
            + "{\"medicine_id\":\"m1\",\"status\":1,\"appoint_time\":\"2024-03-05 09:07:00\",\"create_time\":\"2024-03-04 20:00\"},"
            + "{\"medicine_id\":\"m2\",\"status\":2,\"teacher_name\":\"李老师\",\"appoint_time\":\"2024-03-05 09:07:00\",\"create_time\":\"x\"},"
            + "{\"medicine_id\":\"m3\",\"status\":3,\"appoint_time\":\"2024-03-05 09:07:00\",\"create_time\":\"x\"},"
            + "{\"medicine_id\":\"m4\",\"status\":4,\"teacher_name\":\"李老师\",\"reject_cause\":\"药品不全\",\"appoint_time\":\"2024-03-05 09:07:00\",\"create_time\":\"x\"},"
            + "{\"medicine_id\":\"m9\",\"status\":9}]";

    @Test
    public void statesReadAndShown() throws Exception {
        List<MedicineBean> beans = MedicineBean.parse(new JSONArray(LIST));
        assertEquals(6, beans.size());
        // Status 0 has no teacher_name and gives the applicant's text, while statuses 2 and 4 with
        // 李老师 get the teacher's name as a prefix.
        assertEquals("申请人已撤销", beans.get(0).getStateString());
        assertEquals("", beans.get(1).getStateString());
        assertEquals("李老师已喂药", beans.get(2).getStateString());
        assertEquals("当天未给宝贝喂药，此申请过期", beans.get(3).getStateString());
        assertEquals("李老师已拒绝", beans.get(4).getStateString());
        assertEquals("药品不全", beans.get(4).getRejectReason());
        // A status outside 0 to 4 yields null, not an empty string.
        assertNull(beans.get(5).getStateString());
        // The single-object parse gives the same mapping. Without teacher_name, status 4 drops the
        // prefix, leaving "已拒绝".
        MedicineBean unnamed = MedicineBean.parse(new JSONObject("{\"status\":4,\"reject_cause\":\"药品不全\"}"));
        assertEquals("已拒绝", unnamed.getStateString());
        assertEquals("药品不全", unnamed.getRejectReason());

        // the teacher's list (from 2) shows the child; the parent's (from 1) does not
        MedicineListAdapter teacher = new MedicineListAdapter(RuntimeEnvironment.getApplication(), beans, 2);
        // Row labels are shorter than getStateString, and the text for status 1 differs from its
        // empty state string.
        String[] shown = {"已撤销", "等待喂药", "已喂药", "已过期", "已拒绝"};
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Only indexes 0 to 4 are rendered. The status 9 bean at index 5 is never drawn.
        for (int i = 0; i < shown.length; i++) {
            View row = teacher.getView(i, null, parent);
            assertEquals(shown[i], ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
            // The row trims the seconds: "2024-03-05 09:07:00" shows as "09:07" after the label
            // prefix.
            assertEquals("需要喂药时间：2024-03-05 09:07", ((TextView) row.findViewById(R.id.tvGivenTime)).getText().toString());
        }
        View row = teacher.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rlChild).getVisibility());
        assertEquals("小明", ((TextView) row.findViewById(R.id.tvChildName)).getText().toString());
        // create_time is shown as sent, after its label.
        assertEquals("申请时间：2024-03-04 20:00", ((TextView) row.findViewById(R.id.tvReplyTime)).getText().toString());
        View parentsRow = new MedicineListAdapter(RuntimeEnvironment.getApplication(), beans, 1).getView(0, null, parent);
        assertEquals(View.GONE, parentsRow.findViewById(R.id.rlChild).getVisibility());
    }
}
