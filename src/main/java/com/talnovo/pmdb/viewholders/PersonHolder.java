/*
 * Holds the views of a person's profile row: name, birth-death line, job, biography, photo, a love
 * icon and separate birth and death rows. The constructor only finds and stores them; all text and
 * visibility are set by binding code.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class PersonHolder extends RecyclerView.ViewHolder {

    public final TextView name, birthDeath, job, bio, birthValue, deathValue;
    public final ImageView profileImage,loveIcon;
    public final ViewGroup birthLayout, deathLayout;

    public PersonHolder(View v) {
        super(v);
        name = (TextView) v.findViewById(R.id.person_name);
        birthDeath = (TextView) v.findViewById(R.id.person_birth_death);
        job = (TextView) v.findViewById(R.id.person_job);
        bio = (TextView) v.findViewById(R.id.person_bio);
        birthValue = (TextView) v.findViewById(R.id.birth_value);
        deathValue = (TextView) v.findViewById(R.id.death_value);
        profileImage = (ImageView) v.findViewById(R.id.profile_image);
        loveIcon = (ImageView) v.findViewById(R.id.person_love);
        // Storing the row layouts as well as their value views lets a whole birth or death row,
        // label included, be hidden as one view.
        birthLayout = (ViewGroup) v.findViewById(R.id.birth_layout);
        deathLayout = (ViewGroup) v.findViewById(R.id.death_layout);
    }
}
