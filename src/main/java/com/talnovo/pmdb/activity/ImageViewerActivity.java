/*
 * Fills a full-screen pager with a list of image Sections and lets the user swipe through them.
 * The list comes from SessionCache, or from a Volley request queued on PhotoLoader whose JSON
 * ListParser turns into Sections. showImages copies the list into images, which the adapter reads
 * for its page count and for each page's key. It then moves to the requested image and writes that
 * image's description. Page changes rewrite the description, and PhotoTapEvents, received only
 * between onStart and onStop, toggle the caption bar.
 */
package com.talnovo.pmdb.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.event.PhotoTapEvent;
import com.talnovo.pmdb.fragment.PhotoPageFragment;
import com.talnovo.pmdb.model.Section;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.network.image.ImageRequest;
import com.talnovo.pmdb.network.image.ScImagesRequest;
import com.talnovo.pmdb.parser.ListParser;
import com.talnovo.pmdb.util.SessionCache;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Full-screen image viewer, one PhotoPageFragment per image. The images are those of a movie or
 * person (MOVIE_OR_PERSON_CODE, IS_MOVIE), opened at IMAGE_CODE, or with IS_SPECIAL_CONTENT those
 * of a special content. A bar shows MOVIE_OR_PERSON_NAME and the current image's description; a
 * tap on the photo hides or shows it.
 */
public class ImageViewerActivity extends BaseActivity {

    private ViewPager pager;
    private View captionLayout;
    private TextView titleView;
    private TextView descriptionView;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * The one list the adapter reads; showImages clears and refills this same instance, then calls
     * notifyDataSetChanged, so the pager never holds a stale reference.
     */
    private List<Section> images = new ArrayList<>();
    private ImagePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        pager = (ViewPager) findViewById(R.id.pager);
        captionLayout = findViewById(R.id.layout_footer);
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.text);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicatorView);

        String code = getIntent().getStringExtra("MOVIE_OR_PERSON_CODE");
        String name = getIntent().getStringExtra("MOVIE_OR_PERSON_NAME");
        final String imageCode = getIntent().getStringExtra("IMAGE_CODE");
        boolean isMovie = getIntent().getBooleanExtra("IS_MOVIE", false);
        boolean isSpecialContent = getIntent().getBooleanExtra("IS_SPECIAL_CONTENT", false);

        titleView.setText(name);

        // The adapter must exist before the source branch below, because the cache branch calls
        // showImages, and so notifyDataSetChanged, synchronously inside onCreate.
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDescription(position);
            }
        });

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response can arrive after the activity started finishing; returning here keeps
                // the views of a closing screen untouched.
                if (isFinishing()) return;
                showImages(new ListParser().parseItems(response), imageCode);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged: the loading indicator stays visible and the pager stays empty.
                Log.d("Error:", error.toString());
            }
        };

        // Special content always goes to ScImagesRequest and never reads the cache; other codes
        // use cached images when present and request them only otherwise.
        if (isSpecialContent) {
            PhotoLoader.getInstance(this).addToRequestQueue(new ScImagesRequest(code, listener, errorListener));
        } else if (SessionCache.imagesByCode.containsKey(code)) {
            // The gallery page keeps the images it loaded under the same code.
            showImages(SessionCache.imagesByCode.get(code), imageCode);
        } else {
            PhotoLoader.getInstance(this).addToRequestQueue(new ImageRequest(code, true, isMovie, listener, errorListener));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop; greenrobot EventBus throws if the
        // same subscriber registers twice, so the two must stay symmetric.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus of this kind finds subscribers by the method name onEvent and its single parameter
     * type, so renaming this method silently stops the caption toggle.
     */
    public void onEvent(PhotoTapEvent event) {
        // Anything other than VISIBLE, including INVISIBLE, becomes VISIBLE; a second tap hides
        // the bar again with GONE.
        captionLayout.setVisibility(captionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens at the image whose key is imageCode, or at the first image when none matches.
     */
    private void showImages(List<Section> items, String imageCode) {
        images.clear();
        // Copies the references into the shared list, so later changes to the list passed in do
        // not reach the pager.
        images.addAll(items);
        pagerAdapter.notifyDataSetChanged();
        loadingIndicator.setVisibility(View.GONE);

        // Example: keys "a", "b", "c" with imageCode "b" give position 1; a null or unmatched
        // imageCode leaves position 0.
        int position = 0;
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).key.equals(imageCode)) {
                position = i;
                break;
            }
        }
        // false jumps straight to the page without the scroll animation.
        pager.setCurrentItem(position, false);
        // setCurrentItem does not report a page that is already current, such as position 0 on
        // first load, so the description is written here directly.
        showDescription(position);
    }

    private void showDescription(int position) {
        // Guards the empty list: with no images, position 0 sets no text.
        if (position < images.size()) {
            descriptionView.setText(images.get(position).description);
        }
    }

    /**
     * FragmentStatePagerAdapter drops off-screen pages, so getItem may be called again for a
     * position; each call builds a fresh fragment from the current images.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PhotoPageFragment fragment = new PhotoPageFragment();
            // The page only receives the image key; loading is left to PhotoPageFragment.
            fragment.setImageName(images.get(position).key);
            return fragment;
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }
}
