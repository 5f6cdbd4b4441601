/*
 * Binds to the payment service and returns an api object; the paired connection swaps in the
 * service's own instance once binding completes.
 */
package pay.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.icbc.paysdk.ICBCAPI;

public class PayServiceClient {
	
	public ServiceConnection connection;
	public ICBCAPI api;
	
	public PayServiceClient(){
		this.api = new ICBCAPI();
		this.connection = new PayServiceConnection(this);
	}
	
	/**
	 * bindService is asynchronous, so the returned api is the one made in the constructor, not the
	 * instance the connection stores later.
	 */
	public ICBCAPI bind(Context context){
		
		
		Intent service = new Intent(context, ICBCAPI.class);
		context.bindService(service, connection, Context.BIND_AUTO_CREATE);
		
		
		Log.i("pay", "bindService().....");
		
		
		return api;
	}
	
	/**
	 * Needs a prior bind with this client's connection; the platform rejects unbinding a
	 * connection that was never bound.
	 */
	public void unbind(Context context){
		
		Intent service = new Intent(context, ICBCAPI.class);
		context.unbindService(connection);
		
		Log.i("pay", "unbindService().....");
	}


}
