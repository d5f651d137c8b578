/*
 * Checks how config messages from the phone reach the watch. Each message goes to
 * ConfigListenerService as Play Services would hand it, its keys are merged into the config stored
 * at DataLayerKeys.PATH, and a connected WearApiService turns that config into a WatchFaceVO for
 * its listener. The shared listener appends each update's id to ids, so the tests read the order
 * and count of updates from that list. A service hands one update when it connects and one per
 * message while it is connected; messages on other paths reach neither the stored config nor the
 * listener.
 */
package com.rentefen.skeletonwatchface.data.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.rentefen.common.data.constants.DataLayerKeys;
import com.rentefen.common.data.vo.WatchFaceVO;
import com.rentefen.common.utils.WatchFaceDataUtils;
import com.rentefen.skeletonwatchface.TerminatorWatchFaceService;
import com.rentefen.skeletonwatchface.WatchHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import temple.watchface.common.data.services.GoogleApiService;

@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest
{
    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty list.
     */
    private final List<Integer> ids = new ArrayList<>();

    private final GoogleApiService.ServiceUpdateListener<WatchFaceVO> listener =
            new GoogleApiService.ServiceUpdateListener<WatchFaceVO>()
            {
                @Override
                public void update(WatchFaceVO data)
                {
                    ids.add(data.getId());
                }
            };

    private WearApiServiceImpl connectedService()
    {
        // The listener is set before connect, so the update given on connecting is recorded.
        WearApiServiceImpl service = new WearApiServiceImpl(RuntimeEnvironment.getApplication(), DataLayerKeys.PATH);
        service.setServiceUpdateListener(listener);
        service.connect();
        return service;
    }

    /** A config message from the phone, handed to the listener service as Play Services would. */
    private static void send(String path, String key, int value)
    {
        DataMap data = new DataMap();
        data.putInt(key, value);
        // A fresh listener service takes each message, so anything that carries over between
        // messages must come from the stored data item.
        Robolectric.setupService(ConfigListenerService.class).onMessageReceived(WatchHost.message(path, data));
    }

    private static DataMap storedConfig()
    {
        // A separate client reads the stored config back through fetchConfigDataMap.
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        client.connect();
        final DataMap[] config = new DataMap[1];
        WatchFaceDataUtils.fetchConfigDataMap(client, new WatchFaceDataUtils.FetchConfigDataMapCallback()
        {
            @Override
            public void onConfigDataMapFetched(DataMap data)
            {
                config[0] = data;
            }
        });
        // config[0] is read right after the call, so this relies on the callback having run by
        // then; if it has not, the result is null.
        return config[0];
    }

    @Test
    public void theEngineGetsConfigMessagesWhileItRuns() throws Exception
    {
        WatchHost watch = new WatchHost(true);
        // The engine's service sits in a private field and is reached by reflection.
        Field field = TerminatorWatchFaceService.SkeletonWatchFaceEngine.class.getDeclaredField("_googleApiService");
        field.setAccessible(true);
        WearApiService api = (WearApiService) field.get(watch.engine);
        assertFalse(api.isConnected());

        // The first draw creates the canvas, which connects.
        watch.run(100);
        assertTrue(api.isConnected());
        // The listener is set after connecting, so the connect-time update is not recorded and ids
        // starts with the first message's 2.
        api.setServiceUpdateListener(listener);

        send(DataLayerKeys.PATH, DataLayerKeys.WATCH_ID, 2);
        watch.engine.onDestroy();
        // onDestroy disconnects, so the message with 3 that follows does not reach the listener.
        assertFalse(api.isConnected());
        send(DataLayerKeys.PATH, DataLayerKeys.WATCH_ID, 3);

        assertEquals(Collections.singletonList(2), ids);
    }

    @Test
    public void theFetchedConfigGivesIdOneWithoutAWatchId()
    {
        // Each service is disconnected before the next message, so only its connect-time update
        // reaches ids.
        connectedService().disconnect();
        send(DataLayerKeys.PATH, "other", 5);
        connectedService().disconnect();
        send(DataLayerKeys.PATH, DataLayerKeys.WATCH_ID, 4);
        connectedService();

        // Nothing stored, a config without a watch id, then one with it.
        assertEquals(Arrays.asList(1, 1, 4), ids);
    }

    @Test
    public void aMessageKeepsTheStoredKeysItDoesNotCarry()
    {
        // The first message stores other = 5, and the two that follow carry only the watch id, so
        // other must survive while the last id, 3, replaces 2.
        send(DataLayerKeys.PATH, "other", 5);
        send(DataLayerKeys.PATH, DataLayerKeys.WATCH_ID, 2);
        send(DataLayerKeys.PATH, DataLayerKeys.WATCH_ID, 3);

        DataMap config = storedConfig();
        assertEquals(5, config.getInt("other"));
        assertEquals(3, config.getInt(DataLayerKeys.WATCH_ID));
    }

    @Test
    public void otherPathsAreIgnored()
    {
        // Connecting with nothing stored gives id 1, the only update expected.
        connectedService();
        send("/other", DataLayerKeys.WATCH_ID, 4);
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        client.connect();
        // A data item written straight to /other, beside the message on that path, must not be
        // taken as config.
        Wearable.DataApi.putDataItem(client, PutDataRequest.create("/other").setData(new DataMap().toByteArray()));

        assertEquals(Collections.singletonList(1), ids);
        // The config at PATH must still have no watch id.
        assertFalse(storedConfig().containsKey(DataLayerKeys.WATCH_ID));
    }
}
