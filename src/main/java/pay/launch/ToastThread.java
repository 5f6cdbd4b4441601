/*
 * Shows a short toast from its own thread, preparing a Looper first so Toast can be created there,
 * then looping to keep it running.
 */
package pay.launch;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.icbc.paysdk.ICBCAPI;

public class ToastThread extends Thread{

	public final Context context;
	public final String message;

	public ToastThread(ICBCAPI api, Context context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		Looper.prepare();
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		Looper.loop();
	}

}
