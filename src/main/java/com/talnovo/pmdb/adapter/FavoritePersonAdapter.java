/*
 * Shows the user's favourite people under a header row at position 0. The header offers two
 * actions: edit, which opens EditListFragment2 with a copy of the current people, and add, which
 * opens a person search. Every other row is bound from persons at position minus one. Each such
 * row loads a thumbnail named after the person's image code and opens that person's profile when
 * tapped. getItemViewType and onCreateViewHolder must agree on type 1 for the header, or the casts
 * in onBindViewHolder fail.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.fragment.EditListFragment2;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.fragment.SearchFragment;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.CastItemViewHolder;
import com.talnovo.pmdb.viewholders.ListHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FavoritePersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter stores the caller's list reference, not a copy, so changes the caller makes show
     * up once the adapter is notified.
     */
    private List<Person> persons;
    /**
     * Used for resources, for Picasso and, through casts, for fragment navigation. It must
     * therefore be a FragmentActivity, and a MainActivity for the add action.
     */
    private Context context;

    public FavoritePersonAdapter(List<Person> persons, Context context) {
        this.persons = persons;
        this.context = context;
    }

    @Override
    public int getItemCount() {

        // One extra row for the header: 3 people give 4 rows, and an empty list still shows the
        // header alone.
        return persons.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Theme colours are reapplied to header and person rows alike on every bind.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);
        if (position == 0) {

            ListHeaderViewHolder headerViewHolder = (ListHeaderViewHolder) holder;
            headerViewHolder.title.setText(context.getResources().getString(R.string.list_type_fav_person));

            headerViewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EditListFragment2 editListFragment = new EditListFragment2();
                    // The edit screen gets a new ArrayList holding the same Person objects, so
                    // adding or removing there does not change this adapter's list.
                    editListFragment.setItems(new ArrayList<Person>(persons));
                    FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, editListFragment,
                                                   R.id.container, "FRAGMENT_EDIT_PERSON_LIST");

                }
            });

            headerViewHolder.addToListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SearchFragment searchFragment = new SearchFragment();
                    searchFragment.search("p", context.getResources().getString(R.string.search_hint_add_to_list),
                            5);
                    // This cast is narrower than the FragmentActivity casts used by the edit and
                    // profile actions.
                    FragmentHelper.replaceFragment((MainActivity) context, searchFragment, R.id.container,
                                                   "FRAGMENT_SEARCH");

                }
            });

        }
        else {

            final CastItemViewHolder viewHolder = (CastItemViewHolder) holder;
            // Person rows are offset by the header: position 3 shows persons.get(2).
            final Person person = persons.get(position - 1);

            viewHolder.title.setText(person.title);

            viewHolder.subtitle.setText(person.jobs);

            String fileName = person.imageCode + ".jpg";
            // The ?h= value is what AppUtils.hmacSha512Hex returns for the bare file name,
            // computed before the suffix is added.
            fileName += "?h=" + AppUtils.hmacSha512Hex(fileName);

            com.squareup.picasso.Picasso.with(context).load("http://media.example/pmdb/rrs/profileThumb/" + fileName).noFade().into(viewHolder.image);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ProfileFragment profileFragment = ProfileFragment.newInstance(person.key, person.title);
                    FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, profileFragment,
                                                   R.id.container, "FRAGMENT_PERSON");

                }
            });

        }

    }

    @Override
    public int getItemViewType(int position) {

        // Header is type 1 and person rows type 2. onCreateViewHolder repeats the value 1 locally,
        // so changing one without the other breaks the holder casts.
        int itemViewType = 2;
        int headerViewType = 1;

        return position == 0 ? headerViewType : itemViewType;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        int headerViewType = 1;

        if (viewType == headerViewType) {
            // The header reuses the movie list header layout, which must supply title, editIcon
            // and addToListLayout.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movie_list_header, parent,
                    false);
            viewHolder = new ListHeaderViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_person_item, parent, false);
            viewHolder = new CastItemViewHolder(v);
        }

        return viewHolder;

    }

}
