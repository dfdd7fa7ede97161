/*
 * Binds a list of content rows to four kinds of RecyclerView rows: styled text, a full-width
 * image, an image whose play icon opens a video fragment, and styled text with an audio play icon.
 * getItemViewType passes each RowItem's type through as the view type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder casts the holder back by the same number. Audio rows
 * work through the MediaPlayer from SoundPlayer.getPlayer() and its static isPlaying, isPreparing
 * and stopWhenPrepared flags, while the adapter's loadedAudioUrl and loadedAudioIcon record which
 * row last started loading. Image heights follow the stored screen width and each section's ratio.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.VideoFragment;
import com.talnovo.pmdb.model.RowItem;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.SessionCache;
import com.talnovo.pmdb.util.SoundPlayer;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.ImagePlayViewHolder;
import com.talnovo.pmdb.viewholders.TextPlayViewHolder;
import com.talnovo.pmdb.viewholders.TextViewHolder;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The caller's list itself, not a copy, so each position indexes straight into it.
	 */
	private List<RowItem> items;
    /**
     * Used for Picasso, resource lookups and text sizes; the video click also casts it to a
     * FragmentActivity.
     */
    private Context context;
    // The audio the shared player was last loaded with, and the play icon of its row.
    private String loadedAudioUrl;
    /**
     * Both fields are written together when a row starts loading audio, and they are read when the
     * next tap decides between toggling this row and switching to another.
     */
    private ImageView loadedAudioIcon;

	public ContentAdapter(List<RowItem> items, Context context) {
        this.items = items;
        this.context = context;
	}

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // holder.itemView is cast to ViewGroup, so every layout inflated below needs a ViewGroup root
        // or binding throws ClassCastException.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        // The width comes from a static in ApplicationContext, not from the parent view, so image
        // rows are sized to that stored value.
        int screenWidth = ApplicationContext.screenWidth;


        final RowItem item = items.get(position);

        // Each branch casts holder to the class onCreateViewHolder builds for the same number, so
        // the two methods must agree on the type-to-holder mapping.
        if (item.type == 1) {

            final TextViewHolder textHolder = (TextViewHolder) holder;
            textHolder.text.setText(item.text);

            applyTextStyle(item, textHolder.text);

        } else if (item.type == 2) {

            ImagePlayViewHolder imageHolder = (ImagePlayViewHolder) holder;

            // The height keeps the section's aspect ratio at full width; for example, width 1080
            // and ratio 2 give a height of 540.
            int desiredHeight = Math.round(screenWidth / item.section.ratio);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, desiredHeight);
            imageHolder.image.setLayoutParams(params);

            // The file name is the section key plus .jpg, and the hex string from
            // AppUtils.hmacSha512Hex over that name is appended as the h query parameter of the
            // thumbnail address.
            final String imageName = item.section.key + ".jpg";
            final String hashParam = AppUtils.hmacSha512Hex(imageName);
            final String imageNameWithHash = imageName + "?h=" + hashParam;

            final String thumbUrl = "http://app.host.example/pmdb/rrs/thumbs3/" + imageNameWithHash;

            // noFade makes Picasso show the loaded image without its fade-in animation.
            Picasso.with(context).load(thumbUrl).noFade().into(imageHolder.image);
            // Plain image rows share their layout and holder class with video rows, so hiding the
            // icon and clearing its listener is what sets them apart.
            imageHolder.playIcon.setVisibility(View.GONE);
            imageHolder.playIcon.setOnClickListener(null);

        } else if (item.type == 3) {

            // Video rows are sized and loaded exactly like plain image rows; only the play icon
            // differs.
            final ImagePlayViewHolder imageHolder = (ImagePlayViewHolder) holder;

            int desiredHeight = Math.round(screenWidth / item.section.ratio);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, desiredHeight);
            imageHolder.image.setLayoutParams(params);


            final String imageName = item.section.key + ".jpg";
            final String hashParam = AppUtils.hmacSha512Hex(imageName);
            final String imageNameWithHash = imageName + "?h=" + hashParam;

            final String thumbUrl = "http://app.host.example/pmdb/rrs/thumbs3/" + imageNameWithHash;


            Picasso.with(context).load(thumbUrl).noFade().into(imageHolder.image);
            imageHolder.playIcon.setVisibility(View.VISIBLE);
            imageHolder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SessionCache.videoPageList is cleared before the video fragment replaces the one
                    // in R.id.container. context must be an android.support.v4.app.FragmentActivity for the cast
                    // to succeed.
                    SessionCache.videoPageList = null;
                    VideoFragment playVideoFragment = VideoFragment.newInstance(item.videoCode, "", item.videoTitle, false, false, true);

                    FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, playVideoFragment, R.id.container, "FRAGMENT_VIDEO");
                }
            });

        } else if (item.type == 4) {

            // Audio rows reuse the type 1 text styling and add a play icon wired to the media
            // player.
            final TextPlayViewHolder textHolder = (TextPlayViewHolder) holder;
            textHolder.text.setText(item.text);

            applyTextStyle(item, textHolder.text);

            // The player is captured by both listeners below; the click handler pauses, resumes
            // and loads audio through it.
            final MediaPlayer player = SoundPlayer.getPlayer();

            // When preparation finishes, playback starts only if SoundPlayer.stopWhenPrepared is false;
            // otherwise it is stopped. On start the flags become playing and not preparing, and the
            // icon switches to pause.
            // The tap sets it on the shared player, so the tapped row's icon changes.
            final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
                //Called when media file is ready for playback.
                @Override
                public void onPrepared(MediaPlayer player) {
                    if (SoundPlayer.stopWhenPrepared)
                        SoundPlayer.stopPlayback();
                    else {
                        SoundPlayer.isPlaying = true;
                        SoundPlayer.isPreparing = false;
                        player.start();
                        textHolder.playIcon.setImageResource(R.drawable.pause_lblue);
                    }

                }
            };


            // There are three click states. While isPreparing is true a prepare is pending and the
            // click is ignored. While this row's audio is playing the click toggles pause and resume.
            // Otherwise it starts loading item.audioUrl.
            textHolder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!SoundPlayer.isPreparing) {
                            // SoundPlayer.isPlaying is not cleared by a pause here, so a second
                            // tap on the same row still lands in this branch, and
                            // player.isPlaying() tells a paused player from a playing one.
                            if (SoundPlayer.isPlaying && item.audioUrl.equals(loadedAudioUrl)) {
                                if (player.isPlaying()) {
                                    player.pause();
                                    textHolder.playIcon.setImageResource(R.drawable.play_lblue);
                                } else {
                                    player.start();
                                    textHolder.playIcon.setImageResource(R.drawable.pause_lblue);
                                }
                            } else {
                                // Another row's audio is stopped first, and its icon shows play again.
                                if (SoundPlayer.isPlaying) {
                                    SoundPlayer.stopPlayback();
                                    loadedAudioIcon.setImageResource(R.drawable.play_lblue);
                                }
                                // isPreparing is set before prepareAsync so further clicks do nothing
                                // until onPrepared clears it.
                                SoundPlayer.isPreparing = true;
                                // Recording the url and icon before prepareAsync lets the next tap
                                // compare against this row and lets a later switch reset this
                                // row's icon.
                                loadedAudioUrl = item.audioUrl;
                                loadedAudioIcon = textHolder.playIcon;
                                player.setOnPreparedListener(preparedListener);
                                player.setDataSource(item.audioUrl);
                                player.prepareAsync();
                            }
                        }
                    } catch (IOException e) {
                        // If setDataSource throws, isPreparing stays true and later clicks on this
                        // icon do nothing.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // Maps the item's content type to its view type.
    @Override
    public int getItemViewType(int position) {
        final RowItem item = items.get(position);

        int viewType = 0;

        // Types 1 to 4 pass through unchanged and any other type gives 0; onCreateViewHolder and
        // onBindViewHolder use the same numbers.
        if (item.type == 1)
            viewType = 1;
        else if (item.type == 2)
            viewType = 2;
        else if (item.type == 3)
            viewType = 3;
        else if (item.type == 4)
            viewType = 4;

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // Types 2 and 3 inflate the same image layout and holder class; they differ only in how
        // onBindViewHolder sets the play icon.
        if (viewType == 1) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_content_text, parent, false);
            viewHolder = new TextViewHolder(v1);
        } else if (viewType == 2) {
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_content_image, parent, false);
            viewHolder = new ImagePlayViewHolder(v2);
        } else if (viewType == 3) {
            View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_content_image, parent, false);
            viewHolder = new ImagePlayViewHolder(v3);
        } else if (viewType == 4) {
            View v4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_content_audio, parent, false);
            viewHolder = new TextPlayViewHolder(v4);
        }
        return viewHolder;
    }

    private void applyTextStyle(RowItem item, TextView textView) {
        // fontStyle 1, 0 and 3 pick the three typefaces held in ApplicationContext; any other
        // value leaves the view's current typeface, which on a recycled view is the one from its
        // previous row.
        if (item.fontStyle == 1)
            textView.setTypeface(ApplicationContext.iranSansMobileBoldFont);
        else if (item.fontStyle == 0)
            textView.setTypeface(ApplicationContext.iranSansMobileFont);
        else if (item.fontStyle == 3)
            textView.setTypeface(ApplicationContext.iranSansFont);

        // getDimension already returns pixels scaled for the screen, so the size is set with
        // COMPLEX_UNIT_PX to avoid scaling it twice; fontSize values other than 1, 0 and 3 keep
        // the current size.
        if (item.fontSize == 1)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.cc_big_font_size));
        else if (item.fontSize == 0)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.cc_medium_font_size));
        else if (item.fontSize == 3)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.cc_small_font_size));
    }

}
