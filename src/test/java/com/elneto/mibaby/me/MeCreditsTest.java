/*
 * Exercises the MiLi credit screens, the points a user earns and spends, against canned answers.
 * They cover the exchange mall and its quantity checks, the lottery from a draw to a delivery
 * address, and the lottery history. They also cover editing and adding addresses, the credit
 * detail list, and red flowers with their senders. Most tests open one screen, capture the intent
 * it starts, and build the next screen from that intent, so each step only sees extras the
 * previous screen put in. requestsTo counts recorded requests by path to show that repeated taps
 * send one request. Every test logs in as a parent first.
 */
package com.elneto.mibaby.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.me.micredits.activity.AddAddressActivity;
import com.elneto.mibaby.me.micredits.activity.DrawPrizeActivity;
import com.elneto.mibaby.me.micredits.activity.ExchangeActivity;
import com.elneto.mibaby.me.micredits.activity.FlowerSenderActivity;
import com.elneto.mibaby.me.micredits.activity.LotteryActivity;
import com.elneto.mibaby.me.micredits.activity.LotteryDetailActivity;
import com.elneto.mibaby.me.micredits.activity.LotteryHistoryActivity;
import com.elneto.mibaby.me.micredits.activity.MiLiDetailActivity;
import com.elneto.mibaby.me.micredits.activity.ReceiverAddressActivity;
import com.elneto.mibaby.me.micredits.activity.RedFlowerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MiLi credits: details, the exchange mall and its balance, the lottery, addresses, red flowers. */
public class MeCreditsTest extends AppTestCase {

    /**
     * Base URL for most Micoin answers; the others are spelled out with their own hosts.
     */
    private static final String MICOIN = "http://api.kidsapp.example/Micoin/";

    @Test
    public void exchangeSpendsNoMoreThanTheBalance() throws Exception {
        loginAs(PARENT);
        // The balance is 120 and the goods cost 50 each, which fixes the quantity limits tested
        // below.
        answer(MICOIN + "exchangeList", "{\"code\":\"37240\",\"message\":\"\",\"entity\":{\"micoin\":120,\"flower\":3,"
                + "\"list\":[{\"goods_id\":\"g1\",\"title\":\"积木\",\"description\":\"\",\"image\":\"\",\"from\":\"眯粒\",\"fromNumber\":50}]}}");
        answer(MICOIN + "exchangeInfo", "{\"code\":\"37260\",\"message\":\"\",\"entity\":{\"micoin\":120,\"flower\":3,"
                + "\"detail\":{\"action_id\":\"a1\",\"from\":\"眯粒\",\"fromNumber\":50,\"to\":\"积木\",\"toNumber\":1,"
                + "\"info\":\"说明\",\"is_real\":0,\"image\":\"\"}}}");
        answer("http://api.service.example/Micoin/exchangeGoods", "{\"code\":\"37280\",\"message\":\"\",\"entity\":{}}");

        DrawPrizeActivity mall = Robolectric.buildActivity(DrawPrizeActivity.class).setup().get();
        waitFor(() -> mall.miLiEvents.size() == 1);
        assertEquals("120", ((TextView) mall.findViewById(R.id.tvMiLiNums)).getText().toString());
        GridView grid = mall.findViewById(R.id.gvExchange);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("积木", ((TextView) cell.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("50 眯粒", ((TextView) cell.findViewById(R.id.tvMiLiNums)).getText().toString());
        // The item click passes the goods_id on as the goodsId extra.
        grid.performItemClick(null, 0, 0);
        Intent started = shadowOf(mall).getNextStartedActivity();
        assertEquals("g1", started.getStringExtra("goodsId"));

        ExchangeActivity screen = Robolectric.buildActivity(ExchangeActivity.class, started).setup().get();
        waitFor(() -> screen.miLiEvent != null);
        assertEquals("g1", ApiStandIn.fieldsOf("Micoin/exchangeInfo").get("goods_id"));
        TextView balance = screen.findViewById(R.id.tvMiliBalance);
        assertEquals("可用眯粒：120", balance.getText().toString());

        // A quantity of 0 is refused with a toast before any request is made.
        screen.findViewById(R.id.tvExchange).performClick();
        assertEquals("请选择兑换数量", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.add).performClick();
        // Two units cost 100, leaving 120 - 100 = 20 shown as available.
        screen.findViewById(R.id.add).performClick();
        assertEquals("可用眯粒：20", balance.getText().toString());
        assertEquals("100 眯粒", ((TextView) screen.findViewById(R.id.tvUseNum)).getText().toString());
        // A third unit would cost 150 and exceed 120, so a toast shows and the count stays at 2.
        screen.findViewById(R.id.add).performClick();
        assertEquals("眯粒数不足", ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) screen.findViewById(R.id.tvNums)).getText().toString());
        // Back to one unit: 120 - 50 = 70.
        screen.findViewById(R.id.reduce).performClick();
        assertEquals("可用眯粒：70", balance.getText().toString());

        View exchange = screen.findViewById(R.id.tvExchange);
        exchange.performClick();
        if (exchange.isEnabled()) {
            exchange.performClick(); // a quick second tap reaches only an enabled button
        }
        // The single exchange request carries number "1", and the quantity resets to 0 afterwards.
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, requestsTo("Micoin/exchangeGoods"));
        Map<String, String> fields = ApiStandIn.fieldsOf("Micoin/exchangeGoods");
        assertEquals("a1", fields.get("action_id"));
        assertEquals("1", fields.get("number"));
        assertEquals("0", ((TextView) screen.findViewById(R.id.tvNums)).getText().toString());
    }

    @Test
    public void lotteryDrawsAndARealPrizeGetsAnAddress() throws Exception {
        loginAs(PARENT);
        StringBuilder prizes = new StringBuilder();
        // Builds six prize objects joined by commas, because the wait below expects six prize
        // slots filled.
        for (int i = 1; i <= 6; i++) {
            prizes.append(i > 1 ? "," : "").append("{\"prize_id\":\"p").append(i).append("\",\"title\":\"奖品").append(i).append("\",\"image\":\"\"}");
        }
        // free 1 makes the free-draw label visible before drawing.
        answer(MICOIN + "prizeList", "{\"code\":\"37200\",\"message\":\"\",\"entity\":{\"micoin\":200,\"title\":\"\","
                + "\"cost\":-50,\"free\":1,\"prize\":[" + prizes + "]}}");
        // The draw answers a real prize (is_real 1) with goods_user_id 9 and a new balance of 150.
        answer("http://api.service.example/Micoin/drawPrize", "{\"code\":\"37180\",\"message\":\"\",\"entity\":"
                + "{\"prize_id\":\"p2\",\"title\":\"抽中奖品2\",\"micoin\":150,\"is_real\":1,\"goods_user_id\":9}}");
        answer("http://api.example/Micoin/userAddress", "{\"code\":\"37560\",\"message\":\"\",\"entity\":["
                + "{\"address_id\":\"d1\",\"name\":\"王芳\",\"phone\":\"13800000000\",\"address\":\"1号\",\"is_default\":1,"
                + "\"province_name\":\"北京\",\"city_name\":\"北京\",\"district_name\":\"海淀\"},"
                + "{\"address_id\":\"d2\",\"name\":\"李雷\",\"phone\":\"13900000000\",\"address\":\"2号\",\"is_default\":0,"
                + "\"province_name\":\"上海\",\"city_name\":\"上海\",\"district_name\":\"徐汇\"}]}");
        answer("https://l.kinder.example/Micoin/deliveryGoods", "{\"code\":\"37620\",\"message\":\"\",\"entity\":{}}");

        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        waitFor(() -> lottery.lotteryDetails.size() == 6);
        assertEquals("200", lottery.tvMiLiNums.getText().toString());
        assertEquals("眯粒抽奖", lottery.tvTitle.getText().toString());
        assertEquals("奖品6", lottery.tvPrize6.getText().toString());
        assertEquals(View.VISIBLE, lottery.tvFree.getVisibility());

        lottery.findViewById(R.id.rlLottery).performClick();
        lottery.findViewById(R.id.rlLottery).performClick(); // a second tap while the draw runs
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Only one draw request is sent for the two taps, and after it the free label hides and
        // the balance updates from the answer.
        assertEquals(1, requestsTo("Micoin/drawPrize"));
        assertEquals(View.GONE, lottery.tvFree.getVisibility());
        assertEquals("150", lottery.tvMiLiNums.getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("抽中奖品2", shadowOf(dialog).getMessage().toString());
        // For a real prize the negative button leads to choosing a delivery address.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(lottery).getNextStartedActivity();
        assertEquals(ReceiverAddressActivity.class.getName(), started.getComponent().getClassName());

        ReceiverAddressActivity addresses = Robolectric.buildActivity(ReceiverAddressActivity.class, started).setup().get();
        waitFor(() -> addresses.addressDetails.size() == 2);
        ListView list = addresses.findViewById(R.id.lvAddress);
        View row = list.getAdapter().getView(1, null, list);
        // The address line joins province, city, district and street; is_default 0 hides the
        // default tag.
        assertEquals("上海上海徐汇2号", ((TextView) row.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tvDefault).getVisibility());
        // Choosing a row sends the address id d2 with the prize's goods_user_id 9 from the draw.
        list.performItemClick(row, 1, 1);
        waitFor(() -> ApiStandIn.fieldsOf("Micoin/deliveryGoods") != null);
        Map<String, String> fields = ApiStandIn.fieldsOf("Micoin/deliveryGoods");
        assertEquals("9", fields.get("goods_user_id"));
        assertEquals("d2", fields.get("address_id"));
    }

    @Test
    public void lotteryHistoryOpensDetailsOrAddsAnAddress() throws Exception {
        loginAs(PARENT);
        answer(MICOIN + "prizeDetail", "{\"code\":\"37220\",\"message\":\"\",\"entity\":["
                + "{\"prize_id\":\"p1\",\"title\":\"玩具\",\"create_time\":\"2024-01-02\",\"status\":2,\"goods_user_id\":5},"
                + "{\"prize_id\":\"p2\",\"title\":\"书包\",\"create_time\":\"2024-01-03\",\"status\":1,\"goods_user_id\":6}]}");
        answer(MICOIN + "goodsInfo", "{\"code\":\"37540\",\"message\":\"\",\"entity\":{\"create_time\":\"2024-01-02\",\"description\":\"玩具一个\"}}");
        LotteryHistoryActivity history = Robolectric.buildActivity(LotteryHistoryActivity.class).setup().get();
        waitFor(() -> history.lotteryDetails.size() == 2);
        View first = history.adapter.getView(0, null, history.listView);
        assertEquals("奖品：玩具", ((TextView) first.findViewById(R.id.tvLottery)).getText().toString());
        first.findViewById(R.id.tvState).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        // goodsId travels as an int extra taken from goods_user_id.
        assertEquals(5, detail.getIntExtra("goodsId", 0));
        LotteryDetailActivity screen = Robolectric.buildActivity(LotteryDetailActivity.class, detail).setup().get();
        waitFor(() -> screen.tvContent.getText().length() > 0);
        assertEquals("中奖时间：2024-01-02", screen.tvTime.getText().toString());
        assertEquals("5", ApiStandIn.fieldsOf("Micoin/goodsInfo").get("goods_user_id"));

        View second = history.adapter.getView(1, null, history.listView);
        assertEquals("添加收货地址", ((TextView) second.findViewById(R.id.tvState)).getText().toString());
        second.findViewById(R.id.tvState).performClick();
        Intent address = shadowOf(history).getNextStartedActivity();
        assertEquals(6, address.getIntExtra("goodsId", 0));
        // Returning RESULT_CODE with position 1 marks that row as status 2 without a new request.
        shadowOf(history).receiveResult(address, ReceiverAddressActivity.RESULT_CODE, new Intent().putExtra("position", 1));
        assertEquals(2, history.lotteryDetails.get(1).getStatus());
    }

    @Test
    public void anAddressIsEditedFromTheListAndTheListReloads() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/Micoin/userAddress", "{\"code\":\"37560\",\"message\":\"\",\"entity\":["
                + "{\"address_id\":\"d1\",\"name\":\"王芳\",\"phone\":\"13800000000\",\"address\":\"1号\",\"is_default\":1,"
                + "\"province_id\":\"11\",\"city_id\":\"1101\",\"district_id\":\"110108\","
                + "\"province_name\":\"北京\",\"city_name\":\"北京\",\"district_name\":\"海淀\"}]}");
        answer("http://api.service.example/Micoin/updateAddress", "{\"code\":\"37590\",\"message\":\"已保存\",\"entity\":{}}");
        // Opened with from MeActivity, the list only manages addresses, so the select check mark
        // is hidden.
        Intent intent = new Intent().putExtra("from", "MeActivity");
        ReceiverAddressActivity addresses = Robolectric.buildActivity(ReceiverAddressActivity.class, intent).setup().get();
        waitFor(() -> addresses.addressDetails.size() == 1);
        ListView list = addresses.findViewById(R.id.lvAddress);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.ivCheck).getVisibility());
        row.findViewById(R.id.tvEdit).performClick();
        Intent edit = shadowOf(addresses).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("from"));

        AddAddressActivity screen = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
        // The edit screen fills the area label from the ids and names carried in the intent.
        assertEquals("北京北京海淀", ((TextView) screen.findViewById(R.id.tvAddress)).getText().toString());
        EditText phone = screen.findViewById(R.id.etPhone);
        phone.setText("123");
        screen.findViewById(R.id.tvSave).performClick();
        // A too-short phone is refused before any update request.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(ApiStandIn.fieldsOf("Micoin/updateAddress"));
        phone.setText("13700000000");
        screen.findViewById(R.id.tvSave).performClick();
        waitFor(() -> screen.isFinishing());
        Map<String, String> fields = ApiStandIn.fieldsOf("Micoin/updateAddress");
        assertEquals("d1", fields.get("address_id"));
        assertEquals("13700000000", fields.get("phone"));
        // The district_id from the list is sent back unchanged with the new phone.
        assertEquals("110108", fields.get("district_id"));

        int before = ApiStandIn.requests().size();
        // Returning the edit result makes the list reload, seen as a new recorded request.
        shadowOf(addresses).receiveResult(edit, AddAddressActivity.RESULT_CODE, null);
        waitFor(() -> ApiStandIn.requests().size() > before);
    }

    @Test
    public void addingAnAddressOpensTheAreaPopupWithTheProvinces() throws Exception {
        loginAs(PARENT);
        answer("http://api.service.example/area/getArea", "{\"code\":\"20004\",\"message\":\"\",\"entity\":["
                + "{\"id\":\"11\",\"area_name\":\"北京\",\"area_deep\":\"1\",\"is_last\":1}]}");
        ReceiverAddressActivity addresses = Robolectric.buildActivity(ReceiverAddressActivity.class,
                new Intent().putExtra("from", "MeActivity")).setup().get();
        addresses.button.performClick();
        Intent add = shadowOf(addresses).getNextStartedActivity();
        AddAddressActivity screen = Robolectric.buildActivity(AddAddressActivity.class, add).setup().get();
        // Provinces are fetched when the add screen opens, so the popup has a row before it is
        // shown.
        waitFor(() -> screen.lvProvince.getCount() == 1);
        screen.rlAddress.performClick(); // 所在地区
        assertTrue(screen.popupWindow.isShowing());
    }

    @Test
    public void miLiDetailsListTheRecords() throws Exception {
        loginAs(PARENT);
        answer(MICOIN + "micoinDetail", "{\"code\":\"37160\",\"message\":\"\",\"entity\":["
                + "{\"action_type\":\"task\",\"title\":\"签到\",\"update_time\":\"2024-01-02 08:00:00\",\"description\":\"\",\"micoin\":5}]}");
        MiLiDetailActivity screen = Robolectric.buildActivity(MiLiDetailActivity.class).setup().get();
        waitFor(() -> screen.miLiDetails.size() == 1);
        // The first load asks for page 1.
        assertEquals("1", ApiStandIn.fieldsOf("Micoin/micoinDetail").get("page"));
        View row = screen.adapter.getView(0, null, screen.listView);
        assertEquals("签到", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        // Earned credits show with a plus sign and two spaces before the unit.
        assertEquals("+5  眯粒", ((TextView) row.findViewById(R.id.tvMiLiNums)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.webview_error).getVisibility());
    }

    @Test
    public void redFlowersListAndTheirSenders() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/Micoin/flowerDetail", "{\"code\":\"37420\",\"message\":\"\",\"entity\":{\"list\":["
                + "{\"title\":\"成长记录\",\"content\":\"好\",\"update_time\":\"2024-01-02\",\"flower\":\"+1\",\"action\":\"growth\"}]}}");
        answer(MICOIN + "sendDetail", "{\"code\":\"37400\",\"message\":\"\",\"entity\":["
                + "{\"user_id\":\"t1\",\"name\":\"张老师\",\"portrait\":\"\"},{\"user_id\":\"t2\",\"name\":\"李老师\",\"portrait\":\"\"}]}");
        Intent intent = new Intent().putExtra("flowerNums", 7);
        RedFlowerActivity flowers = Robolectric.buildActivity(RedFlowerActivity.class, intent).setup().get();
        waitFor(() -> flowers.redFlowerDetails.size() == 1);
        // The flower total comes from the flowerNums extra, not from the answer.
        assertEquals("7", ((TextView) flowers.headerView.findViewById(R.id.tvFlowerNums)).getText().toString());

        FlowerSenderActivity senders = Robolectric.buildActivity(FlowerSenderActivity.class,
                new Intent().putExtra("id", "a1").putExtra("type", FlowerSenderActivity.ALBUM)).setup().get();
        waitFor(() -> senders.flowerSenders.size() == 2);
        // The header count is the number of senders answered, here 2.
        assertEquals("2人送过小红花", ((TextView) senders.findViewById(R.id.senderNums)).getText().toString());
        assertEquals("a1", ApiStandIn.fieldsOf("Micoin/sendDetail").get("target_id"));
    }

    /**
     * Counts over a copy of the recorded requests, matching any path that ends with the given
     * suffix.
     */
    private static long requestsTo(String path) {
        return new ArrayList<>(ApiStandIn.requests()).stream().filter(r -> ((String) r.get("path")).endsWith(path)).count();
    }
}
