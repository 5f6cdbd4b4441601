/*
 * Exercises the order screen against fixed API replies: a parent logs in, the first tab loads two
 * orders, and a tab click moves the pager so the third tab fetches its own list. A long press on a
 * row, then a confirm in the dialog, sends a delete for that order and removes it from the list.
 * The request log in ApiStandIn, which every call in the test adds to, is how the test checks
 * which fields each call carried.
 */
package com.elneto.mibaby.me;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.me.activity.MyOrderActivity;
import com.elneto.mibaby.me.fragment.OrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders in five tabs: the list of a tab, deleting an order. */
public class MeOrdersTest extends AppTestCase {

    @Test
    public void ordersListByTabAndAnOrderIsDeleted() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/ChildAlbum/getOrderList", "{\"code\":\"40420\",\"message\":\"\",\"entity\":["
                + "{\"order_id\":\"o1\",\"title\":\"相册\",\"status\":1,\"create_time\":\"2024-01-02 08:00:00\",\"money_paid\":\"20\"},"
                + "{\"order_id\":\"o2\",\"title\":\"台历\",\"status\":3,\"create_time\":\"2024-01-03 08:00:00\",\"money_paid\":\"30\"}]}");
        answer("http://api.service.example/ChildAlbum/deleteOrder", "{\"code\":\"40430\",\"message\":\"已删除\",\"entity\":{}}");
        // setup() runs the activity through create, start and resume, so its fragments attach and
        // begin loading before any check.
        MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        OrderFragment all = screen.fragmentList.get(0);
        // The list arrives asynchronously, so the test polls; index 0 is the tab holding all
        // orders.
        waitFor(() -> all.albumOrders.size() == 2);

        screen.findViewById(R.id.tvDelivered).performClick();
        // The delivered tab is the third page, index 2, of the pager.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        waitFor(() -> screen.fragmentList.get(2).albumOrders.size() == 2);
        boolean delivered = false;
        // Several getOrderList calls are logged by now, so every request is scanned; only one
        // carrying type "y" proves the delivered tab asked for its own filter.
        for (Map<String, Object> request : ApiStandIn.requests()) {
            delivered |= ((String) request.get("path")).endsWith("getOrderList")
                    && "y".equals(((Map<?, ?>) request.get("fields")).get("type"));
        }
        assertTrue(delivered);

        // Position 2 lands on the second order, o2, as the asserts below confirm, so the listener
        // does not map positions straight onto list indexes.
        all.listView.getOnItemLongClickListener().onItemLongClick(all.listView, null, 2, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirm click posted, so the delete request is
        // under way before the test starts polling.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> all.albumOrders.size() == 1);
        assertEquals("o2", ApiStandIn.fieldsOf("ChildAlbum/deleteOrder").get("order_id"));
        // Only o1 is left, which shows the entry taken out was the one at the pressed position.
        assertEquals("o1", all.albumOrders.get(0).getOrderId());
    }
}
