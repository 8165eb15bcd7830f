/*
 * Shows the discover tab as a list of item titles, and a chosen item's page in a WebView in place
 * of the list. lazyLoad runs only once the views exist and the tab is visible. Each time, it shows
 * the list again and fetches the items through mCallback, which refills mItems and the adapter.
 * Item clicks index mItems by the row position.
 */
package com.brasavel.capsule.ui.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.DiscoverItem;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover tab of the main screen (NotificationCenter.TYPE_DISCOVER): the server's discover
 * items (GET_DISCOVER_LIST), and the chosen item's page in a WebView. Each time the tab shows,
 * the list is fetched again and shown in place of the page. The items are the same for every watch.
 */
public class GoWebFragment extends LazyFragment implements MainTabActivity.UpdateAble,
        AdapterView.OnItemClickListener {
    /**
     * Set once onCreateView has built the views. lazyLoad needs this and the inherited isVisible
     * flag.
     */
    private boolean isPrepared;
    private ListView mListView;
    private WebView mWebView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Kept in the same order as the adapter's titles, so a row position indexes this list.
     */
    private final List<DiscoverItem> mItems = new ArrayList<DiscoverItem>();

    private final BaseApi.SampleCallback mCallback = new BaseApi.SampleCallback() {
        @Override
        public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> rb, Object tag) {
            // Drops results that arrive after the fragment has left its activity.
            if (getActivity() == null) {
                return;
            }
            if (success) {
                mItems.clear();
                // A null object gives an empty list, not an error.
                if (rb.getObject() != null) {
                    mItems.addAll((List<DiscoverItem>) rb.getObject());
                }
                mAdapter.clear();
                for (DiscoverItem item : mItems) {
                    mAdapter.add(item.getTitle());
                }
            } else {
                // An empty message falls back to the generic network error text.
                ToastUtil.show(getActivity(), StringUtil.isEmpty(msg)
                        ? getString(R.string.unknown_network_error) : msg);
            }
        }

        @Override
        public void onFailure(Exception e, ApiEnum apiInt, Object tag) {
            // Failures take the same path with a null msg, so they show the generic error.
            onApiResult(false, null, apiInt, null, tag);
        }
    };

    public static GoWebFragment newInstance() {
        return new GoWebFragment();
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_web, container, false);
        mListView = (ListView) root.findViewById(R.id.lvDiscover);
        mWebView = (WebView) root.findViewById(R.id.wvDiscover);
        // A WebViewClient keeps page navigation inside this WebView instead of handing links to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        isPrepared = true;
        // Covers the case where the tab is already visible when the views are created.
        lazyLoad();
        return root;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        // Each load goes back from a shown page to the list.
        mWebView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        User user = App.getUser(getActivity());
        // Without a user nothing is fetched, and the old items stay.
        if (user != null) {
            SWHttpApi.getDiscoverList(mCallback, user.getId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mListView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        // The position indexes mItems, which is filled in the adapter's order.
        mWebView.loadUrl(mItems.get(position).getUrl());
    }

    @Override
    public void onUpdate(HolderBean holderBean) {
    }

    @Override
    public int getTitleRes() {
        return R.string.go_web;
    }
}
