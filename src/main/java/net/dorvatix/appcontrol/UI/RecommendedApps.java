/*
 * Dialog listing recommended apps in a grid of up to three rows of three, each cell an icon with a
 * Download label that opens the app's store page. Online, onCreateView requests the banner list
 * and builds cells from the image URLs and links in the response; offline, it builds cells from a
 * built-in list of drawable icons. Both paths share the same row placement rule and show a
 * more-apps button when there are more than nine entries. A cancel button dismisses the dialog and
 * an exit button finishes the host activity.
 */
package net.dorvatix.appcontrol.UI;

import static net.dorvatix.appcontrol.Server.ServerConfig.app_id;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import net.dorvatix.appcontrol.Functions.Recommandation;
import net.dorvatix.appcontrol.Push.FCMActivity;
import net.dorvatix.appcontrol.R;
import net.dorvatix.appcontrol.Server.Server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedApps extends DialogFragment {
    public boolean more_apps = false;
    private int more_apps_size = 10;
    /**
     * Built-in entries for the offline path; cleared before being filled so a recreated view does
     * not collect duplicates.
     */
    private List<Recommandation> localSuggestion = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.recomended_app, container, false);
        Button button_cancel = rootView.findViewById(R.id.btn_cancel_dialog);
        Button button_exit = rootView.findViewById(R.id.btn_exit_dialog);

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendedApps.this.dismiss();

            }
        });

        button_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this dialog.
                getActivity().finish();
            }
        });
        if (FCMActivity.isNetworkAvailable(getActivity())) {
            //Load Json object Recommendation Apps
            RequestParams requestParams = new RequestParams();
            // The view is returned before the response arrives, so the rows stay empty until
            // onSuccess builds them.
            Server.get("/bannerstatus/" + app_id, requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONArray response) {
                    super.onSuccess(statusCode, response);

                    // The fragment may be detached by the time the response arrives, and the cell
                    // builders need the activity to create views.
                    if (getActivity() == null) return;
                    try {
                        // A JSONException from a missing key stops building; cells added before it
                        // stay in the rows.
                        createRemoteSuggestion(rootView, response);

                    } catch (JSONException e) {

                    }

                }


            });
        } else {
            localSuggestion.clear();
            // A single entry pairs a bundled drawable with a store package id.
            Recommandation recommended = new Recommandation(R.drawable.samsunglogo, "aminapps.tv.remote.control.samsung");
            localSuggestion.add(recommended);
            createLocalSuggestion(rootView, localSuggestion);
        }


        return rootView;
    }

    /**
     * Places entries by 1-based position: 1 to 3 go to the first row, 4 to 6 to the second, 7 to 9
     * to the third, and later entries get no cell. Rows two and three are hidden first and shown
     * only when an entry lands in them, e.g. five entries put three in row one, two in row two,
     * and leave row three hidden.
     */
    public void createLocalSuggestion(View rootview, final List<Recommandation> localSuggestion) {
        Button bmore_apps = rootview.findViewById(R.id.more_apps);
        LinearLayout firstligne = rootview.findViewById(R.id.firstligne);
        LinearLayout secondligne = rootview.findViewById(R.id.secondligne);
        LinearLayout thirdligne = rootview.findViewById(R.id.thirdligne);
        secondligne.setVisibility(View.GONE);
        thirdligne.setVisibility(View.GONE);
        for (int i = 1; i < localSuggestion.size() + 1; i++) {
            if (i <= 3) {
                firstligne.addView(createLinear(i, localSuggestion.get(i - 1).icon, localSuggestion.get(i - 1).link));
                Log.e("i reco", i + " " + "first ligne");
            }
            if (i > 3 && i <= 6) {
                secondligne.setVisibility(View.VISIBLE);
                secondligne.addView(createLinear(i, localSuggestion.get(i - 1).icon, localSuggestion.get(i - 1).link));
                Log.e("i reco", i + " " + "second ligne");
            }
            if (i > 6 && i <= 9) {
                thirdligne.setVisibility(View.VISIBLE);
                thirdligne.addView(createLinear(i, localSuggestion.get(i - 1).icon, localSuggestion.get(i - 1).link));
                Log.e("i reco", i + " " + "Third ligne");
            }

        }
        // Entries past nine have no cell, so the more-apps button is shown for them, e.g. twelve
        // entries place nine cells and show the button, while nine or fewer hide it.
        if (localSuggestion.size() > 9) {
            bmore_apps.setVisibility(View.VISIBLE);
        } else bmore_apps.setVisibility(View.GONE);
    }

    /**
     * Builds one vertical cell for a bundled drawable; the icon and the label both open the market
     * page for the given package id.
     */
    public LinearLayout createLinear(int i, int icon, final String app) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // One LayoutParams object, wrap-content with margins of 30, 15, 10 and 5 pixels, is shared
        // by the icon and the label.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(30, 15, 10, 5);

        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(icon);
        // The zoomin animation is attached to the icon of every cell.
        Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        imageView.setAnimation(pulse);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));

            }
        });

        TextView textView = new TextView(getActivity());
        textView.setText("Download");
        textView.setTextColor(Color.WHITE);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(lp);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
            }
        });


        linearLayout.addView(imageView);
        imageView.setLayoutParams(lp);
        linearLayout.addView(textView);

        return linearLayout;
    }

    /**
     * Same cell layout as createLinear, but the icon is loaded from a URL through Universal Image
     * Loader, and the shared params give both the icon and the label a fixed 200 by 200 pixel
     * size.
     */
    public LinearLayout createRemoteLinear(int i, String icon, final String app) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(200, 200);
        lp.setMargins(30, 15, 10, 5);

        ImageView imageView = new ImageView(getActivity());
        // Images are cached in memory and on disk, so an icon already fetched can be served from
        // the cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(options)
                .build();
        // The shared ImageLoader needs a configuration before displayImage is called, so it is
        // initialized here with the caching options before each load.
        ImageLoader.getInstance().init(config);
        // Loading is asynchronous; the cell is returned before the image arrives.
        ImageLoader.getInstance().displayImage(icon, imageView);
        Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        imageView.setAnimation(pulse);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
            }
        });

        TextView textView = new TextView(getActivity());
        textView.setText("Download");
        textView.setTextColor(Color.WHITE);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(lp);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
            }
        });


        linearLayout.addView(imageView);
        imageView.setLayoutParams(lp);
        linearLayout.addView(textView);

        return linearLayout;
    }

    /**
     * Same row placement as createLocalSuggestion, with the image URL read from emoticon and the
     * package id from link; i - 1 turns the 1-based position into the array index. Objects past
     * the ninth are still read with getJSONObject but get no cell.
     */
    public void createRemoteSuggestion(View rootview, JSONArray jsonArray) throws JSONException {
        Button bmore_apps = rootview.findViewById(R.id.more_apps);
        LinearLayout firstligne = rootview.findViewById(R.id.firstligne);
        LinearLayout secondligne = rootview.findViewById(R.id.secondligne);
        LinearLayout thirdligne = rootview.findViewById(R.id.thirdligne);
        secondligne.setVisibility(View.GONE);
        thirdligne.setVisibility(View.GONE);
        for (int i = 1; i < jsonArray.length() + 1; i++) {
            JSONObject obj = jsonArray.getJSONObject(i - 1);

            if (i <= 3) {
                firstligne.addView(createRemoteLinear(i, obj.getString("emoticon"), obj.getString("link")));
                Log.e("i reco", i + " " + "first ligne");
            }
            if (i > 3 && i <= 6) {
                secondligne.setVisibility(View.VISIBLE);
                secondligne.addView(createRemoteLinear(i, obj.getString("emoticon"), obj.getString("link")));
                Log.e("i reco", i + " " + "second ligne");
            }
            if (i > 6 && i <= 9) {
                thirdligne.setVisibility(View.VISIBLE);
                thirdligne.addView(createRemoteLinear(i, obj.getString("emoticon"), obj.getString("link")));
                Log.e("i reco", i + " " + "Third ligne");
            }

        }
        // Button visibility depends on the full response length, not on the nine cells placed.
        if (jsonArray.length() > 9) {
            bmore_apps.setVisibility(View.VISIBLE);
        } else bmore_apps.setVisibility(View.GONE);
    }


}
