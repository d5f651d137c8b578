/*
 * Listens on the watch for Wearable messages at the shared path and merges the DataMap they carry
 * into the stored config data item. Each matching message is decoded, a GoogleApiClient is built
 * on first use and connected synchronously, and the keys are handed to WatchFaceDataUtils to
 * overwrite. The client is kept across messages and disconnected when the service is destroyed,
 * and its callbacks only log.
 */
package com.rentefen.skeletonwatchface.data.services;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.rentefen.common.data.constants.DataLayerKeys;
import com.rentefen.common.utils.WatchFaceDataUtils;

import java.util.concurrent.TimeUnit;

public class ConfigListenerService extends WearableListenerService
{

    protected static final String TAG = ConfigListenerService.class.getSimpleName();

    /**
     * Built lazily on the first config message and reused for later ones.
     */
    protected GoogleApiClient _client;

    @Override
    public void onMessageReceived(MessageEvent messageEvent)
    {
        String path = messageEvent.getPath();

        // Messages on any other path are ignored.
        if (path.equals(DataLayerKeys.PATH))
        {
            byte[] rawData = messageEvent.getData();
            // The payload is a serialised DataMap holding only the keys to change.
            DataMap configKeysToOverwrite = DataMap.fromByteArray(rawData);
            Log.d(TAG, "Received config message: " + configKeysToOverwrite);
            if (_client == null)
            {
                _client = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(_connectionListener)
                        .addOnConnectionFailedListener(_connectionFailedListener)
                        .addApi(Wearable.API)
                        .build();
            }

            if (!_client.isConnected())
            {
                // Waits up to 30 seconds; if the connection fails, the message's keys are logged
                // and dropped, not written.
                ConnectionResult connectionResult =
                        _client.blockingConnect(30, TimeUnit.SECONDS);
                if (!connectionResult.isSuccess())
                {
                    Log.e(TAG, "Failed to connect to GoogleApiClient.");
                    return;
                }
            }

            // Runs only once the client is connected, whether it was already connected or just
            // connected above.
            WatchFaceDataUtils.overwriteKeysInConfigDataMap(_client, configKeysToOverwrite);
        }
    }

    @Override
    public void onDestroy()
    {
        if (_client != null)
            _client.disconnect();
        super.onDestroy();
    }

    /**
     * Both listeners only log; the outcome that decides whether the config is written is the
     * result blockingConnect returns.
     */
    protected GoogleApiClient.ConnectionCallbacks _connectionListener = new GoogleApiClient.ConnectionCallbacks()
    {

        @Override
        public void onConnected(Bundle connectionHint)
        {
            Log.d(TAG, "onConnected: " + connectionHint);
        }

        @Override
        public void onConnectionSuspended(int cause)
        {
            Log.d(TAG, "onConnectionSuspended: " + cause);
        }
    };

    protected GoogleApiClient.OnConnectionFailedListener _connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener()
    {

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult)
        {
            Log.d(TAG, "onConnectionFailed: " + connectionResult);
        }
    };
}
