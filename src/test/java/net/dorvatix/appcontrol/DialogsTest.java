/*
 * Runs the interstitial dialog UI.HouseAds and the RecommendedApps dialog in a plain Robolectric
 * activity against the HTTP server that PanelTest starts. Each test writes the route's JSON and
 * shows the dialog. It then calls await so that the main looper delivers the library's answers,
 * and checks views, visibility and the market intents that clicks start. Every icon URL points
 * back at that server, which serves a PNG from the app's resources.
 */
package net.dorvatix.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import net.dorvatix.appcontrol.UI.HouseAds;
import net.dorvatix.appcontrol.UI.RecommendedApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends PanelTest {
    private Activity activity;
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The path is relative, so the tests must run with the module folder as the working
        // directory.
        png = Files.readAllBytes(Paths.get("src/main/res/drawable/samsunglogo.png"));
        serve("icon.png", png);
    }

    /**
     * Idling the main looper runs the committed fragment transaction, so getView is filled by the
     * time it is returned.
     */
    private View show(DialogFragment dialog) {
        dialog.show(activity.getFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    /**
     * Builds a JSON array of count entries whose links run app0, app1 and on, each with the served
     * icon. For example, count 2 gives two objects with links app0 and app1, with a comma only
     * before the second.
     */
    private void serveApps(int count) throws Exception {
        StringBuilder apps = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            apps.append(i == 0 ? "" : ",").append("{\"link\": \"app").append(i).append("\", \"emoticon\": \"").append(base).append("icon.png\"}");
        }
        serve("bannerstatus/38", apps.append("]").toString());
    }

    /**
     * getNextStartedActivity hands back each started intent once, so consecutive calls each check
     * the intent from their own click.
     */
    private void assertOpensMarket(View view, String link) {
        view.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + link, intent.getDataString());
    }

    private static LinearLayout row(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Each app cell is a LinearLayout inside the row; the tests find its icon at child 0 and its
     * label at child 1.
     */
    private static LinearLayout app(View root, int row, int index) {
        return (LinearLayout) row(root, row).getChildAt(index);
    }

    @Test
    public void interstitialShowsOneItemsImageAndOpensItsLink() throws Exception {
        serve("interstitialstatus/38", "[{\"link\": \"one\", \"title\": \"One\", \"emoticon\": \"" + base + "one.png\"},"
                + " {\"link\": \"two\", \"title\": \"Two\", \"emoticon\": \"" + base + "two.png\"}]");
        serve("one.png", png);
        serve("two.png", png);
        HouseAds dialog = new HouseAds();
        View root = show(dialog);
        ImageView image = root.findViewById(R.id.full_img);
        await(() -> image.getDrawable() != null);

        // Either of the two items may be picked, so the test reads which image was fetched and
        // requires that the other never was.
        String shown = requests.contains("/one.png") ? "one" : "two";
        assertFalse(requests.contains(shown.equals("one") ? "/two.png" : "/one.png"));
        assertOpensMarket(root.findViewById(R.id.ha_download), shown);
        assertOpensMarket(image, shown);
        root.findViewById(R.id.ha_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel must remove the dialog once the main looper has run the dismissal.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void interstitialWithNothingToShowDoesNotCrash() throws Exception {
        serve("interstitialstatus/38", "[]");
        View root = show(new HouseAds());
        await(() -> requests.contains("/interstitialstatus/38"));
        // The answer comes back on a pool thread; the pause lets it reach the main looper before
        // the last idle hands it on.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ((ImageView) root.findViewById(R.id.full_img)).getDrawable());
    }

    @Test
    public void recommendedAppsLaysOutNineAppsAndMoreApps() throws Exception {
        // Eleven apps fill three rows of three and turn on more_apps; the third row's last cell is
        // the ninth entry, index 8, hence app8.
        serveApps(11);
        RecommendedApps dialog = new RecommendedApps();
        View root = show(dialog);
        await(() -> row(root, R.id.thirdligne).getChildCount() == 3);
        for (int row : new int[] {R.id.firstligne, R.id.secondligne, R.id.thirdligne}) {
            assertEquals(3, row(root, row).getChildCount());
            assertEquals(View.VISIBLE, row(root, row).getVisibility());
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.more_apps).getVisibility());
        ImageView icon = (ImageView) app(root, R.id.thirdligne, 2).getChildAt(0);
        TextView label = (TextView) app(root, R.id.thirdligne, 2).getChildAt(1);
        await(() -> icon.getDrawable() != null);
        assertEquals("Download", label.getText().toString());
        assertOpensMarket(icon, "app8");
        assertOpensMarket(label, "app8");

        // Exit finishes the hosting activity, while cancel only dismisses the dialog.
        root.findViewById(R.id.btn_exit_dialog).performClick();
        assertTrue(activity.isFinishing());
        root.findViewById(R.id.btn_cancel_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void recommendedAppsShowsSecondRowOnlyWhenNeeded() throws Exception {
        // Four apps give three cells in the first row and one in the second, with the third row
        // and more_apps both GONE.
        serveApps(4);
        View root = show(new RecommendedApps());
        await(() -> row(root, R.id.secondligne).getChildCount() == 1);
        assertEquals(3, row(root, R.id.firstligne).getChildCount());
        assertEquals(View.VISIBLE, row(root, R.id.secondligne).getVisibility());
        assertEquals(View.GONE, row(root, R.id.thirdligne).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.more_apps).getVisibility());
    }

    @Test
    public void recommendedAppsKeepsWhatCameBeforeAnEntryWithoutIcon() throws Exception {
        // The second entry has no emoticon; only app0 is laid out, and app2, which comes after it,
        // never is.
        serve("bannerstatus/38", "[{\"link\": \"app0\", \"emoticon\": \"" + base + "icon.png\"}, {\"link\": \"app1\"},"
                + " {\"link\": \"app2\", \"emoticon\": \"" + base + "icon.png\"}]");
        View root = show(new RecommendedApps());
        await(() -> requests.contains("/bannerstatus/38") && row(root, R.id.firstligne).getChildCount() == 1);
        // The pause and idle give any further answer time to arrive before the count is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, row(root, R.id.firstligne).getChildCount());
    }

    @Test
    public void recommendedAppsDismissedBeforeTheAnswerDoesNotCrash() throws Exception {
        serveApps(1);
        RecommendedApps dialog = new RecommendedApps();
        dialog.show(activity.getFragmentManager(), "dialog");
        activity.getFragmentManager().executePendingTransactions();
        // The root is taken before dismissal so that its rows can still be read after the answer
        // lands.
        View root = dialog.getView();
        dialog.dismiss();
        activity.getFragmentManager().executePendingTransactions();
        await(() -> requests.contains("/bannerstatus/38"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The answer arrives after dismissal and must leave the row empty without throwing.
        assertEquals(0, row(root, R.id.firstligne).getChildCount());
    }

    @Test
    public void recommendedAppsOfflineShowsTheLocalSuggestion() {
        // With no active network, the dialog makes no request and shows one local entry at once,
        // so no await is needed.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        View root = show(new RecommendedApps());
        assertEquals(1, row(root, R.id.firstligne).getChildCount());
        ImageView icon = (ImageView) app(root, R.id.firstligne, 0).getChildAt(0);
        assertEquals(R.drawable.samsunglogo, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertOpensMarket(icon, "aminapps.tv.remote.control.samsung");
        assertTrue(requests.isEmpty());
    }
}
