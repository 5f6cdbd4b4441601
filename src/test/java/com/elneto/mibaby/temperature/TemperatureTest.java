/*
 * Drives the temperature screens end to end under Robolectric: a class list whose warning flag
 * shows an icon, the child list opened from it, pairing or enabling the Bluetooth thermometer
 * before measuring, the measuring screen that reads the device's bytes and uploads readings, and
 * one child's record list with deletion. Each server answer is registered with answer() before the
 * screen that requests it starts, and ApiStandIn records what was actually sent so the tests can
 * check request fields. Every test starts from the @Before state: logged in as a teacher, the
 * connected flag cleared, a three-child list answered, and one bonded thermometer on an enabled
 * adapter.
 */
package com.elneto.mibaby.temperature;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher measures a class's children with the Bluetooth thermometer and keeps their records. */
public class TemperatureTest extends AppTestCase {

    /**
     * Address of the bonded shadow device; the pairing list entry and the saved preference are
     * both compared against it.
     */
    static final String THERMOMETER = "00:11:22:33:44:55";

    @Before
    public void classAndThermometer() throws Exception {
        loginAs(TEACHER);
        // IS_CONNTECTED is a static flag that outlives a single test, so it is cleared here; left
        // set by an earlier test, the pairing test's final assertion would pass even if pairing
        // never set it.
        BluetoothConfig.IS_CONNTECTED = false;
        // The three children cover every row style: the first is above 37.5 and drawn red, the
        // second is exactly 37.5 and not red, and the third has an empty temperature, so its
        // number is hidden.
        answer(URLs.GET_CLASS_CHILD_TEMPLIST, "{\"code\":\"20004\",\"entity\":["
                + "{\"child_id\":\"k1\",\"child_name\":\"小明\",\"temperature\":\"37.6\",\"temperature_time\":\"08:10\"},"
                + "{\"child_id\":\"k2\",\"child_name\":\"小红\",\"temperature\":\"37.5\",\"temperature_time\":\"08:11\"},"
                + "{\"child_id\":\"k3\",\"child_name\":\"小刚\",\"temperature\":\"\"}]}");
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(THERMOMETER);
        shadowOf(device).setName("Thermo");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Only one bonded device, so the pairing list has exactly one entry, at position 0.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /**
     * Asks the adapter for a newly inflated row (null convertView), so the test sees the bound
     * views without depending on which rows the ListView has laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Shared path into the child list. It answers the class list, checks that the warning icon
     * follows each class's flag (1 visible, 0 gone), clicks the first class and starts the child
     * screen with the intent that click produced. It returns only once all three children have
     * loaded and the child request has carried class_id c1.
     */
    private ChildTemperatureActivity openClass() throws Exception {
        answer(URLs.GET_CLASS_TEMPLIST, "{\"code\":\"20004\",\"entity\":[{\"class_id\":\"c1\",\"class_name\":\"大一班\",\"warning\":1},"
                + "{\"class_id\":\"c2\",\"class_name\":\"大二班\",\"warning\":0}]}");
        ClassTemperatureActivity classes = Robolectric.buildActivity(ClassTemperatureActivity.class).setup().get();
        final ListView classList = classes.temperatureClassList;
        // The list fills from an asynchronous request, so the test polls with waitFor; asserting
        // straight away would see an empty adapter.
        waitFor(() -> classList.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, row(classList, 0).findViewById(R.id.img_temp_warn).getVisibility());
        assertEquals(View.GONE, row(classList, 1).findViewById(R.id.img_temp_warn).getVisibility());
        classList.performItemClick(row(classList, 0), 0, 0);
        // getNextStartedActivity consumes the recorded intent, so a later call in the same
        // activity sees the next one.
        Intent open = shadowOf(classes).getNextStartedActivity();
        assertEquals("c1", open.getStringExtra("classId"));
        final ChildTemperatureActivity children = Robolectric.buildActivity(ChildTemperatureActivity.class, open).setup().get();
        waitFor(() -> children.childList.size() == 3);
        assertEquals("c1", ApiStandIn.fieldsOf("getClassChildTempList").get("class_id"));
        return children;
    }

    @Test
    public void childrenAboveThirtySevenAndAHalfShowInRed() throws Exception {
        ChildTemperatureActivity children = openClass();
        ListView list = children.temperatureChildList;
        int red = children.getResources().getColor(R.color.red);
        assertEquals(red, ((TextView) row(list, 0).findViewById(R.id.temp_num)).getCurrentTextColor());
        // The boundary is strictly greater than: 37.5 keeps a color other than red.
        assertTrue(red != ((TextView) row(list, 1).findViewById(R.id.temp_num)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.temp_num).getVisibility());
        // Clicking a row opens that child's records, keyed by its child_id.
        list.performItemClick(row(list, 1), 1, 1);
        Intent records = shadowOf(children).getNextStartedActivity();
        assertEquals(ChildTemperatureRecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("k2", records.getStringExtra("childId"));
    }

    @Test
    public void anUnknownThermometerIsPairedFirst() throws Exception {
        ChildTemperatureActivity children = openClass();
        // No thermometer address is saved yet, so the measure button opens the device list instead
        // of measuring.
        row(children.temperatureChildList, 1).findViewById(R.id.btn_measure).performClick();
        Intent pair = shadowOf(children).getNextStartedActivity();
        assertEquals(PairedBluetoothDevices.class.getName(), pair.getComponent().getClassName());
        final PairedBluetoothDevices devices = Robolectric.buildActivity(PairedBluetoothDevices.class, pair).setup().get();
        ListView list = (ListView) devices.findViewById(R.id.paired_devices);
        assertEquals("Thermo\n" + THERMOMETER, list.getAdapter().getItem(0));
        list.performItemClick(row(list, 0), 0, 0);
        // Choosing the device connects asynchronously, so the test waits until the measuring
        // screen has been started.
        waitFor(() -> shadowOf(devices).peekNextStartedActivity() != null);
        Intent measure = shadowOf(devices).getNextStartedActivity();
        assertEquals(MeasureTemplate.class.getName(), measure.getComponent().getClassName());
        // The tapped row's position (1) is carried under the extra key spelled positon.
        assertEquals(1, measure.getIntExtra("positon", -1));
        // The chosen address is saved under bluetoothAdreess. The upload test pre-saves the same
        // key to skip pairing.
        assertEquals(THERMOMETER, devices.getSharedPreferences("bluetooth", Context.MODE_PRIVATE).getString("bluetoothAdreess", ""));
        assertTrue(BluetoothConfig.IS_CONNTECTED);
    }

    @Test
    public void withBluetoothOffTheSystemIsAskedAndPairingFollowsWhenItIsOn() throws Exception {
        ChildTemperatureActivity children = openClass();
        // Bluetooth is switched off only after the list has loaded, so the button press, not
        // setup, meets the disabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        row(children.temperatureChildList, 2).findViewById(R.id.btn_measure).performClick();
        // With the adapter off, the screen asks the system to enable Bluetooth instead of opening
        // the device list.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(children).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Simulates the system reporting Bluetooth on; the shadow adapter is enabled first so its
        // state agrees with the broadcast.
        children.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitFor(() -> shadowOf(children).peekNextStartedActivity() != null);
        Intent pair = shadowOf(children).getNextStartedActivity();
        assertEquals(PairedBluetoothDevices.class.getName(), pair.getComponent().getClassName());
        // The row tapped while Bluetooth was off (2) still reaches the pairing screen, so the
        // pending measurement keeps its child.
        assertEquals(2, pair.getIntExtra("positon", -1));
    }

    @Test
    public void theThermometersReadingIsShownWarnedAndUploaded() throws Exception {
        // With a thermometer address already saved, the measure button connects directly and opens
        // the measuring screen without pairing.
        RuntimeEnvironment.getApplication().getSharedPreferences("bluetooth", Context.MODE_PRIVATE).edit()
                .putString("bluetoothAdreess", THERMOMETER).commit();
        final ChildTemperatureActivity children = openClass();
        row(children.temperatureChildList, 0).findViewById(R.id.btn_measure).performClick();
        waitFor(() -> shadowOf(children).peekNextStartedActivity() != null);
        // Built from the intent the child list started, so the screen opens on the tapped first
        // child.
        MeasureTemplate measure = Robolectric.buildActivity(MeasureTemplate.class, shadowOf(children).getNextStartedActivity()).setup().get();
        assertEquals("小明", measure.childname.getText().toString());

        // The thermometer sends a packet whose 2nd and 3rd bytes are tenths of a degree: 0x0178 = 37.6.
        shadowOf(children.bluetoothService.mmSocket).getInputStreamFeeder().write(new byte[]{(byte) 0xAA, 0x01, 0x78});
        // iii holds the reading in tenths of a degree. The bytes arrive asynchronously through the
        // service's socket, hence the wait.
        waitFor(() -> measure.iii == 376);
        assertEquals("37.6℃", measure.imgText.getText().toString());
        // 376 tenths counts as a fever, so the warning text and the send-message bar appear.
        assertEquals("体温偏高", measure.temlateText.getText().toString());
        assertEquals(View.VISIBLE, measure.ll_sendmsg.getVisibility());
        // send posts a value to the screen: HAVE_A_FEVER hides the message bar, and a plain number
        // such as 376 is taken as a reading.
        measure.send(BluetoothConfig.HAVE_A_FEVER);
        assertEquals(View.GONE, measure.ll_sendmsg.getVisibility());
        measure.send(376);

        // The upload answer is registered only now, just before next is tapped.
        answer(URLs.UPLOAD_CHILDTEMP, "{\"code\":\"21000\",\"message\":\"ok\",\"entity\":\"\"}");
        View next = measure.findViewById(R.id.btn_next);
        assertTrue(next.isShown());
        next.performClick();
        // The double tap must still give exactly one upload, although the second click arrives
        // while the first upload is in flight.
        next.performClick(); // tapped again before the answer came
        waitFor(() -> "小红".equals(measure.childname.getText().toString()));
        // Waits for the AsyncTask pool to go idle, so that any second upload would already be
        // counted before the assertion.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        assertEquals("小红", measure.childname.getText().toString());
        assertEquals(1, uploads());
        // The upload carries the measured child's id and the reading converted from tenths, 376 to
        // 37.6.
        assertEquals("k1", ApiStandIn.fieldsOf("uploadchildTemp").get("child_id"));
        assertEquals("37.6", ApiStandIn.fieldsOf("uploadchildTemp").get("child_temperature"));

        // A reading pushed after 小红's 30-second window has closed is not taken: next moves on without an upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        measure.send(370);
        next.performClick();
        // next still advances to the third child, although nothing was uploaded.
        assertEquals("小刚", measure.childname.getText().toString());
        assertEquals(1, uploads());
    }

    private static int uploads() {
        List<Map<String, Object>> all = ApiStandIn.requests();
        int n = 0;
        synchronized (all) {
            for (Map<String, Object> request : all) {
                if (((String) request.get("path")).endsWith("uploadchildTemp")) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void aRecordIsDeletedAfterConfirming() throws Exception {
        // Records are listed in the order answered, so the delete button of row 1 belongs to the
        // second record, t2.
        answer(URLs.GET_CHILD_TEMPLIST, "{\"code\":\"20004\",\"entity\":[{\"temp_id\":\"t1\",\"temperature\":\"38.0\",\"create_time\":\"2024-03-05 08:10\"},"
                + "{\"temp_id\":\"t2\",\"temperature\":\"36.5\",\"create_time\":\"2024-03-04 08:10\"}]}");
        // Canned delete answer; the list shrinking to one entry shows the screen accepted it.
        answer(URLs.DELETE_CHILDTEMP, "{\"code\":\"21002\",\"entity\":\"\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildTemperatureRecordActivity.class)
                .putExtra("childId", "k1").putExtra("childName", "小明");
        final ChildTemperatureRecordActivity records = Robolectric.buildActivity(ChildTemperatureRecordActivity.class, intent).setup().get();
        waitFor(() -> records.childTemperatureBeens.size() == 2);
        // The title is the childName extra followed by 的体温.
        assertEquals("小明的体温", records.tvChildName.getText().toString());
        // Deleting asks for confirmation first; nothing is sent until the dialog's positive button
        // is pressed.
        records.adapter.getView(1, null, records.listView).findViewById(R.id.ivDelete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the tapped record goes: the server receives t2, and t1 stays in the list.
        waitFor(() -> records.childTemperatureBeens.size() == 1);
        assertEquals("t2", ApiStandIn.fieldsOf("deleteChildTemp").get("temp_id"));
        assertEquals("t1", records.childTemperatureBeens.get(0).getTemp_id());
    }
}
