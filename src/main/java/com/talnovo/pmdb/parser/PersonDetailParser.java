/*
 * Turns a person-detail server response into a SliderItem whose items list holds the page sections
 * in response order. The status field decides the path: "-1" gives null, "ok" walks the "list"
 * array by each entry's "type", and any other or missing status gives an empty items list. Holders
 * created once per call collect the person, filmography, gallery, review and news data. The
 * gallery branch reads the person stored by an earlier "person" entry for video names. A
 * JSONException ends the walk and is printed, and the sections gathered so far are still returned.
 */
package com.talnovo.pmdb.parser;

import android.content.Context;
import android.util.Log;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.model.AutoScrollSection;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.BannerItem;
import com.talnovo.pmdb.model.Cinema;
import com.talnovo.pmdb.model.HomeSection;
import com.talnovo.pmdb.model.MediaItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.MovieListItem;
import com.talnovo.pmdb.model.PageState;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.model.PersonItem;
import com.talnovo.pmdb.model.Section;
import com.talnovo.pmdb.model.SliderItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetailParser {

    /**
     * Context is used only to look up the localized heading of the filmography list. Null is
     * returned only for status "-1".
     */
    public SliderItem parseDetail(Context context, JSONObject json) {
        Log.d("JSON", json.toString());

        SliderItem sliderItem = new SliderItem();
        List<BaseItem> homeSectionList = new ArrayList<>();
        try {
            //check server response status
            if (json.has("status") && json.getString("status").equals("-1"))
                return null;
            else if (json.has("status") && json.getString("status").equals("ok")) {
                //get server items
                JSONArray results = json.getJSONArray("list");
                // These holders are created once before the loop, so repeated entries of one kind
                // write into the same holder. Later values overwrite scalar fields, and list
                // entries accumulate.
                AutoScrollSection slider = new AutoScrollSection();
                PersonItem personItem = new PersonItem();
                MovieListItem movieListItem = new MovieListItem();
                HomeSection imageItem = new HomeSection();
                PageState review = new PageState();
                // Entries with an unrecognised type are skipped, and a "movie" or "alikeMovies"
                // type has no branch in this parser.
                for (int i = 0; i < results.length(); i++) {
                    JSONObject jo = results.getJSONObject(i);
                    String itemType = jo.getString("type");
                    if (itemType.equals("person")) {
                        Person person = new Person();
                        person.key = jo.getString("code");
                        person.nameFa = jo.getString("nameP");
                        person.nameEn = jo.getString("nameE");
                        person.title = person.chooseName(true);
                        person.birthValue = jo.getString("birth");
                        person.deathValue = jo.getString("death");
                        person.bio = jo.getString("biography");
                        person.jobs = jo.getString("jobs");
                        person.birthDeath = jo.getString("birthDeath");
                        person.age = jo.getString("age");
                        person.imageCode = jo.getString("imageCode");
                        // The person stored here is read by the gallery branch for video names and
                        // descriptions. Its title also becomes the gallery and slider title.
                        personItem.person = person;
                        imageItem.title = person.title;
                        slider.title = person.title;
                        homeSectionList.add(personItem);
                    } else if (itemType.equals("movies")) {
                        // Each filmography movie keeps only its code, names, image, IMDb rating,
                        // year and duration. A missing iRating reads as 0.
                        JSONArray movies = jo.getJSONArray("list");
                        for (int j = 0; j < movies.length(); j++) {
                            JSONObject mo = movies.getJSONObject(j);
                            Movie movie = new Movie();
                            movie.key = mo.getString("code");
                            movie.nameFa = mo.getString("nameP");
                            movie.nameEn = mo.getString("nameE");
                            movie.title = movie.chooseName(true);
                            movie.imageCode = mo.getString("imageCode");
                            movie.imdbRating = (float) mo.optDouble("iRating", 0);
                            movie.year = mo.getString("year");
                            movie.duration = mo.getString("duration");
                            // The heading is set inside the loop, so an empty list leaves
                            // movieListItem.title unset, and the item is then not added.
                            movieListItem.title = context.getResources().getString(R.string.movies);
                            //add item to list
                            movieListItem.movies.add(movie);
                        }
                        if (!movieListItem.movies.isEmpty())
                            homeSectionList.add(movieListItem);
                    } else if (itemType.equals("gallery")) {
                        JSONArray imagesArray = jo.getJSONArray("images");
                        JSONArray videosArray = jo.getJSONArray("videos");
                        // Unlike a movie gallery, no anoons object is read here, and videos mark
                        // nothing as watched.
                        JSONArray bannerArray = jo.getJSONArray("banner");
                        String images = jo.getString("imageCount");
                        String videos = jo.getString("videoCount");
                        imageItem.imageCount = images;
                        imageItem.videoCount = videos;
                        slider.imageCount = images;
                        slider.videoCount = videos;
                        // Images and banners both become Sections with a code and a ratio parsed
                        // from a string, such as "0.75" becoming 0.75f.
                        for (int j = 0; j < imagesArray.length(); j++) {
                            JSONObject io = imagesArray.getJSONObject(j);
                            Section section = new Section();
                            section.key = io.getString("code");
                            section.ratio = Float.valueOf(io.getString("ratio"));
                            imageItem.sections.add(section);
                        }
                        // sliderItem.slider is set only when the banner array is non-empty.
                        if (bannerArray.length() > 0) {
                            for (int j = 0; j < bannerArray.length(); j++) {
                                JSONObject bo = bannerArray.getJSONObject(j);
                                Section section = new Section();
                                section.key = bo.getString("code");
                                section.ratio = Float.valueOf(bo.getString("ratio"));
                                slider.sections.add(section);
                            }
                            sliderItem.slider = slider;
                        }
                        // Only the exact string "1" enables video parsing. With any other value,
                        // videosArray is looked up but its contents are ignored.
                        boolean hasVideo = jo.getString("hasVideo").equals("1");
                        //hasVideo=1
                        if (hasVideo) {
                            List<Cinema> videoItems = new ArrayList<>();
                            for (int j = 0; j < videosArray.length(); j++) {
                                JSONObject vo = videosArray.getJSONObject(j);
                                Cinema cinema = new Cinema();
                                cinema.code = vo.getString("videoCode");
                                cinema.name = vo.getString("videoName");
                                // An empty video name falls back to the person's title, so a
                                // "person" entry must come before the gallery entry.
                                if (cinema.name.isEmpty())
                                    cinema.name = personItem.person.title;
                                cinema.imageCode = vo.getString("coverCode");
                                cinema.coverRatio = Float.valueOf(vo.getString("coverRatio"));
                                cinema.description = personItem.person.title;
                                videoItems.add(cinema);
                            }
                            //set videoItems object
                            imageItem.videos = videoItems;
                            slider.videos = videoItems;
                        }
                        // Counts are compared as strings, so the section is skipped only when both
                        // equal "0". For example, "0" images with "2" videos still adds it.
                        if (!images.equals("0")
                                || !videos.equals("0"))
                            homeSectionList.add(imageItem);
                    } else if (itemType.equals("review")) {
                        // Only commentsCount is read, and this parser never sets reviewCount. The
                        // comment fields are read only when the count is not 0, while the section
                        // is always added.
                        review.commentCount = Integer.parseInt(jo.getString("commentsCount"));
                        if (review.commentCount != 0) {
                            MediaItem item = new MediaItem();
                            item.id = Long.valueOf(jo.getString("id"));
                            item.title = jo.getString("title");
                            item.text = jo.getString("comment");
                            item.date = jo.getString("date");
                            item.user = jo.getString("user");
                            item.usefulCount = Integer.parseInt(jo.getString("useful"));
                            item.rating = Integer.parseInt(jo.getString("rating"));
                            review.comment = item;
                        }
                        homeSectionList.add(review);
                    } else if (itemType.equals("homeNews")) {
                        //set items
                        BannerItem mainItem = new BannerItem();
                        // Each of the eight keys in the nested "homeNews" object is required. A
                        // missing one throws and ends parsing at this entry.
                        JSONObject homeNews = jo.getJSONObject("homeNews");
                        mainItem.code = homeNews.getString("code");
                        mainItem.title = homeNews.getString("title");
                        mainItem.description = homeNews.getString("description");
                        mainItem.content = homeNews.getString("content");
                        mainItem.insertTime = homeNews.getString("insertTime");
                        mainItem.source = homeNews.getString("source");
                        mainItem.type = homeNews.getString("type");
                        mainItem.image = homeNews.getString("image");
                        //set main item
                        homeSectionList.add(mainItem);
                    }
                }
            }
        } catch (JSONException e) {
            // The exception is only printed. The method then returns whatever sections were
            // collected before it.
            e.printStackTrace();
        }

        //set home section items
        sliderItem.items = homeSectionList;
        return sliderItem;
    }
}
