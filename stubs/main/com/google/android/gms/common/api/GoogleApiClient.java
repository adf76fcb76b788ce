// Stand-in for Google Play services' GoogleApiClient: no sign-in service is reached. connect()
// answers onConnected on the main thread; the client stays connected until disconnect().
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	ArrayList<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
	boolean connected = false;

	public void connect()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				connected = true;
				for (ConnectionCallbacks callback : callbacks)
					callback.onConnected(null);
			}
		});
	}

	public void reconnect()
	{
		disconnect();
		connect();
	}

	public void disconnect()
	{
		connected = false;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public static class Builder
	{
		GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context)
		{
		}

		public Builder setGravityForPopups(int gravity)
		{
			return this;
		}

		public Builder addApi(Object api)
		{
			return this;
		}

		public Builder addScope(Object scope)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback)
		{
			client.callbacks.add(callback);
			return this;
		}

		/**
		 * The listener is dropped and never called: in this stub a connection cannot fail, whereas
		 * the real client calls onConnectionFailed when it cannot connect.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return client;
		}
	}
}
