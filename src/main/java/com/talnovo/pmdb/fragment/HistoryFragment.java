/*
 * Sends one history request, parses each entry of the response's "list" array into a Movie (type
 * "m") or a Person (type "p"), and shows them in a SearchResultAdapter2. The items list is shared
 * between the Volley listener and the view code: the listener appends to it and then notifies the
 * adapter. The loading indicator is hidden and the empty message is toggled after either outcome.
 * A later view of the same instance reuses the existing adapter and items instead of fetching
 * again.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.SearchResultAdapter2;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.network.history.HistoryRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends BaseFragment
{
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Filled by the response listener and read when deciding whether to show the empty message. It
     * stays null until the first view creates it together with the adapter.
     */
    List<BaseItem> items;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView noResultMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_recycler_simple, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.loadingIndicatorView);
        noResultMessage = (TextView) v.findViewById(R.id.no_result_message_txt);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // A missing adapter marks the first view of this instance, the only case that sends the
        // request. Later views only restore the indicator and message state.
        if (adapter == null)
        {
            items = new ArrayList<>();
            adapter = new SearchResultAdapter2(items, 2, getActivity());

            HistoryRequest historyRequest =
                    new HistoryRequest(new Response.Listener<JSONObject>(){
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            // A null activity means the fragment was detached before the answer
                            // arrived, so the view work is skipped and the parsed data is dropped.
                            if (getActivity() != null) {
                                try {
                                    JSONArray jsonArray = response.getJSONArray("list");
                                    for(int i=0;i<jsonArray.length();i++){
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // Entries whose type is neither "m" nor "p" are skipped
                                        // without error.
                                        String itemType = jsonObject.getString("type");
                                        if(itemType.equals("m")){
                                            Movie item = new Movie();
                                            item.key = jsonObject.getString("code");
                                            item.nameFa = jsonObject.getString("nameP");
                                            item.nameEn = jsonObject.getString("nameE");

                                            item.title = item.chooseName(true);
                                            item.year = jsonObject.getString("year");
                                            item.duration = jsonObject.getString("duration");
                                            item.genres = jsonObject.getString("genres");
                                            item.contentRating = jsonObject.getString("rate");
                                            // optDouble gives 0 (no rating) rather than a
                                            // NumberFormatException on a
                                            // non-numeric rating string, and the JSONException
                                            // handler below does not catch it.
                                            item.imdbRating = (float) jsonObject.optDouble("iRating", 0);
                                            item.pmdbRating = (float) jsonObject.optDouble("pRating", 0);
                                            item.imageCode = jsonObject.getString("imageCode");
                                            items.add(item);
                                        }else if(itemType.equals("p")){
                                            Person item = new Person();
                                            item.key = jsonObject.getString("code");
                                            item.nameFa = jsonObject.getString("nameP");
                                            item.nameEn = jsonObject.getString("nameE");
                                            item.title = item.chooseName(true);
                                            item.jobs = jsonObject.getString("jobs");
                                            item.imageCode = jsonObject.getString("imageCode");
                                            items.add(item);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The adapter is notified once after the whole loop, not per added
                                // item.
                                adapter.notifyDataSetChanged();



                                loadingIndicator.setVisibility(View.GONE);
                                // The empty message appears only when no entry was parsed. An
                                // error response leaves the list empty and makes the message
                                // visible.
                                if (items != null && items.isEmpty()) {
                                    noResultMessage.setVisibility(View.VISIBLE);
                                } else {
                                    noResultMessage.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            Log.d("Error:", error.toString());
                            // On failure the list stays empty, so the same "no item in history"
                            // text is shown as for an empty history.
                            if (getActivity() != null) {
                                loadingIndicator.setVisibility(View.GONE);
                                noResultMessage.setVisibility(View.VISIBLE);
                            }
                        }
                    });

            // Add the request to the RequestQueue.

            PhotoLoader.getInstance(getActivity()).addToRequestQueue(historyRequest);




        }
        else
        {
            // The adapter already exists, so the items were loaded by an earlier view. Only the
            // visibility state has to be restored on the new views.
            loadingIndicator.setVisibility(View.GONE);
            if (items != null && items.isEmpty()) {
                noResultMessage.setVisibility(View.VISIBLE);
            } else {
                noResultMessage.setVisibility(View.GONE);
            }
        }
        recyclerView.setAdapter(adapter);
        // Volley delivers its callbacks later on the main thread, so this text is set before any
        // listener can make the message visible.
        noResultMessage.setText(getResources().getString(R.string.no_item_in_history));

    }

    @Override
    public String getTitle()
    {
        return getResources().getString(R.string.history);
    }
}
