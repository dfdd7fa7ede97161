/*
 * Shows one header image for a movie or person and opens the full image viewer when it is tapped.
 * newInstance packs four values into the arguments, onCreate reads them back under the same keys,
 * and onViewCreated builds the image request from imageCode and wires the click, so the key
 * strings in all three places must stay identical.
 */
package com.talnovo.pmdb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.ImageViewerActivity;
import com.talnovo.pmdb.util.AppUtils;

public class ImageHeaderFragment extends Fragment {
    private String imageCode;
    private String movieOrPersonCode;
    private String movieOrPersonName;
    private boolean isMovie;
    private ImageView imageView;

    /**
     * Arguments are used instead of constructor fields so the values survive when the system
     * recreates the fragment through its no-argument constructor.
     */
    public static ImageHeaderFragment newInstance(String imageCode, String movieOrPersonCode,
                                                  String movieOrPersonName, boolean isMovie) {
        Bundle bundle = new Bundle();
        bundle.putString("IMAGE_CODE", imageCode);
        bundle.putString("MOVIE_OR_PERSON_CODE", movieOrPersonCode);
        bundle.putString("MOVIE_OR_PERSON_NAME", movieOrPersonName);
        bundle.putBoolean("IS_MOVIE", isMovie);

        ImageHeaderFragment myFragment = new ImageHeaderFragment();
        myFragment.setArguments(bundle);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.item_movie_page_header, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An instance not created through newInstance has no arguments, so getArguments() would
        // return null here.
        imageCode = getArguments().getString("IMAGE_CODE");
        movieOrPersonCode = getArguments().getString("MOVIE_OR_PERSON_CODE");
        movieOrPersonName = getArguments().getString("MOVIE_OR_PERSON_NAME");
        isMovie = getArguments().getBoolean("IS_MOVIE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (ImageView) view.findViewById(R.id.item_image);

        // For an imageCode of abc the requested name becomes abc.jpg?h= followed by the hex string
        // AppUtils.hmacSha512Hex returns for abc.jpg, so the hash covers the file name without the
        // query part.
        String imageName = imageCode + ".jpg";
        String hash = AppUtils.hmacSha512Hex(imageName);
        imageName += "?h=" + hash;

        com.squareup.picasso.Picasso.with(getActivity())
                .load("http://app.movies.example/pmdb/rrs/thumbs3/" + imageName)
                .noFade()
                .into(imageView);

        // The viewer receives the same four values this fragment was created with, under the same
        // key names.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                intent.putExtra("MOVIE_OR_PERSON_CODE", movieOrPersonCode);
                intent.putExtra("MOVIE_OR_PERSON_NAME", movieOrPersonName);
                intent.putExtra("IMAGE_CODE", imageCode);
                intent.putExtra("IS_MOVIE", isMovie);

                getActivity().startActivity(intent);
            }
        });
    }
}
