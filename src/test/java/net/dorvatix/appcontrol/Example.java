/*
 * Unlike the tests, it uses a fixed port, 8038, so a panel must already be listening there with
 * its routes. It extends nothing, so it writes no files and does not reset the ad lists. It waits
 * through PanelTest's static await until the config table and both lists hold data, and prints
 * them. It then shows both dialogs and clicks each laid-out icon to print the link it opens.
 */
package net.dorvatix.appcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.dorvatix.appcontrol.Database.HouseAds;
import net.dorvatix.appcontrol.Functions.Constants;
import net.dorvatix.appcontrol.Push.MyStartServiceConfig;
import net.dorvatix.appcontrol.UI.RecommendedApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the app's part against the panel stand-in (README): starts the service, shows both dialogs in a plain
 * Activity and prints what the library stored and laid out. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private Activity activity;

    private String opens(View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void run() throws Exception {
        System.setProperty("appcontrol.server", "http://127.0.0.1:8038/");
        Robolectric.buildService(MyStartServiceConfig.class).create().startCommand(0, 1);
        // await gives up after 200 rounds of 25 ms, about five seconds, and then fails.
        PanelTest.await(() -> !PanelTest.config().isEmpty() && !Constants.houseads.isEmpty() && !Constants.interstitial.isEmpty());
        System.out.println("Config rows: " + PanelTest.config());
        for (HouseAds item : Constants.houseads) {
            System.out.println("House ad: " + item.title + ", " + item.link + ", " + item.image);
        }
        for (HouseAds item : Constants.interstitial) {
            System.out.println("Interstitial: " + item.title + ", " + item.link + ", " + item.image);
        }

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecommendedApps apps = new RecommendedApps();
        apps.show(activity.getFragmentManager(), "apps");
        // Spelled in full because Database.HouseAds already holds the simple name here.
        net.dorvatix.appcontrol.UI.HouseAds interstitial = new net.dorvatix.appcontrol.UI.HouseAds();
        interstitial.show(activity.getFragmentManager(), "interstitial");
        // The interstitial's view is checked first because it is null until the fragment
        // transactions run; apps was shown earlier, so its view exists by then.
        PanelTest.await(() -> interstitial.getView() != null
                && ((ImageView) interstitial.getView().findViewById(R.id.full_img)).getDrawable() != null
                && ((LinearLayout) apps.getView().findViewById(R.id.firstligne)).getChildCount() > 0);
        int[] rows = {R.id.firstligne, R.id.secondligne, R.id.thirdligne};
        for (int row = 0; row < rows.length; row++) {
            LinearLayout line = apps.getView().findViewById(rows[row]);
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < line.getChildCount(); i++) {
                // Child 0 of each app cell is its clickable icon.
                shown.append(" ").append(opens(((LinearLayout) line.getChildAt(i)).getChildAt(0)));
            }
            System.out.println("Recommended apps, row " + (row + 1) + (line.getVisibility() == View.VISIBLE ? ":" : " (hidden):") + shown);
        }
        System.out.println("More apps: " + (apps.getView().findViewById(R.id.more_apps).getVisibility() == View.VISIBLE));
        System.out.println("Interstitial shown, opens " + opens(interstitial.getView().findViewById(R.id.ha_download)));
    }
}
