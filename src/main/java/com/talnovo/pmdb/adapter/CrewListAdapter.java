/*
 * RecyclerView adapter for one CreditsItem. Row 0 is a header showing the credit's title and text
 * and the movie's title and year. Each later row is a person from item.people, with name, role, a
 * Picasso-loaded thumbnail and a click that opens that person's ProfileFragment. getItemViewType
 * returns 1 for the header and 2 for persons, onCreateViewHolder inflates to match, and the holder
 * casts in onBindViewHolder depend on that agreement.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.model.CreditsItem;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.CastItemViewHolder;
import com.talnovo.pmdb.viewholders.JobMovieViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CrewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private CreditsItem header;
    private List<Person> persons;
    private Context context;

    /**
     * item.people must be non-null, because getItemCount calls size() on it. The list reference is
     * stored as is.
     */
    public CrewListAdapter(CreditsItem item, Context context) {
        this.persons = item.people;
        this.header = item;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // one extra row for the header
        return persons.size()+1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Theme colors are applied to every row, the header included, before any text is set.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        if (position == 0){
            JobMovieViewHolder jobMovieViewHolder = (JobMovieViewHolder) holder;
            // For title "Director" and text "3" the header reads "Director (3)".
            jobMovieViewHolder.jobTitleCount.setText(header.title + " (" + header.text + ")");
            jobMovieViewHolder.movieTitleYear.setText(header.movie.title + " (" + header.movie.year + ")");
        }else {
            CastItemViewHolder castItemViewHolder = (CastItemViewHolder) holder;
            // Positions are shifted by one for the header, so position 1 shows persons.get(0).
            final Person person = persons.get(position - 1);
            castItemViewHolder.title.setText(person.title);
            castItemViewHolder.subtitle.setText(person.role);

            String fileName = person.imageCode + ".jpg";
            // The URL is "<imageCode>.jpg?h=<hex>" under the profileThumb path, where the hex
            // comes from AppUtils.hmacSha512Hex of the same file name. For imageCode "abc", that
            // hex is computed from "abc.jpg".
            String hash = AppUtils.hmacSha512Hex(fileName);
            String fileNameWithHash = fileName + "?h=" + hash;
            String imageUrl = "http://media.example/pmdb/rrs/profileThumb/" + fileNameWithHash;

            Picasso.with(context).load(imageUrl)
                    .noFade()
                    .into(castItemViewHolder.image);

            // The listener is replaced on each bind, so a recycled row opens the person it shows
            // now. The click casts context to FragmentActivity.
            castItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileFragment profileFragment = ProfileFragment.newInstance(person.key, person.title);
                    FragmentHelper.replaceFragment((FragmentActivity)context, profileFragment, R.id.container, "FRAGMENT_PERSON");
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Any position other than 0 is a person row. onCreateViewHolder treats any type other than
        // 1 the same way.
        return position == 0 ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;

        if (viewType == 1){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_job_movie, parent, false);
            viewHolder = new JobMovieViewHolder(v);
        }else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_person_item, parent, false);
            viewHolder = new CastItemViewHolder(v);
        }

        return viewHolder;
    }


}
