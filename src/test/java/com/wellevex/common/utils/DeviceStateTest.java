/*
 * Checks two device helpers: UDIDUtils returns a stored udid when there is one, otherwise
 * generates a UUID and keeps it for the next call, and NetworkStateManager reports the active
 * connection state. The udid helper turns the callback-based getUDID into a blocking call.
 */
package com.wellevex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.wellevex.common.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    /**
     * getUDID answers through a Kotlin callback that must return Unit; the future turns that
     * answer into a value, waiting at most 10 s.
     */
    private static String udid(Context context) throws Exception {
        CompletableFuture<String> udid = new CompletableFuture<>();
        UDIDUtils.getUDID(context, id -> {
            udid.complete(id);
            return kotlin.Unit.INSTANCE;
        });
        return udid.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void udidIsTheStoredOneElseAGeneratedOneThatIsThenKept() throws Exception {
        Context context = TestApp.start();
        // A stored udid is returned as it is.
        SpUtils.putString(context, "udid", "stored-udid");
        assertEquals("stored-udid", udid(context));

        SpUtils.remove(context, "udid");
        // Both keys are removed, so the udid must be generated.
        SpUtils.remove(context, "ad_id");
        String generated = udid(context); // no Play services here: no advertising id
        // A round trip through UUID.fromString shows the generated id is a canonical UUID string.
        assertEquals(generated, UUID.fromString(generated).toString());
        // A second call returns the same id, so the generated one was stored.
        assertEquals(generated, udid(context));
    }

    @Test
    public void networkStateFollowsTheConnectivity() throws Exception {
        Context context = TestApp.start(); // the init provider hands the context on
        // The state is already known right after start.
        assertNotEquals(NetworkState.STATE_UNKNOWN, NetworkStateManager.getNetworkState());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the state reads DISCONNECTED.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(NetworkState.STATE_DISCONNECTED, NetworkStateManager.getNetworkState());
    }
}
