/*
 * Builds the discovery tab: inflates fragment_discovery, pads its root by the status bar height,
 * appends four tappable DiscoveryItem rows to discovery_layout, then adds a centered footer that
 * receives a banner ad. Tapping either of the first two rows opens KnowledgeListActivity with
 * KNOWLEDGE_TYPE 1 or 2 and records an analytics event; the other two rows open WebNewsActivity
 * and NewsActivity. initAd must run after footerLayout exists, because the banner callback adds
 * into it. The adHelper it creates is released in onDestroy, or when initAd runs again.
 */
package com.android.eyeshield.fragment;

import ad.sdk.banner.BannerAdHelper;
import ad.sdk.callback.BannerAdListener;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.eyeshield.EyeApplication;
import com.android.eyeshield.R;
import com.android.eyeshield.activity.KnowledgeListActivity;
import com.android.eyeshield.activity.NewsActivity;
import com.android.eyeshield.activity.WebNewsActivity;
import com.android.eyeshield.analytics.EventTracker;
import com.android.eyeshield.util.ScreenUtils;
import com.android.eyeshield.view.DiscoveryItem;

public class DiscoveryFragment extends Fragment {
  private BannerAdHelper adHelper;
  private View rootView;
  private LinearLayout discoveryLayout;
  private LinearLayout footerLayout;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // Every row and resource lookup below goes through the activity, so with none attached no view
    // is built.
    if (getActivity() == null) {
      return null;
    }
    rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
    discoveryLayout = (LinearLayout) rootView.findViewById(R.id.discovery_layout);
    rootView.findViewById(R.id.root_layout).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
    DiscoveryItem item = new DiscoveryItem(getActivity());
    item.setItemIcon(R.mipmap.discovery_eye_icon);
    item.setItemBackground(R.drawable.discovery_eye_background);
    item.setItemTitle(getActivity().getResources().getString(R.string.discovery_eye_knowledge));
    discoveryLayout.addView(item);
    item.setItemHint(getResources().getString(R.string.discovery_eye_hint));
    item.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), KnowledgeListActivity.class);
        // The eye row sends KNOWLEDGE_TYPE 1 and the food row below sends 2 to the same activity;
        // apart from the event name, that is the only difference between the two launches.
        intent.putExtra("KNOWLEDGE_TYPE", 1);
        getActivity().startActivity(intent);
        EventTracker.onEvent(getActivity(), "eye_knowledge");
      }
    });

    // The same local is reused for each row; each listener is bound to its own row before the
    // variable is reassigned.
    item = new DiscoveryItem(getActivity());
    item.setItemIcon(R.mipmap.discovery_food_icon);
    item.setItemBackground(R.drawable.discovery_food_background);
    item.setItemTitle(getActivity().getResources().getString(R.string.discovery_eye_food));
    discoveryLayout.addView(item);
    item.setItemHint(getResources().getString(R.string.discovery_food_hint));
    item.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), KnowledgeListActivity.class);
        intent.putExtra("KNOWLEDGE_TYPE", 2);
        getActivity().startActivity(intent);
        EventTracker.onEvent(getActivity(), "eye_food");
      }
    });

    item = new DiscoveryItem(getActivity());
    item.setItemIcon(R.mipmap.discovery_web_news);
    item.setItemBackground(R.drawable.discovery_web_news_background);
    item.setItemTitle(getActivity().getResources().getString(R.string.web_new_title));
    discoveryLayout.addView(item);
    item.setItemHint(getResources().getString(R.string.web_new_content));
    item.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The web and news rows start their activities without recording an analytics event,
        // unlike the two knowledge rows.
        Intent intent = new Intent(getActivity(), WebNewsActivity.class);
        getActivity().startActivity(intent);
      }
    });

    item = new DiscoveryItem(getActivity());
    item.setItemIcon(R.mipmap.discovery_news_icon);
    item.setItemBackground(R.drawable.discovery_news_background);
    item.setItemTitle(getActivity().getResources().getString(R.string.discovery_news));
    discoveryLayout.addView(item);
    item.setItemHint(getResources().getString(R.string.discovery_news));
    item.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), NewsActivity.class);
        getActivity().startActivity(intent);
      }
    });

    // Container for the banner ad below the discovery items
    footerLayout = new LinearLayout(getActivity());
    footerLayout.setGravity(Gravity.CENTER);
    discoveryLayout.addView(footerLayout);
    // The horizontal padding is a raw 5 pixels, while top and bottom use padding_10, which
    // getDimension converts to pixels and the cast truncates.
    footerLayout.setPadding(5, (int) getActivity().getResources().getDimension(
                    R.dimen.padding_10), 5,
            (int) getActivity().getResources().getDimension(R.dimen.padding_10));
    // Called last so footerLayout is already in the hierarchy when the banner callback adds to it.
    initAd();

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // adHelper stays null when initAd returned early, so destruction is skipped in that case.
    if (adHelper != null) {
      adHelper.destroy(getActivity());
    }
  }

  private void initAd() {
    // When isProtectEnabled is false no banner is requested, and the footer remains an empty
    // padded strip.
    if (!EyeApplication.getInstance().isProtectEnabled()) {
      return;
    }
    // A rebuilt view replaces the helper, so the earlier one is destroyed first.
    if (adHelper != null) {
      adHelper.destroy(getActivity());
    }
    adHelper = new BannerAdHelper();
    adHelper.setAdIds("","", "AD_APP_ID", "AD_POSITION_ID");
    // The banner arrives through onAdViewReady rather than as a return value.
    adHelper.loadBanner(getActivity(), new BannerAdListener() {
      @Override
      public void onAdViewReady(View adView) {
        super.onAdViewReady(adView);
        // Added from the callback, whenever the banner becomes ready; if the view is rebuilt,
        // onCreateView destroys the old helper and creates a new helper and new footer.
        footerLayout.addView(adView);
      }

      @Override
      public void onAdClosed() {
        // Closing the ad only defers to the base listener; nothing here removes the view from the
        // footer.
        super.onAdClosed();
      }
    });
  }
}
