/*
 * Runs a voting questionnaire in a RecyclerView. In general mode it loads general questions under
 * an instruction text; otherwise it loads one movie with a cast summary, followed by that movie's
 * questions. Every row goes into one list shared with Vote35Adapter. When a NameEvent carries the
 * answers, submitVote sends them with the stored cell number, and the voting flag keeps one
 * submission in flight. The fragment is retained across configuration changes, and onViewCreated
 * reuses a non-null adapter, so a recreated view shows loaded rows without a new request.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.Vote35Adapter;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.api.vote.MovieQuestionsRequest;
import com.talnovo.pmdb.api.vote.RegisterVoteRequest;
import com.talnovo.pmdb.api.vote.Vote35GeneralRequest;
import com.talnovo.pmdb.event.NameEvent;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.FilterGroup;
import com.talnovo.pmdb.model.GenreOption;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.model.TextItem;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.PreferenceStore;

import com.wang.avi.AVLoadingIndicatorView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotingFragment extends BaseFragment {

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Rows for Vote35Adapter in display order: a movie or instruction text first, then one
     * FilterGroup per question.
     */
    private List<BaseItem> items;
    /**
     * Chooses between loadGeneralVote and loadMovie, and after a successful vote whether the
     * general-vote follow-up runs.
     */
    private boolean general;
    /**
     * Movie code from the arguments; stays null when newInstance got no code, as in general mode.
     */
    private String code;
    private String title;
    /**
     * Set in onEvent before a submission is queued and cleared by its listeners, so repeated
     * NameEvents do not send duplicate votes.
     */
    private boolean voting = false;

    /**
     * Fetches one movie with its cast and questions, adds the movie as the first row and appends
     * the questions through addQuestions.
     */
    private void loadMovie() {
        MovieQuestionsRequest jsObjRequest = new MovieQuestionsRequest(code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The response is used only while getActivity() returns non-null. Otherwise it is dropped
                // and the views below are not touched.
                if (getActivity() != null) {

                    try {
                        JSONObject movieJsonObject = response.getJSONObject("movie");

                        JSONObject movieCastJsonObject = movieJsonObject.getJSONObject("cast");

                        Movie movie;
                        movie = new Movie();
                        movie.key = movieJsonObject.getString("code");
                        movie.nameFa = movieJsonObject.getString("nameP");
                        movie.nameEn = movieJsonObject.getString("nameE");
                        movie.title = movie.chooseName(true);
                        movie.imageCode = movieJsonObject.getString("imageCode");
                        movie.year = movieJsonObject.getString("year");
                        movie.duration = movieJsonObject.getString("duration");
                        movie.genres = movieJsonObject.getString("genres");
                        movie.contentRating = movieJsonObject.getString("rate");
                        movie.imdbRating = (float) movieJsonObject.optDouble("iRating", 0);
                        // Both ratings default to 0 when their keys are absent.
                        movie.pmdbRating = (float) movieJsonObject.optDouble("pRating", 0);

                        JSONArray actorJsonArray = movieCastJsonObject.getJSONArray("actor");
                        JSONArray directorJsonArray = movieCastJsonObject.getJSONArray("director");
                        JSONArray writerJsonArray = movieCastJsonObject.getJSONArray("writer");

                        // Each actor's chosen name is appended followed by a two-character
                        // separator; directors and writers below are built the same way.
                        String actors = "";
                        for (int i = 0; i < actorJsonArray.length(); i++) {
                            JSONObject personJsonObject = actorJsonArray.getJSONObject(i);

                            Person person;
                            person = new Person();
                            person.key = personJsonObject.getString("code");
                            person.nameFa = personJsonObject.getString("nameP");
                            person.nameEn = personJsonObject.getString("nameE");
                            person.title = person.chooseName(true);
                            person.imageCode = personJsonObject.getString("imageCode");
                            person.role = personJsonObject.getString("role");

                            actors += person.title + "، ";
                        }

                        String directors = "";
                        for (int i = 0; i < directorJsonArray.length(); i++) {
                            JSONObject personJsonObject = directorJsonArray.getJSONObject(i);

                            Person person;
                            person = new Person();
                            person.key = personJsonObject.getString("code");
                            person.nameFa = personJsonObject.getString("nameP");
                            person.nameEn = personJsonObject.getString("nameE");
                            person.title = person.chooseName(true);
                            person.imageCode = personJsonObject.getString("imageCode");
                            person.role = personJsonObject.getString("role");

                            directors += person.title + "، ";
                        }

                        String writers = "";
                        for (int i = 0; i < writerJsonArray.length(); i++) {
                            JSONObject personJsonObject = writerJsonArray.getJSONObject(i);

                            Person person;
                            person = new Person();
                            person.key = personJsonObject.getString("code");
                            person.nameFa = personJsonObject.getString("nameP");
                            person.nameEn = personJsonObject.getString("nameE");
                            person.title = person.chooseName(true);
                            person.imageCode = personJsonObject.getString("imageCode");
                            person.role = personJsonObject.getString("role");

                            writers += person.title + "، ";
                        }

                        // strip the trailing separator
                        if (actors.length() > 2)
                            movie.actorNames = actors.substring(0, actors.length() - 2);
                        // With two directors the string ends in one extra separator, which the
                        // substring removes; with none its length is 0 and directorNames is left
                        // unset.
                        if (directors.length() > 2)
                            movie.directorNames = directors.substring(0, directors.length() - 2);
                        if (writers.length() > 2)
                            movie.writerNames = writers.substring(0, writers.length() - 2);

                        // Added before the questions so the movie row sits above them.
                        items.add(movie);

                        JSONArray jsonArray = response.getJSONArray("list");
                        // A JSONException here or earlier stops parsing, and the rows added so far
                        // are still shown below.
                        addQuestions(jsonArray);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                    // The list was hidden in onViewCreated while loading; both the success and
                    // error paths reveal it.
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingIndicator.setVisibility(View.GONE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                // Clearing the adapter makes the next onViewCreated treat the fragment as unloaded
                // and send the request again.
                adapter = null;
                if (getActivity() != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingIndicator.setVisibility(View.GONE);
                }
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });
        PhotoLoader.getInstance(context).addToRequestQueue(jsObjRequest);
    }

    /**
     * Appends one FilterGroup per entry in jsonArray, in server order. The group takes the
     * question code in code and its text in question. Each answer becomes a GenreOption with the
     * answer code in code and the answer text in text.
     */
    private void addQuestions(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            FilterGroup filterGroup;
            filterGroup = new FilterGroup();
            filterGroup.code = jsonObject.getString("code");
            // Only "1" marks a question as multiple-choice; any other value leaves it
            // single-choice.
            filterGroup.multiple = jsonObject.getString("isMulti").equals("1");
            filterGroup.question = jsonObject.getString("question");

            JSONArray answersJsonArray = jsonObject.getJSONArray("answers");

            List<GenreOption> options;
            options = new ArrayList<>();

            for (int j = 0; j < answersJsonArray.length(); j++) {
                JSONObject answerJsonObject = answersJsonArray.getJSONObject(j);

                GenreOption genreOption;
                genreOption = new GenreOption();
                genreOption.code = answerJsonObject.getString("code");
                genreOption.text = answerJsonObject.getString("answer");

                options.add(genreOption);
            }
            filterGroup.answers = options;

            // Appended after whatever is already in the list, so the questions follow the movie or
            // instruction row.
            items.add(filterGroup);
        }
    }

    /**
     * Loads the general questions and puts an instruction text above them; it shares the same list
     * and error handling as loadMovie.
     */
    private void loadGeneralVote() {

        Vote35GeneralRequest jsObjRequest = new Vote35GeneralRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (getActivity() != null) {
                    try {
                        TextItem textItem;
                        textItem = new TextItem();
                        textItem.text = getResources().getString(R.string.vote35_general_instruction);

                        // Added first so the instruction is always the top row.
                        items.add(textItem);

                        JSONArray jsonArray = response.getJSONArray("list");
                        addQuestions(jsonArray);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                    recyclerView.setVisibility(View.VISIBLE);
                    loadingIndicator.setVisibility(View.GONE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                // As in loadMovie, nulling the adapter makes the next view creation request the
                // questions again.
                adapter = null;
                if (getActivity() != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingIndicator.setVisibility(View.GONE);
                }
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });
        PhotoLoader.getInstance(context).addToRequestQueue(jsObjRequest);
    }

    /**
     * CODE is stored only when non-null, and onCreate checks for the key, so code stays null
     * otherwise.
     */
    public static VotingFragment newInstance(boolean general, String title, String code) {
        Bundle args = new Bundle();
        if (code != null)
            args.putString("CODE", code);
        args.putString("TITLE", title);
        args.putBoolean("IS_GENERAL", general);
        VotingFragment fragment = new VotingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_simple, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment, and with it items and adapter, survives activity recreation; this is what
        // lets onViewCreated reuse loaded rows.
        setRetainInstance(true);

        if (getArguments().containsKey("CODE"))
            code = getArguments().getString("CODE");
        title = getArguments().getString("TITLE");
        general = getArguments().getBoolean("IS_GENERAL");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Refreshed on every view creation so requests, PreferenceStore and a new adapter use the
        // current activity rather than one from before recreation.
        context = getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The list stays hidden and the loader visible until a response or error arrives.
        recyclerView.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);

        // A null adapter means nothing has been loaded yet, or the last load failed, so a new list
        // and adapter are built and the matching request is sent.
        if (adapter == null) {
            items = new ArrayList<>();
            adapter = new Vote35Adapter(items, context);
            if (general)
                loadGeneralVote();
            else
                loadMovie();
        } else {
            // Data is already loaded from before recreation, so the list is shown at once.
            recyclerView.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Registered here and unregistered in onStop(), so NameEvent reaches onEvent only between those two
     * calls.
     */
    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {

        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Sends the stored cell number, the given answers and code (null in general mode). Status "0"
     * counts as registered. In general mode that also records the general vote in PreferenceStore
     * and replaces this screen with the festival movie list. Any other status only clears voting.
     */
    private void submitVote(String answers) {

        // Final so the response listener can record the general vote through the same store.
        final PreferenceStore store = new PreferenceStore(context);
        String cellNo = store.getVote35CellNo();

        RegisterVoteRequest jsObjRequest = new RegisterVoteRequest(cellNo, answers, code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (getActivity() != null) {
                    try {
                        String status = response.getString("status");
                        if (status.equals("0")) {
                            Toast.makeText(getActivity(), R.string.vote_registered, Toast.LENGTH_SHORT).show();
                            // The voting screen is popped first; in general mode the festival
                            // movie list then replaces it in the container.
                            getActivity().getSupportFragmentManager().popBackStack();
                            if (general) {
                                store.setVote35General();
                                // Opens the special list with a fixed type and a fixed title,
                                // under a fixed fragment tag.
                                SpecialListFragment2 fragment = SpecialListFragment2.newInstance("fajr35voting", "نظرسنجی جشنواره فیلم فجر");
                                FragmentHelper.replaceFragment(getActivity(), fragment, R.id.container, "FRAGMENT_F_35_VOTE_MOVIES");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Cleared only when getActivity() is non-null; the error path below clears it
                    // unconditionally.
                    voting = false;
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                // Cleared on network error so the user can submit again.
                voting = false;
            }
        });
        PhotoLoader.getInstance(context).addToRequestQueue(jsObjRequest);
    }

    /**
     * EventBus calls this by its method-name convention while registered between onStart and
     * onStop. The flag is set before submitting, so a second event during a pending vote is
     * ignored.
     */
    public void onEvent(NameEvent event) {
        if (!voting) {
            voting = true;
            submitVote(event.answers);
        }
    }
}
