/*
 * Turns a movie-detail server response into a SliderItem whose items list holds the page sections
 * in the order the response lists them. The status field decides the path: "-1" gives null, "ok"
 * walks the "list" array and dispatches each entry on its "type", and any other or missing status
 * gives a SliderItem with an empty items list. One slider, movie row, crew item, gallery section,
 * review state and similar-movies group are created per call and shared by every entry. Later
 * entries therefore read and extend what earlier ones set, and the cast and gallery entries read
 * the movie stored by an earlier "movie" entry. A JSONException ends the walk and is only printed,
 * and the sections gathered before it are still returned.
 */
package com.talnovo.pmdb.parser;

import android.content.Context;
import android.util.Log;

import com.talnovo.pmdb.model.AutoScrollSection;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.BannerItem;
import com.talnovo.pmdb.model.Cinema;
import com.talnovo.pmdb.model.CrewItem;
import com.talnovo.pmdb.model.HomeSection;
import com.talnovo.pmdb.model.MediaItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.MovieListGroup;
import com.talnovo.pmdb.model.MovieRow;
import com.talnovo.pmdb.model.PageState;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.model.Section;
import com.talnovo.pmdb.model.SliderItem;
import com.talnovo.pmdb.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailParser {

    /**
     * Returns null only for status "-1". Otherwise it returns a SliderItem, even after a
     * JSONException. Its slider field is assigned only when a gallery entry carries at least one
     * banner image, and its items list keeps the order in which entries appear in the response.
     */
    public SliderItem parseDetail(Context context, JSONObject json) {
        Log.d("JSON", json.toString());
        SliderItem sliderItem = new SliderItem();
        List<BaseItem> homeSectionList = new ArrayList<>();
        // One try wraps the whole walk. The first missing key or wrong JSON type ends parsing at
        // that entry, skips every later entry, and leaves the earlier sections in the list.
        try {
            //check server response status
            if (json.has("status") && json.getString("status").equals("-1"))
                return null;
            else if (json.has("status") && json.getString("status").equals("ok")) {
                //get server items
                JSONArray results = json.getJSONArray("list");
                // These holders are created once, before the loop, so entries of the same kind
                // write into the same object. Scalar fields are overwritten by later entries,
                // while list fields keep growing. The movie title set here is also the title of
                // the slider and the gallery section.
                AutoScrollSection slider = new AutoScrollSection();
                MovieRow movieRow = new MovieRow();
                CrewItem cast = new CrewItem();
                HomeSection imageItem = new HomeSection();
                PageState review = new PageState();
                MovieListGroup movieListGroup = new MovieListGroup();
                // An entry whose type matches none of the branches below is skipped without any
                // effect on the result.
                for (int i = 0; i < results.length(); i++) {
                    JSONObject jo = results.getJSONObject(i);
                    String itemType = jo.getString("type");
                    if (itemType.equals("movie")) {
                        Movie movie = new Movie();
                        movie.key = jo.getString("code");
                        movie.nameFa = jo.getString("nameP");
                        movie.nameEn = jo.getString("nameE");
                        // Title is derived from the two names, so chooseName runs only after
                        // nameFa and nameEn are set.
                        movie.title = movie.chooseName(true);
                        movie.year = jo.getString("year");
                        movie.duration = jo.getString("duration");
                        movie.genres = jo.getString("genres");
                        movie.contentRating = jo.getString("rate");
                        movie.introduction = jo.getString("introduction");
                        // Numeric fields arrive as strings. Bar iRating (read as 0), a non-numeric
                        // value throws NumberFormatException, which the catch below does not
                        // handle.
                        movie.imdbRating = (float) jo.optDouble("iRating", 0);
                        // Vote counts and the site rating come as strings. For example "1234"
                        // becomes 1234 and "7.5" becomes 7.5f.
                        movie.imdbVoteCount = Integer.valueOf(jo.getString("iRatingFrom"));
                        movie.pmdbRating = Float.valueOf(jo.getString("pRating"));
                        movie.pmdbVoteCount = Integer.valueOf(jo.getString("pRatingFrom"));
                        movie.imageCode = jo.getString("imageCode");
                        //mini-series takes precedence over series
                        if (jo.has("isSeries")) {
                            boolean isSeries = jo.getString("isSeries").equals("1");
                            // Once "isSeries" is present, "isMiniSeries" must be present too, or
                            // getString throws. If neither flag is "1", seriesType keeps its
                            // previous value.
                            boolean isMiniSeries = jo.getString("isMiniSeries").equals("1");
                            if (isMiniSeries)
                                movie.seriesType = 3;
                            else if (isSeries)
                                movie.seriesType = 2;
                        }
                        if (jo.has("user")) {
                            // The nested "user" object must contain a "rating" key, or getString
                            // throws and parsing stops. A value such as "4" is stored as
                            // userRating 4.
                            String userRating = jo.getJSONObject("user").getString("rating");
                            // "-1" means the user has no rating, and userRating is then left unset.
                            if (!userRating.equals("-1")) {
                                movie.userRating = Integer.valueOf(userRating);
                            }
                        }
                        //define and add movie
                        movieRow.movie = movie;
                        imageItem.title = movie.title;
                        slider.title = movie.title;
                        homeSectionList.add(movieRow);
                    } else if (itemType.equals("cast")) {
                        // All three arrays must be present, even when empty, because getJSONArray
                        // throws on a missing key and that ends the parse.
                        JSONArray actorArray = jo.getJSONArray("actor");
                        JSONArray directorArray = jo.getJSONArray("director");
                        JSONArray writerArray = jo.getJSONArray("writer");
                        // This reads movieRow.movie, so the "movie" entry has to come before
                        // "cast" in the list. Otherwise no movie has been stored on movieRow by
                        // this parser yet.
                        cast.year = AppUtils.nonBlankOrEmpty(movieRow.movie.year);
                        // Actors, directors and writers are parsed the same way, from the same six
                        // keys, each into its own list on the shared cast item.
                        for (int j = 0; j < actorArray.length(); j++) {
                            JSONObject ao = actorArray.getJSONObject(j);
                            Person person = new Person();
                            person.key = ao.getString("code");
                            person.nameFa = ao.getString("nameP");
                            person.nameEn = ao.getString("nameE");
                            person.title = person.chooseName(true);
                            person.imageCode = ao.getString("imageCode");
                            person.role = ao.getString("role");
                            cast.actors.add(person);
                        }
                        for (int j = 0; j < directorArray.length(); j++) {
                            JSONObject dio = directorArray.getJSONObject(j);
                            Person director = new Person();
                            director.key = dio.getString("code");
                            director.nameFa = dio.getString("nameP");
                            director.nameEn = dio.getString("nameE");
                            director.title = director.chooseName(true);
                            director.imageCode = dio.getString("imageCode");
                            director.role = dio.getString("role");
                            cast.directors.add(director);
                        }
                        for (int j = 0; j < writerArray.length(); j++) {
                            JSONObject wo = writerArray.getJSONObject(j);
                            Person writer = new Person();
                            writer.key = wo.getString("code");
                            writer.nameFa = wo.getString("nameP");
                            writer.nameEn = wo.getString("nameE");
                            writer.title = writer.chooseName(true);
                            writer.imageCode = wo.getString("imageCode");
                            writer.role = wo.getString("role");
                            cast.writers.add(writer);
                        }
                        //add cast actors
                        if (!cast.actors.isEmpty()
                                || !cast.directors.isEmpty()
                                || !cast.writers.isEmpty())
                            homeSectionList.add(cast);
                    } else if (itemType.equals("gallery")) {
                        // The banner array and the anoons object are read here even when hasVideo
                        // is not "1", so every gallery entry must carry them.
                        JSONArray imagesArray = jo.getJSONArray("images");
                        JSONArray videosArray = jo.getJSONArray("videos");
                        JSONArray bannerArray = jo.getJSONArray("banner");
                        JSONObject anoonsObject = jo.getJSONObject("anoons");
                        String images = jo.getString("imageCount");
                        String videos = jo.getString("videoCount");
                        // The counts stay as strings. imageCount holds the image count and videoCount holds
                        // the video count, on both the gallery and the slider.
                        imageItem.imageCount = images;
                        imageItem.videoCount = videos;
                        slider.imageCount = images;
                        slider.videoCount = videos;
                        // Each gallery image becomes a Section holding its code and a ratio parsed
                        // from a string, such as "1.5" becoming 1.5f.
                        for (int j = 0; j < imagesArray.length(); j++) {
                            JSONObject io = imagesArray.getJSONObject(j);
                            Section section = new Section();
                            section.key = io.getString("code");
                            section.ratio = Float.valueOf(io.getString("ratio"));
                            imageItem.sections.add(section);
                        }
                        // The slider is attached to the result only when at least one banner
                        // exists. With an empty banner array, sliderItem.slider keeps its initial
                        // value.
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
                        // Only the exact string "1" counts as having video. Any other value leaves
                        // the videos array unread beyond its lookup and skips the trailer code.
                        boolean hasVideo = jo.getString("hasVideo").equals("1");
                        if (hasVideo) {
                            List<Cinema> videoItems = new ArrayList<>();
                            for (int j = 0; j < videosArray.length(); j++) {
                                JSONObject vo = videosArray.getJSONObject(j);
                                Cinema cinema = new Cinema();
                                cinema.code = vo.getString("videoCode");
                                cinema.name = vo.getString("videoName");
                                // An empty video name falls back to the movie title. This again
                                // relies on a "movie" entry earlier in the list.
                                if (cinema.name.isEmpty())
                                    cinema.name = movieRow.movie.title;
                                cinema.imageCode = vo.getString("coverCode");
                                cinema.coverRatio = Float.valueOf(vo.getString("coverRatio"));
                                cinema.description = movieRow.movie.title;
                                videoItems.add(cinema);
                            }
                            //set videoItems object
                            imageItem.videos = videoItems;
                            slider.videos = videoItems;
                            // Having videos marks the movie as watched and takes the trailer code
                            // from the anoons object. A missing "videoCode" there throws and stops
                            // parsing.
                            movieRow.movie.watched = true;
                            movieRow.movie.trailerVideoCode = anoonsObject.getString("videoCode");
                        }
                        // Counts are compared as text, so the gallery section is added unless both
                        // are exactly "0". For example, "0" images with "3" videos still adds it.
                        if (!images.equals("0")
                                || !videos.equals("0"))
                            homeSectionList.add(imageItem);
                    } else if (itemType.equals("review")) {
                        // reviewsCount is stored in reviewCount and commentsCount in commentCount.
                        review.reviewCount = Integer.parseInt(jo.getString("reviewsCount"));
                        review.commentCount = Integer.parseInt(jo.getString("commentsCount"));
                        // The single comment's fields sit on the same entry as the counts. They
                        // are read only when commentCount is non-zero, but the review section is
                        // added either way.
                        if (review.commentCount != 0) {
                            MediaItem item = new MediaItem();
                            // The id is parsed from its string form into a Long, and useful and
                            // rating are parsed into ints the same way.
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
                    } else if (itemType.equals("alikeMovies")) {
                        // Similar movies carry fewer fields than the main movie. No vote counts,
                        // introduction, series flags or user rating are read, and a missing
                        // iRating reads as 0.
                        JSONArray movies = jo.getJSONArray("list");
                        movieListGroup.title = jo.getString("listName");
                        // groupingType is always 2 here, whatever the number of movies in the list.
                        movieListGroup.groupingType = 2;
                        movieListGroup.typeCode = jo.getString("typeCode");
                        // Repeated "alikeMovies" entries append to the same group, and the title
                        // and typeCode come from the last one.
                        for (int j = 0; j < movies.length(); j++) {
                            JSONObject mo = movies.getJSONObject(j);
                            Movie movie = new Movie();
                            movie.key = mo.getString("code");
                            movie.nameFa = mo.getString("nameP");
                            movie.nameEn = mo.getString("nameE");
                            movie.title = movie.chooseName(true);
                            movie.year = mo.getString("year");
                            movie.duration = mo.getString("duration");
                            movie.genres = mo.getString("genres");
                            movie.contentRating = mo.getString("rate");
                            movie.imdbRating = (float) mo.optDouble("iRating", 0);
                            movie.pmdbRating = Float.valueOf(mo.getString("pRating"));
                            movie.imageCode = mo.getString("imageCode");
                            //add item to list
                            movieListGroup.movies.add(movie);
                        }
                        //add alikeMovies
                        if (!movieListGroup.movies.isEmpty())
                            homeSectionList.add(movieListGroup);
                    } else if (itemType.equals("homeNews")) {
                        //set items
                        BannerItem mainItem = new BannerItem();
                        // The news fields come from a nested "homeNews" object inside the entry.
                        // Each of its eight keys is required, and a missing one throws and stops
                        // parsing.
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
            // The exception is only printed. Control then falls through, so the sections collected
            // so far are still returned.
            e.printStackTrace();
        }
        //set home section items
        sliderItem.items = homeSectionList;
        return sliderItem;
    }

}
