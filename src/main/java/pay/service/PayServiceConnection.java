/*
 * Receives binding callbacks for one client and, once connected, replaces that client's api with
 * the instance the service's binder returns.
 */
package pay.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.icbc.paysdk.ICBCAPI;

public class PayServiceConnection implements ServiceConnection{

	public final PayServiceClient owner;
	public PayServiceConnection(PayServiceClient owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		
		// The cast needs an in-process binder of this nested type; any other binder throws
		// ClassCastException.
		owner.api = ((ICBCAPI.MyBinder)service).getService();
		
		Log.i("pay", "onServiceConnected().....");
		
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		
	}

}
