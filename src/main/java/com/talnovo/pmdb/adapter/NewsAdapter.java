/*
 * Shows a flat list of news stories, one list_news_item row per BannerBase, with the adapter
 * position equal to the list index. Each bind fills the row's texts, loads a thumbnail through
 * Picasso from a hashed file name, and sets a tap that opens that story's detail page by its code.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.NewsDetailFragment;
import com.talnovo.pmdb.model.BannerBase;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so getItemCount reads the list's current size.
     */
    private List<BannerBase> items;
    /**
     * Must be a FragmentActivity, because the click handler casts it to open the detail page.
     */
    private Context context;

    public NewsAdapter(List<BannerBase> items, Context context) {
        this.items = items;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // There is only one view type, so every row uses this layout and holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_news_item, parent, false);

        return new NewsItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final BannerBase banner = items.get(position);
        // Applied on each bind, before the texts are set, to the row's root view, which must be a
        // ViewGroup.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        NewsItemHolder newsHolder = (NewsItemHolder) holder;

        newsHolder.title.setText(banner.title);
        newsHolder.subtitle.setText(banner.description);
        // insertTime and source are joined with " | ", one space on each side, unlike the detail
        // page's banner row.
        newsHolder.dateSource.setText(banner.insertTime+" | "+banner.source);

        // image URLs carry a hash of the file name
        String fileName = (banner.image + ".jpg");
        // The hash covers "<image>.jpg" before the h query value is added.
        fileName = fileName +"?h="+ AppUtils.hmacSha512Hex(fileName);
        Picasso.with(context).load("http://images.example/pmdb/rrs/thumbs3/"+fileName).noFade().into(newsHolder.image);


        newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the story identified by banner.code, tagged FRAGMENT_NEWS_ITEM.
                NewsDetailFragment newsDetailFragment = NewsDetailFragment.newInstance(banner.code);
                FragmentHelper.replaceFragment((FragmentActivity) context, newsDetailFragment, R.id.container, "FRAGMENT_NEWS_ITEM");
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    /**
     * Looks up the four views once per inflated row, so later binds don't search the view tree
     * again.
     */
    public class NewsItemHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final TextView title;
        public final TextView subtitle;
        public final TextView dateSource;

        public NewsItemHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.item_image);
            title = (TextView) view.findViewById(R.id.item_title);
            subtitle = (TextView) view.findViewById(R.id.item_subtitle);
            dateSource = (TextView) view.findViewById(R.id.item_date_source);
        }
    }
}
