/*
 * Tests the image and video galleries that end in ImageViewerActivity. They are reached through a
 * movie profile's gallery tabs, a home-page gallery, a special content card and its push, and the
 * profile's banner and image strip. A click records a started intent on the activity's shadow.
 * viewer() takes that intent, checks its target and builds the viewer from it, so each call
 * consumes one intent and must follow the click that caused it. Movie 101 has images 501 to 503
 * and gallery 601 has three images. In each image grid, position 0 is a spacer and later positions
 * are rows of images.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.activity.ImageViewerActivity;
import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.fragment.GalleryFragment;
import com.talnovo.pmdb.fragment.ImageListFragment;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.VideoFragment;
import com.talnovo.pmdb.fragment.VideoListFragment;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w400dp-h8000dp")
public class GalleryTest extends AppTest {

    private RecyclerView homeList() {
        return (RecyclerView) page().getView().findViewById(R.id.recycler);
    }

    /** Opens The Long Road's profile from the home page's top movies row. */
    private void openMovie() {
        startApp();
        waitForHome();
        // The title in the home page's top movies row opens movie 101's profile.
        clickText(page().getView(), "The Long Road [FA]");
        // The wait also requires image_label_layout, so the gallery section is on screen before a
        // test clicks it.
        waitFor("the movie's gallery", () -> page() instanceof MovieProfileFragment && page().getView() != null
                && page().getView().findViewById(R.id.image_label_layout) != null);
    }

    private View galleryChild() {
        // The images and videos tabs are child fragments in GalleryFragment's child_container,
        // swapped by the toggle.
        return ((GalleryFragment) page()).getChildFragmentManager().findFragmentById(R.id.child_container).getView();
    }

    /** Starts the activity the page asked for and waits until it shows its images. */
    private ImageViewerActivity viewer() {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is read only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the viewer by itself. Building it from the intent and calling
        // setup runs it through create, start and resume.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        waitFor("the images", () -> ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount() > 0);
        return viewer;
    }

    private static String caption(ImageViewerActivity viewer) {
        // Joins the title and text views with " | ", for example "The Long Road [FA] | Captain
        // Ward at the border".
        return ((TextView) viewer.findViewById(R.id.title)).getText() + " | " + ((TextView) viewer.findViewById(R.id.text)).getText();
    }

    private static ViewPager pager(ImageViewerActivity viewer) {
        return (ViewPager) viewer.findViewById(R.id.pager);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ImageView shownPhoto(ViewPager pager) {
        // shownPage gives the pager's current page view, or null before it is laid out; the photo
        // is its iv_photo.
        return shownPage(pager) == null ? null : (ImageView) shownPage(pager).findViewById(R.id.iv_photo);
    }

    /** A single tap on the middle of the shown photo, once it has loaded. */
    private void tapPhoto(ImageViewerActivity viewer) {
        ViewPager pager = pager(viewer);
        waitFor("the photo", () -> shownPhoto(pager) != null && shownPhoto(pager).getDrawable() != null);
        ImageView photo = shownPhoto(pager);
        // The touch goes to the photo's centre. A down and an up 50 ms apart at the same point
        // make one tap.
        float x = photo.getWidth() / 2f;
        float y = photo.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // past the double-tap timeout, so the tap is confirmed as a single one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aMoviesImagesShowInRowsAndOpenFullScreen() {
        openMovie();
        page().getView().findViewById(R.id.image_label_layout).performClick();
        waitFor("the images tab", () -> page() instanceof GalleryFragment && galleryChild() != null
                && adapterOf(galleryChild(), R.id.recycler_view).getItemCount() > 1);
        // 501 and 502 share a row, 503 (narrow) starts the next one; the first position is the spacer
        assertEquals(3, adapterOf(galleryChild(), R.id.recycler_view).getItemCount());
        assertEquals("Images : The Long Road [FA]", text(page().getView(), R.id.gallery_title));
        assertEquals("3 images", text(page().getView(), R.id.gallery_count));
        assertEquals(activity.getString(R.string.gallery), ((TextView) activity.findViewById(R.id.title)).getText().toString());

        RecyclerView rows = (RecyclerView) galleryChild().findViewById(R.id.recycler_view);
        // Position 1 is the first image row, and its image2 is image 502. The viewer therefore
        // opens at index 1 of three.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image2).performClick();
        ImageViewerActivity viewer = viewer();
        assertEquals(3, pager(viewer).getAdapter().getCount());
        assertEquals(1, pager(viewer).getCurrentItem());
        assertEquals("The Long Road [FA] | Captain Ward at the border", caption(viewer));

        // Moving the pager to index 2 shows image 503, and the caption follows the shown image.
        pager(viewer).setCurrentItem(2);
        idle();
        assertEquals("The Long Road [FA] | Omid Nasser on set", caption(viewer));
    }

    @Test
    public void imagesTaggedWithAMovieWithoutARatingStillShow() throws Exception {
        openMovie();
        // The rating is removed after the profile has loaded, so the images request runs with the
        // movie unrated and must still give all three images.
        unrate("101");
        page().getView().findViewById(R.id.image_label_layout).performClick();
        waitFor("the images tab", () -> page() instanceof GalleryFragment && galleryChild() != null
                && adapterOf(galleryChild(), R.id.recycler_view).getItemCount() == 3);
    }

    @Test
    public void theVideosTabListsTheProfilesVideosAndPlaysOne() {
        openMovie();
        page().getView().findViewById(R.id.video_label_layout).performClick();
        waitFor("the videos tab", () -> page() instanceof GalleryFragment && galleryChild() != null);
        // The videos tab puts a VideoListFragment, not the image grid, into child_container.
        assertTrue(((GalleryFragment) page()).getChildFragmentManager().findFragmentById(R.id.child_container) instanceof VideoListFragment);
        assertTrue(shows(galleryChild(), "The Long Road: official trailer"));
        assertTrue(shows(galleryChild(), "Interview: Omid Nasser"));
        // The count covers the trailer, the interview and the clip.
        assertEquals("3 Videos", text(page().getView(), R.id.gallery_count));

        // the toggle switches to the images and back
        page().getView().findViewById(R.id.radio_images).performClick();
        waitFor("the images tab", () -> galleryChild() != null && galleryChild().findViewById(R.id.recycler_view) != null
                && adapterOf(galleryChild(), R.id.recycler_view).getItemCount() == 3);
        // Switching back must show the videos again, now checked by the clip that is clicked next.
        page().getView().findViewById(R.id.radio_videos).performClick();
        waitFor("the videos tab", () -> galleryChild() != null && shows(galleryChild(), "The Long Road: clip"));

        clickText(galleryChild(), "The Long Road: clip");
        waitFor("the video page", () -> page() instanceof VideoFragment && page().getView() != null);
        waitForText("3 از 3");
        assertTrue(shows(page().getView().findViewById(R.id.title), "The Long Road: clip"));
    }

    @Test
    public void aHomeGalleryLoadsByItsCodeAndOpensFullScreen() throws Exception {
        startApp();
        waitForHome();
        // This home item opens gallery 601 by its code in an ImageListFragment, not a profile's
        // gallery tab.
        clickText(page().getView(), "Festival red carpet");
        waitFor("the gallery", () -> page() instanceof ImageListFragment
                && adapterOf(page().getView(), R.id.recycler_view).getItemCount() > 1);
        // three narrow images share one row
        assertEquals(2, adapterOf(page().getView(), R.id.recycler_view).getItemCount());
        RecyclerView rows = (RecyclerView) page().getView().findViewById(R.id.recycler_view);
        // image3 of the single row is the third of three images, so the viewer opens at index 2.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image3).performClick();
        ImageViewerActivity viewer = viewer();
        assertEquals(2, pager(viewer).getCurrentItem());
        assertEquals("Festival red carpet | Grace Okafor on the red carpet", caption(viewer));

        // a tap on the photo hides the caption, the next one shows it again
        View footer = viewer.findViewById(R.id.layout_footer);
        // tapPhoto waits past the double-tap timeout each time. The two taps therefore stay single
        // taps and toggle the footer twice.
        tapPhoto(viewer);
        assertEquals(View.GONE, footer.getVisibility());
        tapPhoto(viewer);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // a gallery without images says so
        JSONObject gallery = server.data().getJSONObject("galleries").getJSONObject("601");
        JSONArray images = gallery.getJSONArray("images");
        gallery.put("images", new JSONArray());
        try {
            // Going home and opening the item again loads the now empty gallery, which shows
            // no_result_message_txt.
            activity.onBackPressed();
            waitForHome();
            clickText(page().getView(), "Festival red carpet");
            waitFor("the empty gallery", () -> page() instanceof ImageListFragment
                    && page().getView().findViewById(R.id.no_result_message_txt).getVisibility() == View.VISIBLE);
        } finally {
            gallery.put("images", images);
        }
    }

    @Test
    public void specialContentOpensTheViewerWithItsImages() {
        startApp();
        waitForHome();
        // the special content card (layout "only one image", so it shows no text) is the home page's ninth row
        homeList().findViewHolderForAdapterPosition(8).itemView.performClick();
        ImageViewerActivity viewer = viewer();
        assertEquals(3, pager(viewer).getAdapter().getCount());
        assertEquals("Posters of the year | A wall of posters", caption(viewer));

        // a push of type 5 opens the same viewer
        Intent push = new Intent(activity, MainActivity.class).putExtra("type", "5").putExtra("code", "701");
        // The running activity is torn down before a new MainActivity is built from the push
        // intent. The controller and activity fields are replaced so the base helpers and viewer()
        // use the new activity.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, push).setup();
        activity = controller.get();
        viewer = viewer();
        assertEquals(3, pager(viewer).getAdapter().getCount());
        assertTrue(caption(viewer).endsWith("A wall of posters"));
    }

    @Test
    public void theProfilesBannerAndImageStripOpenTheViewerAtTheirImage() {
        openMovie();
        ViewPager banner = (ViewPager) page().getView().findViewById(R.id.pager);
        // The banner's current page opens the viewer at the first image, 501, index 0.
        waitFor("the banner", () -> shownPage(banner) != null);
        shownPage(banner).findViewById(R.id.item_image).performClick();
        ImageViewerActivity viewer = viewer();
        assertEquals(3, pager(viewer).getAdapter().getCount());
        assertEquals(0, pager(viewer).getCurrentItem());
        assertEquals("The Long Road [FA] | Leila on the road", caption(viewer));

        // Walks up from the gallery label to the view that is a direct child of the profile's
        // RecyclerView. That view is the section that also holds the image strip.
        View section = (View) page().getView().findViewById(R.id.image_label_layout).getParent();
        while (!(section.getParent() instanceof RecyclerView))
            section = (View) section.getParent();
        // the gallery strip: the trailer's tile, then the images
        RecyclerView strip = (RecyclerView) section.findViewById(R.id.recycler);
        // Scrolling to position 3 lays out image 503's tile, which comes after the trailer tile
        // and images 501 and 502. The tile is then found by its tag.
        strip.scrollToPosition(3);
        idle();
        strip.findViewWithTag("503").performClick();
        viewer = viewer();
        assertEquals(2, pager(viewer).getCurrentItem());
        assertEquals("The Long Road [FA] | Omid Nasser on set", caption(viewer));
    }

    @Test
    public void theFirstTabIsAddedOnce() {
        openMovie();
        page().getView().findViewById(R.id.image_label_layout).performClick();
        waitFor("the images tab", () -> page() instanceof GalleryFragment && galleryChild() != null);
        // A single back stack entry in the child manager shows that opening the first tab did not
        // add it twice.
        assertEquals(1, ((GalleryFragment) page()).getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aFailedImagesRequestEndsTheSpinnerAndAsksToTryAgain() {
        openMovie();
        // The server goes down after the profile loaded, so only the images request fails. The
        // spinner must end hidden before the try-again message is checked.
        serverDown();
        page().getView().findViewById(R.id.image_label_layout).performClick();
        waitFor("the spinner hidden", () -> page() instanceof GalleryFragment && galleryChild() != null
                && galleryChild().findViewById(R.id.loadingIndicatorView).getVisibility() == View.GONE);
        waitForTryAgainMessage();
    }
}
