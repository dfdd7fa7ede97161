/*
 * Shows a cast list: each row shows the person's name, their role as subtitle when present, and a
 * profile thumbnail. Colours come from each person's getThemeMode, and a tap opens that person's
 * profile. It binds like PersonAdapter except for the role subtitle and the item_person_for_cast
 * layout.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;

import java.util.List;

public class PersonForCastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Person> persons;
    private Context context;

    public PersonForCastAdapter(List<Person> persons, Context context) {

        this.persons = persons;
        this.context = context;

    }

    @Override
    public int getItemCount() {

        // No header row, so positions equal list indices.
        return persons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {

        final Person person = persons.get(position);
        // The theme is read from the person, not from app-wide state.
        int themeMode = person.getThemeMode();

        PersonForCastHolder holder = (PersonForCastHolder) _holder;

        holder.titleView.setText(person.title);

        // A null role hides the subtitle. Visibility is set in both branches because holders are
        // recycled.
        if (person.role != null) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(person.role);
        }
        else
            holder.subtitleView.setVisibility(View.GONE);

        // The ribbon slot exists in the layout but is always hidden here.
        holder.ribbonView.setVisibility(View.GONE);

        String fileName = person.imageCode + ".jpg";
        // The ?h= value is derived from the bare file name before the suffix is added.
        fileName += "?h=" + AppUtils.hmacSha512Hex(fileName);
        com.squareup.picasso.Picasso.with(context).load("http://media.example/pmdb/rrs/profileThumb/" + fileName).noFade().into(holder.imageView);

        _holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFragment profileFragment = ProfileFragment.newInstance(person.key,
                        person.title);
                // context must be a FragmentActivity. The profile replaces R.id.container's
                // fragment under the tag FRAGMENT_PERSON.
                FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, profileFragment,
                        R.id.container, "FRAGMENT_PERSON");
            }
        });

        // 0 selects light text on the dark divider background. Every other value selects dark text
        // on the light divider.
        if (themeMode == 0) {
            holder.titleView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
            holder.subtitleView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white_transparent));
            holder.imageView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.divider_dark));
        }
        else {
            holder.titleView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.dark1));
            holder.subtitleView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.dark3_transparent));
            holder.imageView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.divider_light));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_for_cast, parent, false);

        return new PersonForCastHolder(v);

    }


    /**
     * item_person_for_cast must define item_image, item_ribbon, item_title and item_subtitle.
     */
    public class PersonForCastHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;
        public final ImageView ribbonView;
        public final TextView titleView;
        public final TextView subtitleView;

        public PersonForCastHolder(View view) {

            super(view);

            imageView = (ImageView) view.findViewById(R.id.item_image);
            ribbonView = (ImageView) view.findViewById(R.id.item_ribbon);
            titleView = (TextView) view.findViewById(R.id.item_title);
            subtitleView = (TextView) view.findViewById(R.id.item_subtitle);

        }
    }

}
