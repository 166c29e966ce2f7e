/*
 * Base class for tests that need the panel routes. Before each test it starts PanelStub on a free
 * loopback port over a fresh temporary folder, points the appcontrol.server property at it and
 * gives Constants new empty lists. After each test it closes the socket, which ends the server's
 * accept loop.
 */
package net.dorvatix.appcontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.dorvatix.appcontrol.Database.DatabaseHandler;
import net.dorvatix.appcontrol.Functions.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import stubs.PanelStub;

/** Serves the panel's routes on 127.0.0.1 from the files that a test writes, and records each request's path. */
public abstract class PanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The server thread appends here while the test thread reads, hence a copy-on-write list;
     * paths keep their leading slash, as in /adsstat/38.
     */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    protected String base;
    private ServerSocket panel;

    @Before
    public void startPanel() throws IOException {
        panel = PanelStub.start(0, folder.getRoot().toPath(), requests::add);
        base = "http://127.0.0.1:" + panel.getLocalPort() + "/";
        System.setProperty("appcontrol.server", base);
        Constants.houseads = new ArrayList<>();
        Constants.interstitial = new ArrayList<>();
    }

    @After
    public void stopPanel() throws IOException {
        panel.close();
    }

    protected void serve(String path, byte[] body) throws IOException {
        // The route bannerstatus/38 becomes the file bannerstatus/38 in the folder; serving the
        // same path again overwrites it.
        Path file = folder.getRoot().toPath().resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, body);
    }

    protected void serve(String path, String json) throws IOException {
        serve(path, json.getBytes());
    }

    /**
     * Counts exact matches only, so the path needs its leading slash.
     */
    protected long count(String path) {
        return requests.stream().filter(path::equals).count();
    }

    /** The config rows that the library stored, libelle to status. */
    protected static Map<String, Integer> config() {
        Map<String, Integer> rows = new HashMap<>();
        // A second helper on the same database name reads what the library wrote; it is closed
        // even if the query throws.
        DatabaseHandler handler = new DatabaseHandler(RuntimeEnvironment.getApplication());
        try (Cursor cursor = handler.getReadableDatabase().rawQuery("SELECT libelle, status FROM config", null)) {
            while (cursor.moveToNext()) {
                rows.put(cursor.getString(0), cursor.getInt(1));
            }
        } finally {
            handler.close();
        }
        return rows;
    }

    /** Runs the main looper, where the library's HTTP answers arrive, until done holds; a collection comes first, as it may on a device. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of 25 ms, about five seconds. The forced collection between
        // sleep and idle means that a response handler reachable only through weak references
        // would be lost before its answer is handed on.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            System.gc();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
