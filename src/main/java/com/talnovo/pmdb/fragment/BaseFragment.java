/*
 * Base of the pages placed in the main container, giving MainActivity a title to show and a
 * refresh it can call. The attach hook stores the context, a subclass sets adapter, and refresh
 * rebinds that adapter and then recolors the view tree through ThemeColorizer. loadTrackingUrl
 * loads an address in a WebView held by the fragment and never shown.
 */
package com.talnovo.pmdb.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.util.ThemeColorizer;

/**
 * Base of the pages shown in the main container. context is set when the fragment is attached;
 * adapter is the page's list adapter, set by the subclass.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Null until onAttach has run.
     */
    protected Context context;
    protected RecyclerView.Adapter adapter;

    // Kept so the page loaded by loadTrackingUrl lives as long as this fragment.
    private WebView trackingView;

    /**
     * The page title.
     */
    public abstract String getTitle();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Called after the theme changes: the adapter's rows rebind with the new theme colors, then
     * applyTheme recolors the page.
     */
    public void refresh() {
        // adapter stays null until a subclass sets it; in that case only the recoloring runs.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        applyTheme();
    }

    /**
     * Recolors this page's view tree for the current theme. Does nothing before the view exists.
     */
    public void applyTheme() {
        // A null view, or a root that is not a ViewGroup, is skipped.
        if (getView() instanceof ViewGroup) {
            ThemeColorizer.applyThemeColors(getActivity(), (ViewGroup) getView());
        }
    }

    /**
     * Loads url, through PhotoLoader's server setting, in the background, in a WebView that is never
     * shown. The WebViewClient keeps redirects inside that WebView instead of opening a browser.
     */
    public void loadTrackingUrl(String url) {
        // Needs an attached fragment, since getActivity is used; each call replaces the previously
        // kept WebView with a new one.
        trackingView = new WebView(getActivity());
        trackingView.setWebViewClient(new WebViewClient());
        trackingView.loadUrl(PhotoLoader.rewriteUrl(url));
    }
}
