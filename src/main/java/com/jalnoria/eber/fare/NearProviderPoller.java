/*
 * Polls for nearby providers every two seconds while started. A single-thread scheduled executor
 * posts a message to a Handler, and the Handler reads the controller's current position and, when
 * it is set, asks the loader for providers near it. setCallbacks must run before startPolling,
 * because the scheduled task uses the Handler that setCallbacks creates. The polling flag guards
 * both ends, so a second start makes no second executor and a stop without a start does nothing.
 */
package com.jalnoria.eber.fare;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalnoria.eber.booking.NearbyProviderLoader;
import com.jalnoria.eber.main.MainDrawerActivity;
import com.jalnoria.eber.map.MapFragment;
import com.jalnoria.eber.util.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NearProviderPoller {
    /**
     * Created afresh on each start, because a shut-down executor cannot be scheduled again.
     */
    private ScheduledExecutorService pollExecutor;
    private Handler statusHandler;
    private boolean polling;

    private MapServicesController tripListener;
    private NearbyProviderLoader mapUpdater;

    public NearProviderPoller(MapFragment mapFragment,
                              MainDrawerActivity drawerActivity,
                              View rootView) {
    }

    /**
     * Runs on the executor thread and only posts a message, so the position read and the provider
     * request happen on the Handler's thread; statusHandler is null until setCallbacks runs.
     */
    private void postStatusCheck() {
        final Message message = statusHandler.obtainMessage();
        statusHandler.sendMessage(message);
    }

    public void setCallbacks(MapServicesController tripManager,
                             NearbyProviderLoader mapDataLoader) {
        tripListener = tripManager;
        mapUpdater = mapDataLoader;

        // Handler() binds to the looper of the thread calling setCallbacks, so handleMessage runs
        // there.
        statusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Logger.i("MainDrawerActivity", "Check Trip Status");
                final LatLng currentLatLng = tripManager.currentLatLng;
                if (currentLatLng != null) {
                    mapDataLoader.requestNearbyProviders(currentLatLng);
                }
            }
        };
    }

    public void startPolling() {
        if (!polling) {
            pollExecutor = Executors.newSingleThreadScheduledExecutor();
            // The first run is immediate, then each next run starts two seconds after the previous
            // one ends.
            pollExecutor.scheduleWithFixedDelay(this::postStatusCheck,
                    0, 2, TimeUnit.SECONDS);
            Logger.i("MapFragment", "Near provider Schedule Start");
            polling = true;
        }
    }

    public void stopPolling() {
        if (polling) {
            Logger.i("MapFragment", "Near provider Schedule Stop");
            // Can block the caller for up to 60 seconds twice: once for a graceful shutdown, then
            // again after shutdownNow. An interrupt ends the wait, forces shutdownNow and restores
            // the thread's interrupt flag.
            pollExecutor.shutdown();
            try {
                if (!pollExecutor.awaitTermination(60L, TimeUnit.SECONDS)) {
                    pollExecutor.shutdownNow();
                    if (!pollExecutor.awaitTermination(60L, TimeUnit.SECONDS))
                        Logger.i("MapFragment", "Pool did not terminate");
                }
            } catch (InterruptedException ex) {
                Logger.e("MapFragment", ex);
                pollExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            polling = false;
        }
    }
}
