/*
 * Shows a title and an HTML text passed through the arguments bundle. newInstance stores both,
 * onCreate reads them back, and onViewCreated binds them and applies the theme. Because the values
 * live in the arguments, they survive the fragment being recreated.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.util.AppUtils;

/**
 * Shows a long text (a person's biography or a movie's introduction) under its title, scrollable.
 * The text may hold HTML markup.
 */
public class BioIntroFragment extends BaseFragment {
    private String text;
    private String title;
    private TextView titleView;
    private TextView textView;

    /**
     * Use this rather than the constructor: onCreate reads TEXT and TITLE from the arguments and
     * expects them to be present.
     */
    public static BioIntroFragment newInstance(String text, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("TEXT", text);
        bundle.putString("TITLE", title);
        BioIntroFragment fragment = new BioIntroFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = getArguments().getString("TEXT");
        title = getArguments().getString("TITLE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bio_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.title);
        textView = (TextView) view.findViewById(R.id.text);

        titleView.setText(title);
        AppUtils.applyTypeface(titleView);
        // The text is parsed as HTML, so markup such as bold tags renders instead of showing
        // literally.
        textView.setText(Html.fromHtml(text));
        // Runs after the view exists, so applyTheme finds a root to recolor.
        applyTheme();
    }

    @Override
    public String getTitle() {
        // The same title is read by MainActivity for the header.
        return title;
    }
}
