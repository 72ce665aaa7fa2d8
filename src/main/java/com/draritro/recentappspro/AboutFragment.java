/*
 * An About screen: inflates its layout, makes this fragment the click listener of every clickable
 * view, loads a promotional image from a remote address with Picasso, and shows the installed
 * version name. onClick picks the action by view id. Some ids lead to AppUtils helpers for store
 * pages, and the rest lead to openLink for fixed web addresses held in fields.
 */
package com.draritro.recentappspro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class AboutFragment extends Fragment implements View.OnClickListener {

    ImageView adImage;
    CardView adCard;
    Button shareButton;
    Button rateUsButton;
    TextView developerNameText;
    ImageView facebookImage;
    ImageView twitterImage;
    ImageView gPlusImage;
    /**
     * Profile addresses opened through openLink by the three social icons in onClick.
     */
    String facebookUrl = "https://www.facebook.com/sampleappstudio";
    String twitterUrl = "https://twitter.com/SampleStudio";
    String gPlusUrl = "https://plus.google.com/u/0/b/100000000000000000000/100000000000000000000/posts";

    /**
     * Wraps the URL in an ACTION_VIEW intent, so any app registered for that scheme can open it.
     * Unlike the AppUtils launch helpers, nothing here catches ActivityNotFoundException, so a
     * device with no handler throws to the caller.
     */
    public static void openLink(String url, final Activity activity) {
        Uri uri = Uri.parse(url);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(goToMarket);
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id, so a view's case only runs if onCreateView registered this
        // fragment as that view's listener.
        int id = view.getId();
        switch (id) {

            // Both the ad card and the ad image register this listener and open the promoted app.
            case R.id.imgAd1:
            case R.id.viewAd1:
                AppUtils.openMarketApp("com.greatapps.appssalesfree", getActivity());
                break;
            case R.id.btnRateUs:
                AppUtils.openPlayStore(getActivity());
                break;

            // The share button opens the developer's store page through
            // AppUtils.openDeveloperPage; no share intent is built.
            case R.id.btnShare:
                AppUtils.openDeveloperPage(getActivity());
                break;
            // The name text opens a fixed website through the same openLink path as the social
            // icons.
            case R.id.txtYogeshDama:
                openLink("http://www.developer.example", getActivity());
                break;
            case R.id.imgFB:
                openLink(facebookUrl, getActivity());
                break;
            case R.id.imgTweeter:
                openLink(twitterUrl, getActivity());
                break;
            case R.id.imgGPlus:
                openLink(gPlusUrl, getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.aboutapp_layout, container, false);
        adImage = (ImageView) mainView.findViewById(R.id.imgAd1);
        adImage.setOnClickListener(this);
        // Picasso fetches the image off the UI thread and sets it on adImage when it arrives, so
        // the view shows its layout content until then.
        Picasso.with(getActivity()).load("https://i.imgur.com/Y87yuPU.png").into(adImage);
        adCard = (CardView) mainView.findViewById(R.id.viewAd1);
        adCard.setOnClickListener(this);
        rateUsButton = (Button) mainView.findViewById(R.id.btnRateUs);
        rateUsButton.setOnClickListener(this);
        shareButton = (Button) mainView.findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);
        developerNameText = (TextView) mainView.findViewById(R.id.txtYogeshDama);
        developerNameText.setOnClickListener(this);
        facebookImage = (ImageView) mainView.findViewById(R.id.imgFB);
        facebookImage.setOnClickListener(this);
        twitterImage = (ImageView) mainView.findViewById(R.id.imgTweeter);
        twitterImage.setOnClickListener(this);
        gPlusImage = (ImageView) mainView.findViewById(R.id.imgGPlus);
        gPlusImage.setOnClickListener(this);
        TextView version = (TextView) mainView.findViewById(R.id.txtVersion);
        try {
            String pkg = getActivity().getApplicationContext().getPackageName();
            // Flags 0 asks only for basic package data, which includes versionName; if the lookup
            // throws NameNotFoundException the text becomes 'Version: ?' instead.
            PackageInfo packageInfo = getActivity().getApplicationContext().getPackageManager().getPackageInfo(pkg, 0);
            String versionName = packageInfo.versionName;
            version.setText("Version: " + versionName);

        } catch (PackageManager.NameNotFoundException e) {
            version.setText("Version: ?");
        }
        return mainView;
    }
}
