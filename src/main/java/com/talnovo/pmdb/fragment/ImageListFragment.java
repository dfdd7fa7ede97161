/*
 * Loads images and shows them in rows of two or three. The source is either an item code, given
 * through setItemCodeAndName and setMovie, or a URL, given through setSource. A code is answered
 * by ImageRequest and cached in SessionCache.imagesByCode, and a URL is answered by
 * GalleryRequest. The setters must be called before the view is created. Both responses are parsed
 * by ListParser and passed to showResults, which adds rows to the list the GalleryAdapter shares.
 * Scrolling posts ScrollEvents over EventBus, which GalleryFragment.onEvent uses to slide its
 * segment bar.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.GalleryAdapter;
import com.talnovo.pmdb.event.ScrollEvent;
import com.talnovo.pmdb.model.Section;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.network.gallery.GalleryRequest;
import com.talnovo.pmdb.network.image.ImageRequest;
import com.talnovo.pmdb.parser.ListParser;
import com.talnovo.pmdb.util.SessionCache;
import com.talnovo.pmdb.util.AppUtils;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private GalleryAdapter galleryAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private String itemCode;
    /**
     * The same list object is held by galleryAdapter, so rows added here appear once the adapter
     * is notified.
     */
    private List<List<Section>> rows;
    private String itemName;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView noResultText;
    private boolean isMovie;
    /**
     * A non-null value switches loading to URL mode; see setSource.
     */
    private String sourceUrl;
    private String sourceTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_your_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        noResultText = (TextView) view.findViewById(R.id.no_result_message_txt);

        // Each view creation gets a new layout manager, because a layout manager cannot be
        // attached to two RecyclerViews.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        noResultText.setText(getResources().getString(R.string.no_pic));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                de.greenrobot.event.EventBus.getDefault().post(new ScrollEvent(recyclerView, dx, dy));
            }
        });

        // loadedByCode is true only when no source URL was set, that is, when the list is loaded by
        // item code.
        boolean loadedByCode = sourceUrl == null;
        // galleryAdapter survives view recreation. When it already exists, rows are already loaded, so
        // only the indicator and the empty message are restored and no request is sent.
        if (galleryAdapter == null) {
            // rows and the adapter are created together, so rows is never null once the adapter
            // exists.
            rows = new ArrayList<>();
            galleryAdapter = new GalleryAdapter(rows, itemCode, itemName, isMovie, loadedByCode, getActivity());

            if (sourceUrl != null) {

                GalleryRequest request = new GalleryRequest(sourceUrl,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (getActivity() == null) return;

                                List<Section> items = new ListParser().parseItems(response);
                                showResults(items);

                                // The cache is capped: when it holds more than five entries it is
                                // emptied, then the new one is added, so it never holds more than
                                // six. In URL mode the key is the URL, because setSource copied it
                                // into itemCode.
                                if (SessionCache.imagesByCode.size() > 5) {
                                    try {
                                        SessionCache.imagesByCode.clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                SessionCache.imagesByCode.put(itemCode, items);
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        Log.d("Error:", error.toString());
                        loadingIndicator.setVisibility(View.GONE);
                        if (getView() != null)
                            AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
                    }
                });

                PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
            } else {
                // A cache hit shows the stored sections without sending a request and without
                // writing to the cache again. Only code mode reads the cache.
                if (SessionCache.imagesByCode.containsKey(itemCode)) {
                    showResults(SessionCache.imagesByCode.get(itemCode));

                } else {
                    ImageRequest request = new ImageRequest(itemCode,
                            true, isMovie,
                            new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (getActivity() == null) return;

                                    List<Section> items = new ListParser().parseItems(response);
                                    showResults(items);

                                    if (SessionCache.imagesByCode.size() > 5) {
                                        try {
                                            SessionCache.imagesByCode.clear();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    SessionCache.imagesByCode.put(itemCode, items);
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            Log.d("Error:", error.toString());
                            loadingIndicator.setVisibility(View.GONE);
                            if (getView() != null)
                                AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
                        }
                    });

                    PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
                }
            }
        } else {
            loadingIndicator.setVisibility(View.GONE);
            // On view recreation the loaded rows are reused, and only the empty-list message is
            // worked out again.
            if (rows != null && rows.isEmpty()) {
                noResultText.setVisibility(View.VISIBLE);
            } else {
                noResultText.setVisibility(View.GONE);
            }
        }
        recyclerView.setAdapter(galleryAdapter);
    }

    /**
     * Groups items into rows of two, or three once any item in the row has a ratio below 0.80.
     * For example, ratios 1.0, 0.5, 1.0, 1.3 give the rows [1.0, 0.5, 1.0] and [1.3]. A leftover
     * partial row becomes the last row, and an empty list leaves rows empty and shows the
     * no-result text.
     */
    private void showResults(List<Section> items) {

        // isNarrow stays set until a row of three is flushed. For ratios 1.0 and 0.5, the row
        // [1.0, 0.5] does not flush at two and waits for a third item.
        boolean isNarrow = false;
        List<Section> row = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {

            Section item = items.get(i);
            row.add(item);

            if (item.ratio < 0.80) {
                isNarrow = true;
            } else if (item.ratio > 1.52) {
            }

            // A row of two can only flush while isNarrow is false, so the flag needs no reset
            // here.
            if (row.size() == 2 && !isNarrow) {
                rows.add(new ArrayList<>(row));
                row = new ArrayList<>();
            } else if (row.size() == 3 && isNarrow) {
                rows.add(new ArrayList<>(row));
                row = new ArrayList<>();
                isNarrow = false;
            } else if (i == items.size() - 1) {
                // Only reached when the last item did not complete a row, so a full final row is
                // never added twice. Rows are appended and never cleared, so a second call adds to
                // the earlier rows.
                rows.add(new ArrayList<>(row));
            }
        }

        // A full refresh is used, because rows may grow by any number in one call.
        galleryAdapter.notifyDataSetChanged();

        loadingIndicator.setVisibility(View.GONE);

        if (rows != null && rows.isEmpty()) {
            noResultText.setVisibility(View.VISIBLE);
        } else {
            noResultText.setVisibility(View.GONE);
        }
    }

    public void setItemCodeAndName(String itemCode, String itemName) {
        this.itemCode = itemCode;
        this.itemName = itemName;
    }

    public void setMovie(boolean movie) {
        isMovie = movie;
    }

    @Override
    public String getTitle() {
        // URL mode shows the caller's title; code mode falls back to the generic gallery title.
        return sourceTitle != null ? sourceTitle : getResources().getString(R.string.gallery);
    }

    /**
     * Also overwrites itemCode and itemName, so the adapter and the cache key use the URL and
     * title. A later setItemCodeAndName call would replace them while URL mode stays active.
     */
    public void setSource(String sourceUrl, String sourceTitle) {
        this.sourceUrl = sourceUrl;
        this.sourceTitle = sourceTitle;
        itemCode = sourceUrl;
        itemName = sourceTitle;
    }
}
