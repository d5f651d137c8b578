/*
 * Connects to the Wearable API through a GoogleApiClient and hands Data API changes to a subclass.
 * The constructor builds the client and its callbacks, and connect() starts the connection. Once
 * connected, onServiceConnected registers _dataListener, whose callback passes each event buffer
 * to the abstract onServiceDataChanged. Subclasses then push results through notifyListener to the
 * one ServiceUpdateListener. The _hasAddedDataListener flag tracks registration, so a suspended
 * connection or disconnect() removes the listener only when it was actually added.
 */
package temple.watchface.common.data.services;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.Wearable;

public abstract class AbstractGoogleApiService
    implements GoogleApiService
{

    /*----------------------------------PUBLIC VARIABLES----------------------------------*/

    protected static final String TAG = AbstractGoogleApiService.class.getSimpleName();

    /*----------------------------------PRIVATE VARIABLES---------------------------------*/

    protected GoogleApiClient _googleApiClient;
    protected GoogleApiService.ServiceUpdateListener _serviceUpdateListener;
    protected String _path;

    /**
     * True only between registering _dataListener in onServiceConnected and removing it in
     * removeDataApiListener, so removal is never attempted for a listener that was not added.
     */
    private boolean _hasAddedDataListener;

    protected DataApi.DataListener _dataListener = new DataApi.DataListener() {
        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            Log.d(TAG, "Received data!");
            onServiceDataChanged(dataEvents);
        }
    };

    /*-------------------------------------CONSTRUCTOR------------------------------------*/

    public AbstractGoogleApiService(Context context, String path) {
        super();

        // Rejected up front because the builder below needs a real context.
        if (context == null) {
            throw new NullPointerException("Context can't be null");
        }

        _path = path;

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(Wearable.API);
        // On suspension the listener is dropped and the flag cleared, so the next onConnected
        // registers it again from a clean state.
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                Log.d(TAG, "onConnected: " + bundle);
                onServiceConnected(bundle);
            }

            @Override
            public void onConnectionSuspended(int code) {
                Log.d(TAG, "onConnectionSuspended: " + code);
                removeDataApiListener();
            }

        });
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                onApiConnectionFailed(result);
            }
        });

        _googleApiClient = builder.build();

    }

    /*-----------------------------------PUBLIC FUNCTIONS---------------------------------*/

    @Override
    public void setServiceUpdateListener(ServiceUpdateListener l) {
        _serviceUpdateListener = l;
    }

    @Override
    public void connect() {
        // Skips the call while a connection is already established or pending, so repeated
        // connect() calls start at most one attempt.
        if (!_googleApiClient.isConnected() && !_googleApiClient.isConnecting()) {
            _googleApiClient.connect();
        }
    }

    @Override
    public void disconnect() {
        // The listener is removed while the client is still connected. When the client is not
        // connected, nothing happens at all.
        if (_googleApiClient.isConnected()) {
            removeDataApiListener();
            _googleApiClient.disconnect();
        }
    }

    @Override
    public boolean isConnected() {
        return _googleApiClient.isConnected();
    }

    /*----------------------------------PROTECTED FUNCTIONS-------------------------------*/

    protected void onApiConnectionFailed(ConnectionResult result) {
        // The default only logs. Subclasses can override this to react to a failed connection.
        Log.d(TAG, "onApiConnectionFailed: " + result);
    }

    protected void onServiceConnected(Bundle bundle) {
        // Clears any earlier registration first, so reconnecting never adds the same listener
        // twice.
        removeDataApiListener();
        Wearable.DataApi.addListener(_googleApiClient, _dataListener);
        _hasAddedDataListener = true;
    }

    /**
     * Runs from _dataListener's callback with the raw buffer; the subclass turns it into values
     * for notifyListener.
     */
    protected abstract void onServiceDataChanged(DataEventBuffer dataEvents);

    protected void notifyListener(Object value) {
        // With no listener set, the value is silently dropped.
        if (_serviceUpdateListener != null) {
            _serviceUpdateListener.update(value);
        }
    }

    /*-------------------------------PRIVATE/INTERNAL FUNCTIONS---------------------------*/

    private void removeDataApiListener() {
        // The flag is cleared before the removal call, so a second call is a no-op.
        if (_hasAddedDataListener) {
            _hasAddedDataListener = false;
            Wearable.DataApi.removeListener(_googleApiClient, _dataListener);
        }
    }

}
