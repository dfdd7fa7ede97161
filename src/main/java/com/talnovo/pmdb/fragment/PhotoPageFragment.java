/*
 * Shows one zoomable photo. setImageName builds the image URL, onViewCreated loads it with Picasso
 * into a PhotoView, and after a successful load a PhotoViewAttacher reports taps back to this
 * fragment, which posts a PhotoTapEvent on the default EventBus. setImageName must be called
 * before the view is created, because the URL is kept only in a field and not in arguments.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.event.PhotoTapEvent;
import com.talnovo.pmdb.util.AppUtils;

import de.greenrobot.event.EventBus;

import uk.co.senab.photoview.PhotoView;

public class PhotoPageFragment extends Fragment implements uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
    private PhotoView photoView;
    private uk.co.senab.photoview.PhotoViewAttacher attacher;
    private String imageUrl;
    private String thumbUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_photo_page, container, false);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // The tap coordinates are not used; the event carries no position.
        EventBus.getDefault().post(new PhotoTapEvent());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        photoView = (PhotoView) view.findViewById(R.id.iv_photo);

        // The attacher and tap listener are attached only after the image loads. If loading fails,
        // onError() does nothing and taps are never reported.
        com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // The attacher is created only once the drawable is in place, so zoom and tap
                // handling start from the loaded image.
                attacher = new uk.co.senab.photoview.PhotoViewAttacher(photoView);
                // Set the Tap Listener
                attacher.setOnPhotoTapListener(PhotoPageFragment.this);
            }

            @Override
            public void onError() {

            }
        };

        com.squareup.picasso.Picasso.with(getActivity()).load(imageUrl).into(photoView, callback);
    }

    public void setImageName(String name) {
        String imageName = name + ".jpg";
        // Each image URL carries a hash of the file name in the h parameter
        String token = AppUtils.hmacSha512Hex(imageName);
        imageUrl = "http://app.movie-portal.example/pmdb/rrs/thumbs3/" + imageName + "?h=" + token;
        // Both URLs share one token because it is computed from the file name alone, not from the
        // path; for example the name "p1" hashes "p1.jpg" for both.
        thumbUrl = "http://app.movie-portal.example/pmdb/rrs/thumbs2/" + imageName + "?h=" + token;
    }
}
