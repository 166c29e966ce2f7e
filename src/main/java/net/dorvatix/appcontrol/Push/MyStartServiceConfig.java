/*
 * Background service that, when started and online, resets the shared house-ad and interstitial
 * lists in Constants, then sends asynchronous GET requests through Server for this app's ad status
 * settings, house ads and interstitials. Status entries are written by label into the
 * DatabaseHandler config, while ad entries are parsed into HouseAds objects and appended to the
 * shared lists as each response arrives. Whatever the network state, it also schedules an hourly
 * refresh of the status settings on a Handler that re-posts itself until onDestroy cancels it.
 */
package net.dorvatix.appcontrol.Push;

import static net.dorvatix.appcontrol.Server.ServerConfig.app_id;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import net.dorvatix.appcontrol.Database.DatabaseHandler;
import net.dorvatix.appcontrol.Database.HouseAds;
import net.dorvatix.appcontrol.Functions.Constants;
import net.dorvatix.appcontrol.Server.Server;
import net.dorvatix.appcontrol.UI.DailogeNotice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStartServiceConfig extends Service {
    /**
     * Refers to the service itself; every DatabaseHandler built here, including the one in the
     * hourly runnable, is constructed with it.
     */
    Context context = this;
    final DailogeNotice notice = new DailogeNotice();
    /**
     * Created together with the service on the main thread, so the hourly runnable runs on the
     * main looper; the same handler is cleared on each start and in onDestroy.
     */
    final Handler h = new Handler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service and can only start it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Fresh lists are made on every start and before any request, so results from an earlier
        // start are dropped; when offline they stay empty.
        Constants.houseads = new ArrayList<HouseAds>();
        Constants.interstitial = new ArrayList<HouseAds>();

        if (FCMActivity.isNetworkAvailable(getApplicationContext())) {


            //Load Json object Fetch Config
            final RequestParams requestParams = new RequestParams();
            // Assigned before the request is sent, because the callback reads this static field
            // when the response arrives.
            Constants.databaseHandler = new DatabaseHandler(context);

            //Load ads status config
            Server.get("/adsstat/" + app_id, requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONArray response) {
                    super.onSuccess(statusCode, response);

                    // The try sits inside the loop, so a malformed entry is skipped and the later
                    // entries are still applied; status arrives as a string and is parsed, e.g.
                    // "1" becomes 1.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            String libelle = obj.getString("libelle");
                            int status = Integer.parseInt(obj.getString("status"));
                            Constants.databaseHandler.updateConfig(libelle, status);

                        } catch (JSONException e) {

                        }

                    }
                }


            });


            //Load Json Store house ads
            Server.get("/hadsstatus/" + app_id, requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONArray response) {
                    super.onSuccess(statusCode, response);
                    // Here the try wraps the whole loop, so a JSONException on one entry stops
                    // parsing, and only the entries before it remain in Constants.houseads.
                    try {

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject obj = response.getJSONObject(i);
                            
                            HouseAds houseads = new HouseAds();

                            houseads.link = obj.getString("link");
                            houseads.title = obj.getString("title");
                            // The image URL is taken from the response's emoticon field.
                            houseads.image = obj.getString("emoticon");
                            Constants.houseads.add(houseads);

                        }

                    } catch (JSONException e) {

                    }

                }


            });


            //Load Json Interstitial
            Server.get("/interstitialstatus/" + app_id, requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONArray response) {
                    super.onSuccess(statusCode, response);
                    // Same parsing as the house ads, but results go to Constants.interstitial,
                    // which the HouseAds dialog later clears and refills from its own request.
                    try {

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject obj = response.getJSONObject(i);

                            HouseAds houseads = new HouseAds();
                            houseads.link = obj.getString("link");
                            houseads.title = obj.getString("title");
                            houseads.image = obj.getString("emoticon");
                            Constants.interstitial.add(houseads);

                        }

                            
                    } catch (JSONException e) {

                    }

                }


            });
            
            //Load Json object Fetch Config
            Constants.databaseHandler = new DatabaseHandler(context);
            // Sends the same status request again with an identical handler; both responses write
            // the same config rows, so whichever response arrives last sets each value.
            Server.get("/adsstat/" + app_id, requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONArray response) {
                    super.onSuccess(statusCode, response);

                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            String libelle = obj.getString("libelle");
                            int status = Integer.parseInt(obj.getString("status"));
                            Constants.databaseHandler.updateConfig(libelle, status);

                        } catch (JSONException e) {

                        }

                    }
                }


            });
            

        }



        final long delay = DateUtils.HOUR_IN_MILLIS;
        // Clearing pending callbacks first keeps repeated onStartCommand calls from stacking
        // several hourly loops; only the latest schedule survives.
        h.removeCallbacksAndMessages(null);
        // Runs one hour after this start and then re-posts itself with the same delay, e.g.
        // started at 10:00 it refreshes at 11:00, 12:00 and so on until onDestroy removes it.
        h.postDelayed(new Runnable() {
            public void run() {

                // No network check is made here; the request is always sent, and a new
                // DatabaseHandler replaces the shared one before the callback uses it.
                Constants.databaseHandler = new DatabaseHandler(context);
                final RequestParams requestParams = new RequestParams();
                Server.get("/adsstat/" + app_id, requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONArray response) {
                        super.onSuccess(statusCode, response);

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                String libelle = obj.getString("libelle");
                                int status = Integer.parseInt(obj.getString("status"));
                                Constants.databaseHandler.updateConfig(libelle, status);

                            } catch (JSONException e) {

                            }

                        }
                    }


                });
    
                h.postDelayed(this, delay);
            }
        }, delay);

        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, which rebuilds the lists and reschedules the refresh.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        // Removes the pending hourly runnable so no refresh fires after the service is gone.
        h.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
