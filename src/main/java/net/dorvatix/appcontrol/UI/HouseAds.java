/*
 * Full-screen dialog that shows one randomly chosen interstitial ad. When its view is created it
 * requests the app's interstitial list, replaces the shared Constants.interstitial list with the
 * response, picks one entry, loads its image and wires the buttons. Cancel dismisses the dialog,
 * while the download button and the image both open the store page whose id is the chosen entry's
 * link.
 */
package net.dorvatix.appcontrol.UI;

import static net.dorvatix.appcontrol.Server.ServerConfig.app_id;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Random;

import net.dorvatix.appcontrol.Database.ImageDownloaderTask;
import net.dorvatix.appcontrol.Functions.Constants;
import net.dorvatix.appcontrol.R;
import net.dorvatix.appcontrol.Server.Server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseAds extends DialogFragment {
    /**
     * The entry picked in the response callback; the click listeners read it, and they are only
     * attached after it is set.
     */
    private net.dorvatix.appcontrol.Database.HouseAds houseads = null;
    public String link = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen theme without a title bar makes the dialog cover the whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.house_ads, container, false);

        Random randomGenerator = new Random();

    

        //Load Json Interstitial
        RequestParams requestParams = new RequestParams();

        // The view is returned at once and filled in when the response arrives, so until then it
        // shows no image and its buttons have no listeners.
        Server.get("/interstitialstatus/" + app_id, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONArray response) {
                super.onSuccess(statusCode, response);
                try {
                    // Clearing first replaces whatever the service stored, so the list holds only
                    // this response; a JSONException partway leaves it partly filled and nothing
                    // is shown.
                    Constants.interstitial.clear();

                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);

                        net.dorvatix.appcontrol.Database.HouseAds houseads = new net.dorvatix.appcontrol.Database.HouseAds();
                        houseads.link = obj.getString("link");
                        houseads.title = obj.getString("title");
                        houseads.image = obj.getString("emoticon");
                        Constants.interstitial.add(houseads);

                    }

                    // With no entries the view keeps its inflated state; returning here also
                    // avoids nextInt(0), which would throw.
                    if (Constants.interstitial.isEmpty()) return;
                    // nextInt(size) yields 0 to size-1, e.g. three entries give index 0, 1 or 2.
                    int randomInt = randomGenerator.nextInt(Constants.interstitial.size());
                    houseads = Constants.interstitial.get(randomInt);
                    Button btn_exit = rootView.findViewById(R.id.ha_cancel);
                    ImageView full_image = rootView.findViewById(R.id.full_img);
                    final Button ha_download = rootView.findViewById(R.id.ha_download);

                    ImageDownloaderTask task = new ImageDownloaderTask(full_image);
                    // The image field holds the URL from the emoticon key, which the task
                    // downloads into full_image.
                    task.execute(houseads.image);


                    btn_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HouseAds.this.dismiss();
                        }
                    });
                    ha_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The link is used as the store package id in a market: URI.
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + houseads.link)));

                        }
                    });
                    full_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + houseads.link)));

                        }
                    });

                } catch (JSONException e) {

                }

            }


        });

    

        return rootView;
    }
}
