/*
 * Shows one row per LinkItem in a RecyclerView, with a single CinemaViewHolder layout for every
 * row. onCreateViewHolder inflates list_cinema_item. onBindViewHolder fills in the name, address
 * and phone, hides the showtime section and sets up two taps. The map icon opens MapsActivity with
 * the name and coordinate as extras, and a tap on the whole row posts a CinemaSelectedEvent on the
 * default EventBus. The list is kept by reference, so changes the caller makes to it show only
 * after the adapter is notified.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.MapsActivity;
import com.talnovo.pmdb.event.CinemaSelectedEvent;
import com.talnovo.pmdb.model.LinkItem;
import com.talnovo.pmdb.util.ThemeColorizer;

import java.util.List;

/**
 * Binds LinkItem fields as they stand: name is the title, address and phone fill the subtitles,
 * coordinate carries the map position, and code is sent on selection.
 */
public class CinemaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned by reference in the constructor and read directly by getItemCount and
     * onBindViewHolder, so it must not be null.
     */
    private List<LinkItem> cinemas;
    /**
     * Used to apply theme colors and to build and start the MapsActivity intent.
     */
    private Context context;

    public CinemaAdapter(List<LinkItem> cinemas, Context context) {
        this.cinemas = cinemas;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return cinemas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LinkItem cinema = cinemas.get(position);

        // Theme colors are applied to every bound row before its fields are set, so a recycled row
        // picks up the current theme.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        // The cast holds because onCreateViewHolder only ever creates CinemaViewHolder.
        CinemaViewHolder cinemaViewHolder = (CinemaViewHolder) holder;

        cinemaViewHolder.titleView.setText(cinema.name);
        cinemaViewHolder.subtitleView.setText(cinema.address);
        cinemaViewHolder.subtitle2View.setText(cinema.phone);
        // The showtime section is hidden on every bind, and timesView is never filled by this
        // adapter.
        cinemaViewHolder.sanceLayout.setVisibility(View.GONE);

        // the map icon is shown only for a "lat,lng" coordinate
        if (cinema.coordinate.split(",").length == 2) {
            cinemaViewHolder.mapIcon.setVisibility(View.VISIBLE);
            cinemaViewHolder.mapIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The coordinate is passed as the whole unsplit string under
                    // CINEMA_COORDINATE, next to the name under CINEMA_NAME.
                    Intent intent = new Intent(context, MapsActivity.class);
                    intent.putExtra("CINEMA_NAME", cinema.name);
                    intent.putExtra("CINEMA_COORDINATE", cinema.coordinate);
                    context.startActivity(intent);
                }
            });
        } else {
            // Any coordinate that does not split into exactly two parts lands here, e.g. "35.7" or
            // "1,2,3". "35.7," also lands here, because split drops trailing empty parts and
            // leaves one part. Both branches set visibility because holders are recycled.
            cinemaViewHolder.mapIcon.setVisibility(View.GONE);
        }

        cinemaViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row posts code and name with false as the third argument.
                // SearchResultAdapter2 posts the same event type with true, so a subscriber can
                // tell the two sources apart by that flag.
                de.greenrobot.event.EventBus.getDefault().post(new CinemaSelectedEvent(cinema.code, cinema.name, false));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cinema_item, parent, false);
        return new CinemaViewHolder(view);
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    public class CinemaViewHolder extends RecyclerView.ViewHolder {

        public final ImageView mapIcon;
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView subtitle2View;
        public final ViewGroup sanceLayout;
        public final TextView timesView;

        public CinemaViewHolder(View view) {
            super(view);
            mapIcon = (ImageView) view.findViewById(R.id.map_icon);
            sanceLayout = (ViewGroup) view.findViewById(R.id.sance_layout);
            titleView = (TextView) view.findViewById(R.id.item_title);
            subtitleView = (TextView) view.findViewById(R.id.item_subtitle);
            subtitle2View = (TextView) view.findViewById(R.id.item_subtitle2);
            timesView = (TextView) view.findViewById(R.id.sance_times);
        }

    }
}
