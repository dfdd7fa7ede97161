/*
 * Lays out a voting form: the supplied items (question groups, text lines and movies), followed by
 * one extra row holding the commit button. Each question group shows up to ten checkbox options.
 * Their selections are written straight into the GenreOption objects, with single-choice groups
 * respected, and each rebind sets the boxes from that model. Commit first checks that every group
 * has a selection, then joins the answers into one string and posts it as a NameEvent on the
 * default EventBus. It then swaps the button for a loading indicator. Movie rows show the title,
 * actors and director and a watchlist ribbon, and open the movie profile when tapped.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.event.NameEvent;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.FilterGroup;
import com.talnovo.pmdb.model.GenreOption;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.TextItem;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.CommitViewHolder;
import com.talnovo.pmdb.viewholders.QuestionHolder;
import com.talnovo.pmdb.viewholders.RatingViewHolder;
import com.talnovo.pmdb.viewholders.TextItemViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Vote35Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<BaseItem> items;
    /**
     * Set while bindOption changes a checkbox in code. A recycled checkbox still carries the
     * listener from its earlier bind, and the flag makes that listener ignore the change instead
     * of editing the wrong option.
     */
    private boolean suppressCallbacks;

    public Vote35Adapter(List<BaseItem> items, Context context) {
        this.items = items;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // One more than the item count, because the last position is the commit row. With three
        // items the count is 4, and position 3 is the button row.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Applied to every row type, the commit row included.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);
        // +1 buttons
        if (position < this.items.size()) {
            BaseItem item = items.get(position);
            // An item that is not a FilterGroup, TextItem or Movie gets view type 1 but is left
            // unbound here.
            if (item instanceof FilterGroup) {
                QuestionHolder questionHolder = (QuestionHolder) holder;
                FilterGroup questionItem = (FilterGroup) item;
                // Option layouts are hidden first because bindOption only ever makes them visible.
                // Otherwise a recycled row that showed more options would keep the extra ones.
                questionHolder.hideLayouts();
                // Numbering follows the adapter position, so the first question reads "0. ".
                questionHolder.question.setText(position + ". " + questionItem.question);

                if (questionItem.answers != null) {
                    // Only the first ten answers have rows, and answers past index 9 are skipped.
                    // A null answers list shows none.
                    for (int i = 0; i < questionItem.answers.size(); i++) {
                        GenreOption answer = questionItem.answers.get(i);
                        switch (i) {
                            case 0:
                                bindOption(position, questionHolder.layout0, questionHolder.answer0, questionHolder.check0, answer, questionItem);
                                break;
                            case 1:
                                bindOption(position, questionHolder.layout1, questionHolder.answer1, questionHolder.check1, answer, questionItem);
                                break;
                            case 2:
                                bindOption(position, questionHolder.layout2, questionHolder.answer2, questionHolder.check2, answer, questionItem);
                                break;
                            case 3:
                                bindOption(position, questionHolder.layout3, questionHolder.answer3, questionHolder.check3, answer, questionItem);
                                break;
                            case 4:
                                bindOption(position, questionHolder.layout4, questionHolder.answer4, questionHolder.check4, answer, questionItem);
                                break;
                            case 5:
                                bindOption(position, questionHolder.layout5, questionHolder.answer5, questionHolder.check5, answer, questionItem);
                                break;
                            case 6:
                                bindOption(position, questionHolder.layout6, questionHolder.answer6, questionHolder.check6, answer, questionItem);
                                break;
                            case 7:
                                bindOption(position, questionHolder.layout7, questionHolder.answer7, questionHolder.check7, answer, questionItem);
                                break;
                            case 8:
                                bindOption(position, questionHolder.layout8, questionHolder.answer8, questionHolder.check8, answer, questionItem);
                                break;
                            case 9:
                                bindOption(position, questionHolder.layout9, questionHolder.answer9, questionHolder.check9, answer, questionItem);
                                break;
                        }
                    }
                }
            } else if (item instanceof TextItem) {
                TextItemViewHolder textHolder = (TextItemViewHolder) holder;
                TextItem textItem = (TextItem) item;
                textHolder.text.setText(textItem.text);
            } else if (item instanceof Movie) {
                RatingViewHolder movieViewHolder = (RatingViewHolder) holder;
                final Movie movie = (Movie) item;

                // There is no number prefix here, so the span starts right after the title and
                // colours only the " (", year and ")" part.
                Spannable title = new SpannableString(movie.title + " (" + movie.year + ")");
                title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ApplicationContext.themeMode == 0 ? R.color.white_transparent : R.color.dark3_transparent)),
                        movie.title.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                movieViewHolder.title.setText(title);

                // Only the label, not the names, gets the highlight colour. If isNotBlank rejects
                // actorNames, the whole line is hidden.
                if (AppUtils.isNotBlank(movie.actorNames)) {
                    String actorsLabel = "بازیگران: ";
                    Spannable actors = new SpannableString(actorsLabel + movie.actorNames);
                    actors.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ApplicationContext.themeMode == 0 ? R.color.white : R.color.dark1)),
                            0, actorsLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    movieViewHolder.subtitle.setVisibility(View.VISIBLE);
                    movieViewHolder.subtitle.setText(actors);
                } else {
                    movieViewHolder.subtitle.setVisibility(View.GONE);
                }
                if (AppUtils.isNotBlank(movie.directorNames)) {
                    String directorLabel = "کارگردان: ";
                    Spannable director = new SpannableString(directorLabel + movie.directorNames);
                    director.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ApplicationContext.themeMode == 0 ? R.color.white : R.color.dark1)),
                            0, directorLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    movieViewHolder.subtitle2.setVisibility(View.VISIBLE);
                    movieViewHolder.subtitle2.setText(director);
                } else {
                    movieViewHolder.subtitle2.setVisibility(View.GONE);
                }

                // Every movie row in this form hides the rating badges, and the participate button
                // is hidden below as well.
                movieViewHolder.rateIcon.setVisibility(View.GONE);
                movieViewHolder.imdbRating.setVisibility(View.GONE);
                movieViewHolder.pmdbRating.setVisibility(View.GONE);

                if (movie.isSaved())
                    movieViewHolder.ribbon.setImageResource(R.drawable.watchribbon_present);
                else
                    movieViewHolder.ribbon.setImageResource(R.drawable.watchribbon_absent);


                movieViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MovieProfileFragment movieFragment = MovieProfileFragment.newInstance(movie.key, movie.title);
                        FragmentHelper.replaceFragment((FragmentActivity) context, movieFragment, R.id.container, "FRAGMENT_MOVIE");
                    }
                });

                movieViewHolder.ribbon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Works like the search list's ribbon, but passes this adapter to
                        // MovieActions.
                        new MovieActions().toggleMovieWatchlist(ApplicationContext.username, movie, Constants.WATCHLIST, context, Vote35Adapter.this, false);
                    }
                });


                String fileName = movie.imageCode + ".jpg";
                String hash = AppUtils.hmacSha512Hex(fileName);
                fileName += "?h=" + hash;

                Picasso.with(context)
                        .load("http://app.server.example/pmdb/rrs/profileThumbMovie/" +
                                fileName)
                        .noFade()
                        .into(movieViewHolder.image);
                movieViewHolder.participateButton.setVisibility(View.GONE);
            }

        }
        else {
            // The commit row is reset on every bind (indicator hidden, button shown), so rebinding
            // after a commit brings the button back.
            final CommitViewHolder buttonsHolder = (CommitViewHolder) holder;
            buttonsHolder.loadingIndicator.setVisibility(View.GONE);
            buttonsHolder.commitButton.setVisibility(View.VISIBLE);
            buttonsHolder.commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Answers are joined as "code:selectedCodes" entries separated by commas. For
                    // example, groups q1 with "a" and q2 with "b" give "q1:a,q2:b". A single
                    // FilterGroup with blank selected codes shows a toast and stops the commit
                    // with nothing posted.
                    String answers = "";
                    for (BaseItem item : Vote35Adapter.this.items) {
                        if (item instanceof FilterGroup) {
                            FilterGroup filterGroup = (FilterGroup) item;
                            if (AppUtils.isNotBlank(filterGroup.getSelectedCodes())) {
                                answers += filterGroup.code + ":" + filterGroup.getSelectedCodes() + ",";
                            } else {
                                Toast.makeText(context, R.string.please_answer_all_questions, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                    // When there is no FilterGroup at all, answers stays empty, nothing is posted
                    // and the button stays visible. Otherwise the trailing comma is cut off, so
                    // "q1:a,q2:b," becomes "q1:a,q2:b".
                    if (!answers.isEmpty()) {
                        answers = answers.substring(0, answers.length() - 1);
                        // The adapter makes no network call itself; it only posts the joined
                        // string as a NameEvent on the default greenrobot EventBus.
                        de.greenrobot.event.EventBus.getDefault().post(new NameEvent(answers));
                        buttonsHolder.loadingIndicator.setVisibility(View.VISIBLE);
                        buttonsHolder.commitButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Shows one option and ties its CheckBox to genreOption. position is captured at bind time and
     * later passed to notifyItemChanged.
     */
    private void bindOption(final int position, ViewGroup layout, TextView answer, CheckBox check, final GenreOption genreOption, final FilterGroup filter) {
        layout.setVisibility(View.VISIBLE);
        answer.setText(genreOption.text);
        // The option's code is stored as the checkbox tag.
        check.setTag(genreOption.code);
        suppressCallbacks = true;
        if (genreOption.selected)
            check.setChecked(true);
        else
            check.setChecked(false);
        suppressCallbacks = false;

        // Attached after setChecked, this replaces the recycled listener. It captures this bind's
        // option, group and position.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressCallbacks) {
                    // In a single-choice group every option is cleared first, then the tapped one
                    // takes isChecked. With A selected, checking B leaves only B selected, and
                    // unchecking B leaves none selected.
                    if (!filter.multiple) {
                        for (GenreOption option : filter.answers) {
                            option.selected = false;
                        }
                    }
                    genreOption.selected = isChecked;
                    // Rebinding the row redraws every checkbox from the model, which is how
                    // cleared options show as unchecked.
                    notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the items give 4, the commit row. Inside the items, a FilterGroup gives
        // 2, a TextItem gives 3, and anything else gives 1.
        return position < this.items.size() ? items.get(position) instanceof FilterGroup ? 2 : items.get(position) instanceof TextItem ? 3 : 1 : 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_vote35_question_item, parent, false);
            vh = new QuestionHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_simple_item, parent, false);
            vh = new TextItemViewHolder(v);
        } else if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_vote35_buttons_item, parent, false);
            vh = new CommitViewHolder(v);
        } else {
            // Type 1, and any other value not matched above, gets the movie layout.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_f35_movie_item, parent, false);
            vh = new RatingViewHolder(v);
        }

        return vh;
    }

}
