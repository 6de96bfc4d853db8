/*
 * Shows a paged news feed in a RecyclerView and turns background fetch results into list updates
 * on the main thread. loadNews runs NewsApi.fetchNews on TaskExecutor with the current page and
 * cursor, parses the "list" array into NewsItem objects, and reports back only through handler
 * messages: a batch to append, then a pull-to-refresh state code. The handler owns every change to
 * newsItems and the adapter; on page 0 it also hands itself to AdLauncher.launch, and a
 * MSG_SHOW_DISCOVERY_CARD message loads an ad view that is inserted at position 1 and removed when
 * closed. Pulling up increments page before each further load.
 */
package com.android.eyeshield.fragment;

import ads.core.listener.BannerAdListener;
import ads.core.loader.NativeAdLoader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.eyeshield.R;
import com.android.eyeshield.ad.AdLauncher;
import com.android.eyeshield.activity.WebActivity;
import com.android.eyeshield.task.TaskExecutor;
import com.android.eyeshield.util.ScreenUtils;
import com.android.eyeshield.news.NewsApi;
import com.android.eyeshield.news.NewsItem;
import com.android.eyeshield.news.NewsListAdapter;
import com.android.eyeshield.pull_to_re.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewsFragment
 */
public class NewsFragment extends Fragment {

    private View rootView;
    private RecyclerView newsList;
    private NewsListAdapter newsAdapter;
    private List<NewsItem> newsItems = new ArrayList<>();
    /**
     * Bound to the main looper, so messages sent from the worker thread are handled on the UI
     * thread, where views and the adapter's list may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // refresh states: 0 = loaded, 1 = failed, 2 = no more data
            if (MSG_REFRESH_FEED == msg.what) {
                // The unchecked cast holds because MSG_REFRESH_FEED is the only code sent with an
                // object, and it always carries the worker's List<NewsItem>.
                newsItems.addAll((List<NewsItem>) msg.obj);
                newsAdapter.notifyDataSetChanged();
                // Page 0 is the first batch; after any load-more page is at least 1, so the launch
                // runs for the first page only.
                if (page == 0) {
                    AdLauncher.launch(getActivity(), handler);
                }
            } else if (MSG_CALLBACK_SUCCESS == msg.what) {
                refreshLayout.setRefreshState(0);
            } else if (MSG_CALLBACK_ERROR == msg.what) {
                refreshLayout.setRefreshState(1);
            } else if (MSG_CALLBACK_END == msg.what) {
                refreshLayout.setRefreshState(2);
            } else if (MSG_REMOVE_DISCOVERY_LOADING == msg.what) {
                rootView.findViewById(R.id.loading_discovery).setVisibility(View.GONE);
            } else if (MSG_SHOW_DISCOVERY_CARD == msg.what) {
                toggleDiscoveryCard();
            }
        }
    };
    private boolean loading = false;
    private PullToRefreshLayout refreshLayout;
    /**
     * Sent with page on every request and replaced by the id of the last parsed item after each
     * batch; this starting value is what the first request carries.
     */
    private int cursor = 1000000;
    /**
     * Zero-based request count: 0 for the first load, incremented in onLoadMore before loadNews
     * runs.
     */
    private int page = 0;

    private NativeAdLoader discoveryLoader;

    /**
     * Message codes dispatched by the handler; they only need to be distinct.
     */
    private static final int MSG_REFRESH_FEED = 0;
    private static final int MSG_CALLBACK_SUCCESS = 1;
    private static final int MSG_CALLBACK_ERROR = 2;
    private static final int MSG_CALLBACK_END = 3;
    private static final int MSG_REMOVE_DISCOVERY_LOADING = 4;
    private static final int MSG_SHOW_DISCOVERY_CARD = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no activity there is nothing to inflate against, so no view is created.
        if (getActivity() == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_news_layout, container, false);
        // Top padding equal to the status bar height keeps the content below it.
        rootView.findViewById(R.id.root_layout).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh_layout);
        // Pull-down is off here and canPullDown also returns false, so only pull-up (load more)
        // can fire.
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setOnPullRefreshListener(new PullToRefreshLayout.OnPullRefreshListener() {

            @Override
            public boolean canPullDown() {
                return false;
            }

            @Override
            public boolean canPullUp() {
                return true;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                page++;
                loadNews();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        newsList = (RecyclerView) rootView.findViewById(R.id.news_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        newsList.setLayoutManager(linearLayoutManager);
        newsList.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given the same newsItems list, so the handler's addAll followed by
        // notifyDataSetChanged is what refreshes the screen.
        newsAdapter = new NewsListAdapter(getActivity(), newsItems);
        newsAdapter.setItemWidth(ScreenUtils.getScreenWidth(getActivity()));
        newsList.setAdapter(newsAdapter);
        newsAdapter.setOnItemClickListener(new NewsListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(NewsItem model, int position) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // The item's URL and title travel to WebActivity under these two extra keys.
                intent.putExtra("GET_URL_TAG", model.getUrl());
                intent.putExtra("GET_TITLE_TAG", model.getTitle());
                getActivity().startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * Outcomes are reported in a fixed order: an empty list sends only END; a JSONException sends
     * only ERROR; otherwise the batch goes first and SUCCESS second, so the main looper appends
     * the items before the refresh state is set to 0.
     */
    public void loadNews() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String backJSON = NewsApi.fetchNews(page, cursor);
                try {
                    List<NewsItem> tempList = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(backJSON);
                    // "list" is read as a string and parsed again as an array; if the key is
                    // missing, getString throws and the load reports ERROR.
                    JSONArray listArray = new JSONArray(jsonObject.getString("list"));
                    // An empty page adds nothing and marks the end of data.
                    if (listArray.length() == 0) {
                        handler.sendEmptyMessage(MSG_CALLBACK_END);
                        return;
                    }
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject object = listArray.getJSONObject(i);
                        // Entries for which NewsItem.parse returns null are skipped and leave
                        // cursor unchanged.
                        NewsItem newItemModel = NewsItem.parse(object.toString());
                        if (newItemModel != null) {
                            Log.i("NewsFragment", "newItemModel item:" + newItemModel.toString());
                            tempList.add(newItemModel);
                            // The cursor follows the last entry that parses, so the next request
                            // continues after it.
                            cursor = newItemModel.getId();
                            // The loading view is hidden only if the final entry parses; with
                            // three entries whose third fails, no remove message is sent.
                            if (i == (listArray.length() - 1)) {
                                handler.sendEmptyMessage(MSG_REMOVE_DISCOVERY_LOADING);
                            }
                        }
                    }
                    // The items are added to the shared list on the main thread, together with the
                    // adapter refresh.
                    handler.obtainMessage(MSG_REFRESH_FEED, tempList).sendToTarget();
                    handler.sendEmptyMessage(MSG_CALLBACK_SUCCESS);
                } catch (JSONException e) {
                    // A failure partway through discards the partial tempList, so nothing from
                    // this page is added.
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_CALLBACK_ERROR);
                }
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * Each call builds a fresh loader and replaces the field.
     */
    private void toggleDiscoveryCard() {
        discoveryLoader = new NativeAdLoader();
        discoveryLoader.load(getActivity(), new BannerAdListener() {
            @Override
            public void onAdLoaded(View view) {
                super.onAdLoaded(view);
                NewsItem newsItemModel = new NewsItem();
                newsItemModel.setView(view);
                // The ad goes in after the first news item; with zero or one item the loaded view
                // is dropped.
                if (newsItems.size() > 1) {
                    newsItems.add(1, newsItemModel);
                    newsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing removes whatever sits at index 1, provided at least two items exist.
                if (newsItems.size() >= 2) {
                    newsItems.remove(1);
                    newsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
