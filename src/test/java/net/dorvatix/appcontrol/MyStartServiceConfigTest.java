/*
 * Starts MyStartServiceConfig against the PanelTest server and checks what it stores. Config rows
 * from adsstat/38 go into the SQLite table, and items from hadsstatus/38 and interstitialstatus/38
 * go into the two Constants lists. Routes that a test does not write answer 404, so each test sees
 * only its own data.
 */
package net.dorvatix.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import net.dorvatix.appcontrol.Database.HouseAds;
import net.dorvatix.appcontrol.Functions.Constants;
import net.dorvatix.appcontrol.Push.MyStartServiceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyStartServiceConfigTest extends PanelTest {
    /**
     * The panel's emoticon field ends up in the item's image field.
     */
    private static final String ITEM = "[{\"link\": \"com.example.one\", \"title\": \"One\", \"emoticon\": \"http://127.0.0.1/one.png\"}]";

    private void startService() {
        // create runs onCreate, then startCommand runs onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyStartServiceConfig.class).create().startCommand(0, 1);
    }

    private static void assertItem(List<HouseAds> items) {
        assertEquals(1, items.size());
        assertEquals("com.example.one", items.get(0).link);
        assertEquals("One", items.get(0).title);
        assertEquals("http://127.0.0.1/one.png", items.get(0).image);
    }

    @Test
    public void storesConfigRowsOnePerLibelleSkippingIncompleteOnes() throws Exception {
        // Traced: banner 1 is stored, noStatus is skipped for lacking a status, and interstitial 0
        // is stored. The second banner then replaces the first, leaving banner 2 and interstitial
        // 0, and the string statuses come back as ints.
        serve("adsstat/38", "[{\"libelle\": \"banner\", \"status\": \"1\"}, {\"libelle\": \"noStatus\"},"
                + " {\"libelle\": \"interstitial\", \"status\": \"0\"}, {\"libelle\": \"banner\", \"status\": \"2\"}]");
        startService();
        await(() -> config().size() == 2);
        assertEquals(Map.of("banner", 2, "interstitial", 0), config());
    }

    @Test
    public void fillsHouseAds() throws Exception {
        serve("hadsstatus/38", ITEM);
        startService();
        await(() -> !Constants.houseads.isEmpty());
        assertItem(Constants.houseads);
    }

    @Test
    public void fillsInterstitial() throws Exception {
        serve("interstitialstatus/38", ITEM);
        startService();
        await(() -> !Constants.interstitial.isEmpty());
        assertItem(Constants.interstitial);
    }

    @Test
    public void refreshesConfigEveryHour() throws Exception {
        serve("adsstat/38", "[{\"libelle\": \"banner\", \"status\": \"1\"}]");
        startService();
        // Two adsstat requests are expected once the service has started.
        await(() -> count("/adsstat/38") == 2 && Integer.valueOf(1).equals(config().get("banner")));

        // The file is rewritten before the clock moves, so the request that the hour triggers
        // reads status 5 and is the third one.
        serve("adsstat/38", "[{\"libelle\": \"banner\", \"status\": \"5\"}]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        await(() -> Integer.valueOf(5).equals(config().get("banner")));
        assertEquals(3, count("/adsstat/38"));
    }

    @Test
    public void makesNoRequestWithoutNetwork() throws Exception {
        serve("hadsstatus/38", ITEM);
        serve("interstitialstatus/38", ITEM);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        startService();
        // The pause gives any request time to reach the server before the empty checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requests.isEmpty());
        assertTrue(Constants.houseads.isEmpty());
        assertTrue(Constants.interstitial.isEmpty());
    }
}
