/*
 * Turns the home-screen JSON response into a PagedItems that holds the display rows, a banner
 * carousel, and version and message fields. parseHome checks the status, copies header fields into
 * PagedItems and into static SessionCache flags, then walks "list" and builds each row from its
 * "type" string. The row kinds are video, movie, person, news and content rows. parseVideo builds
 * the Cinema entries of video lists, and parseItemDetail fills link targets for introItem and
 * vote35 rows once their common fields are read. Rows are appended in response order, except
 * banner placeholders, which are inserted at the front.
 */
package com.talnovo.pmdb.parser;

import android.content.Context;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.model.BannerItem;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Cinema;
import com.talnovo.pmdb.model.CinemaListGroup;
import com.talnovo.pmdb.model.CarouselItem;
import com.talnovo.pmdb.model.ContentItem;
import com.talnovo.pmdb.model.ContentType;
import com.talnovo.pmdb.model.ItemLayout;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.MovieListGroup;
import com.talnovo.pmdb.model.PagedItems;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.model.PersonListGroup;
import com.talnovo.pmdb.model.PlainItem;
import com.talnovo.pmdb.model.Section;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so each parseHome call builds fresh objects; it does write shared static
 * SessionCache fields.
 */
public class HomeParser {

    /**
     * Builds one Cinema from list[index]. The "movies" and "persons" arrays are required. When one
     * is empty, the matching field is left unassigned here. A non-numeric pRating throws
     * NumberFormatException, which parseHome does not catch.
     */
    private Cinema parseVideo(JSONArray list, int index) throws JSONException {
        // Throws JSONException when the entry is missing or is not an object, and parseHome's
        // catch then ends the whole parse, not just this video.
        JSONObject item = list.getJSONObject(index);
        Cinema video = new Cinema();
        // code, name and imageCode are all required, and a missing one throws before the nested
        // arrays are read.
        video.code = item.getString("code");
        video.name = item.getString("name");
        video.imageCode = item.getString("imageCode");
        JSONArray movieList = item.getJSONArray("movies");
        JSONArray personList = item.getJSONArray("persons");
        if (movieList.length() > 0) {
            video.movies = new ArrayList<>();
            for (int j = 0; j < movieList.length(); j++) {
                JSONObject movieItem = movieList.getJSONObject(j);
                Movie movie = new Movie();
                movie.key = movieItem.getString("code");
                movie.nameFa = movieItem.getString("nameP");
                movie.nameEn = movieItem.getString("nameE");
                // chooseName(true) is called only after both names are set; moving it above them
                // would run it on a half-filled Movie.
                movie.title = movie.chooseName(true);
                movie.imageCode = movieItem.getString("imageCode");
                movie.year = movieItem.getString("year");
                movie.duration = movieItem.getString("duration");
                // A missing or non-numeric iRating gives 0, while pRating must exist and parse as
                // a float, e.g. "7.5" gives 7.5f.
                movie.imdbRating = (float) movieItem.optDouble("iRating", 0);
                movie.pmdbRating = Float.valueOf(movieItem.getString("pRating"));
                video.movies.add(movie);
            }
        }
        if (personList.length() > 0) {
            video.persons = new ArrayList<>();
            for (int j = 0; j < personList.length(); j++) {
                JSONObject personItem = personList.getJSONObject(j);
                Person person = new Person();
                // Persons need only code, both names and imageCode, so they need fewer keys than
                // movies, which also need year, duration and pRating.
                person.key = personItem.getString("code");
                person.nameFa = personItem.getString("nameP");
                person.nameEn = personItem.getString("nameE");
                person.title = person.chooseName(true);
                person.imageCode = personItem.getString("imageCode");
                video.persons.add(person);
            }
        }
        return video;
    }

    /**
     * Fills link and image fields according to contentItem.kind. For kinds not listed, target and
     * targetTitle stay as the caller left them.
     */
    private void parseItemDetail(ContentItem contentItem, JSONObject item) throws JSONException {
        // Switching on a null kind would throw NullPointerException; both callers assign kind from
        // ContentType.values() just before calling.
        switch (contentItem.kind) {
            case MOVIE_LIST:
            case PERSON_LIST:
            case VIDEO_LIST:
            case SPECIAL_PAGE:
            case VOTE_FAJR_35:
            case GALLERY:
                // For these list-like kinds, targetTitle is overwritten with itemTitle, replacing the
                // title the caller stored.
                contentItem.target = item.getString("itemCode");
                contentItem.targetTitle = item.getString("itemTitle");
                break;
            // Link kinds take target from "url" and keep the row title that the caller stored as
            // targetTitle.
            case TELEGRAM:
            case CAFE_BAZAAR:
            case INSTAGRAM:
            case WEB_SITE:
            case WEB_VIEW:
                contentItem.target = item.getString("url");
                break;
            case MOVIE:
            case MOVIE_IN_CINEMAS:
                contentItem.target = item.getString("itemCode");
                // This Movie is a local used only to work out the title; contentItem.movie is not
                // set for these kinds.
                Movie movie = new Movie();
                movie.key = contentItem.target;
                movie.nameEn = item.getString("itemNameE");
                movie.nameFa = item.getString("itemNameP");
                movie.title = movie.chooseName(true);
                // targetTitle becomes the chooseName result, not the caller's title.
                contentItem.targetTitle = movie.title;
                break;
            // Works like MOVIE: target is the item code, targetTitle is the chosen person name,
            // and the Person object is not kept.
            case PERSON:
                contentItem.target = item.getString("itemCode");
                Person person = new Person();
                person.key = contentItem.target;
                person.nameEn = item.getString("itemNameE");
                person.nameFa = item.getString("itemNameP");
                person.title = person.chooseName(true);
                contentItem.targetTitle = person.title;
                break;
            case VIDEO_COVER_MOVIE_THUMB:
                // This kind keeps the caller's targetTitle and only adds the movie.
                contentItem.target = item.getString("itemCode");
                // Unlike MOVIE, this Movie is kept on contentItem.movie with its own movieCode and
                // image, which can differ from the itemCode in target.
                contentItem.movie = new Movie();
                contentItem.movie.key = item.getString("movieCode");
                contentItem.movie.nameEn = item.getString("movieNameE");
                contentItem.movie.nameFa = item.getString("movieNameP");
                contentItem.movie.title = contentItem.movie.chooseName(true);
                contentItem.movie.imageCode = item.getString("movieImageCode");
                break;
        }
    }

    /**
     * A JSONException is never thrown out of here. A missing "status", a status other than "ok",
     * or malformed JSON returns whatever rows were parsed before the stop. banners is always
     * non-null.
     */
    public PagedItems parseHome(Context context, JSONObject home) {
        PreferenceStore store = new PreferenceStore(context);
        PagedItems pagedItems = new PagedItems();
        pagedItems.banners = new CarouselItem();
        List<BaseItem> items = new ArrayList<>();
        try {
            if (home.has("status")) {
                String status = home.getString("status");
                // The comparison is exact and case-sensitive, so "OK" is handled the same as any
                // failure status.
                if (status.equals("ok")) {
                    // list is fetched before any header field, so a response without it also skips
                    // the version, the flags and the message.
                    JSONArray list = home.getJSONArray("list");
                    if (home.has("version")) {
                        String version = home.getString("version");
                        // latestVersionCode is only set when version passes AppUtils.isNumeric; otherwise it
                        // keeps its default.
                        if (AppUtils.isNumeric(version)) {
                            // For example, version "57" sets latestVersionCode to 57.
                            pagedItems.latestVersionCode = Integer.parseInt(version);
                        }
                    }
                    if (home.has("force")) {
                        String force = home.getString("force");
                        // Only the exact string "1" gives true, so "0", "true" or any other value
                        // gives false; an absent key leaves forceUpdate at its default.
                        pagedItems.forceUpdate = force.equals("1");
                    }
                    if (home.has("sad")) {
                        String sad = home.getString("sad");
                        // SessionCache fields are static and shared. Each flag follows the same
                        // "1" rule, and an absent key keeps whatever an earlier response set
                        // instead of resetting it.
                        SessionCache.sadFlag = sad.equals("1");
                    }
                    if (home.has("sadp")) {
                        String sadp = home.getString("sadp");
                        SessionCache.sadpFlag = sadp.equals("1");
                    }
                    if (home.has("gwv")) {
                        String gwv = home.getString("gwv");
                        // The key "gwv" feeds trackingEnabled, so the JSON key and the field name
                        // differ here.
                        SessionCache.trackingEnabled = gwv.equals("1");
                    }
                    if (home.has("prall")) {
                        String prall = home.getString("prall");
                        SessionCache.prallFlag = prall.equals("1");
                    }
                    if (home.has("prre")) {
                        String prre = home.getString("prre");
                        SessionCache.prreFlag = prre.equals("1");
                    }
                    // messageId and message are taken only when messageId is numeric; "message" is
                    // ignored otherwise.
                    if (home.has("messageId")) {
                        String messageId = home.getString("messageId");
                        if (AppUtils.isNumeric(messageId)) {
                            pagedItems.messageId = Integer.parseInt(messageId);
                            if (home.has("message")) {
                                pagedItems.message = home.getString("message");
                            }
                        }
                    }
                    // Each row is tested against every known type in turn. A type that matches
                    // none adds nothing and raises no error.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        // type is required, so a row without it throws and ends the loop, and
                        // every later row is lost.
                        String type = item.getString("type");
                        if (type.equals("videoList")) {
                            JSONArray videoList = item.getJSONArray("list");
                            String typeCode = item.getString("typeCode");
                            // The typeCode prefix decides the target: a normal list becomes its
                            // own row, and a banner list feeds pagedItems.banners.
                            if (!typeCode.startsWith("bannerVideos")) {
                                CinemaListGroup cinemaList = new CinemaListGroup();
                                cinemaList.title = item.getString("listName");
                                cinemaList.typeCode = typeCode;
                                for (int j = 0; j < videoList.length(); j++) {
                                    Cinema cinema = parseVideo(videoList, j);
                                    cinemaList.videos.add(cinema);
                                }
                                // Each normal video list replaces this static reference, so after
                                // the loop it points to the last such list in response order; the
                                // same list object also backs the row.
                                SessionCache.homeVideos = cinemaList.videos;
                                items.add(cinemaList);
                            } else {
                                // Several banner lists all append into the one carousel, and each
                                // inserts another placeholder at index 0.
                                pagedItems.banners.typeCode = typeCode;
                                // typeCode and listName are overwritten by each banner list, so
                                // the carousel keeps the last list's values while its videos
                                // collect from all of them.
                                pagedItems.banners.listName = item.getString("listName");
                                // For example, rows [movieList A, bannerVideos B, bannerVideos C]
                                // give items [Plain, Plain, A], and the videos of B and C land in
                                // one carousel.
                                for (int j = 0; j < videoList.length(); j++) {
                                    Cinema banner = parseVideo(videoList, j);
                                    pagedItems.banners.videos.add(banner);
                                }
                                // placeholder row at the top for the banner carousel
                                items.add(0, new PlainItem());
                            }
                        }
                        if (type.equals("inTheater")) {
                            // Each in-theater movie needs code, both names, year, duration,
                            // genres, rate, pRating and imageCode; only iRating is optional.
                            JSONArray movieList = item.getJSONArray("list");
                            MovieListGroup rowList = new MovieListGroup();
                            // The title comes from resources, not listName, and no typeCode is set.
                            // groupingType 1 marks this row; movieList rows use 2.
                            rowList.title = context.getResources().getString(R.string.in_theaters);
                            rowList.groupingType = 1;
                            for (int j = 0; j < movieList.length(); j++) {
                                JSONObject movieItem = movieList.getJSONObject(j);
                                Movie movie = new Movie();
                                movie.key = movieItem.getString("code");
                                movie.nameFa = movieItem.getString("nameP");
                                movie.nameEn = movieItem.getString("nameE");
                                movie.title = movie.chooseName(true);
                                movie.year = movieItem.getString("year");
                                movie.duration = movieItem.getString("duration");
                                movie.genres = movieItem.getString("genres");
                                movie.contentRating = movieItem.getString("rate");
                                movie.imdbRating = (float) movieItem.optDouble("iRating", 0);
                                movie.pmdbRating = Float.valueOf(movieItem.getString("pRating"));
                                movie.imageCode = movieItem.getString("imageCode");
                                rowList.movies.add(movie);
                            }
                            items.add(rowList);
                        }
                        if (type.equals("movieList")) {
                            JSONArray movieList = item.getJSONArray("list");
                            MovieListGroup rowList = new MovieListGroup();
                            // Unlike inTheater, this row takes both its title and its typeCode
                            // from the response.
                            rowList.title = item.getString("listName");
                            rowList.groupingType = 2;
                            rowList.typeCode = item.getString("typeCode");
                            for (int j = 0; j < movieList.length(); j++) {
                                JSONObject movieItem = movieList.getJSONObject(j);
                                Movie movie = new Movie();
                                movie.key = movieItem.getString("code");
                                movie.nameFa = movieItem.getString("nameP");
                                movie.nameEn = movieItem.getString("nameE");
                                movie.title = movie.chooseName(true);
                                movie.year = movieItem.getString("year");
                                movie.duration = movieItem.getString("duration");
                                movie.genres = movieItem.getString("genres");
                                movie.contentRating = movieItem.getString("rate");
                                movie.imdbRating = (float) movieItem.optDouble("iRating", 0);
                                // A pRating such as "8" parses to 8.0f. Text that is not a number
                                // throws NumberFormatException, which the JSONException catch does
                                // not stop.
                                movie.pmdbRating = Float.valueOf(movieItem.getString("pRating"));
                                movie.imageCode = movieItem.getString("imageCode");
                                rowList.movies.add(movie);
                            }
                            items.add(rowList);
                        }
                        if (type.equals("personList")) {
                            JSONArray personList = item.getJSONArray("list");
                            PersonListGroup rowList = new PersonListGroup();
                            rowList.title = item.getString("listName");
                            // kind is the constant 4 for every person row, whatever the response
                            // says.
                            rowList.kind = 4;
                            rowList.typeCode = item.getString("typeCode");
                            for (int j = 0; j < personList.length(); j++) {
                                JSONObject personItem = personList.getJSONObject(j);
                                Person person = new Person();
                                person.key = personItem.getString("code");
                                person.nameFa = personItem.getString("nameP");
                                person.nameEn = personItem.getString("nameE");
                                person.title = person.chooseName(true);
                                person.imageCode = personItem.getString("imageCode");
                                rowList.persons.add(person);
                            }
                            items.add(rowList);
                        }
                        if (type.equals("homeNews")) {
                            BannerItem banner = new BannerItem();
                            // All eight news fields are required strings, and one missing key ends
                            // the parse for this row and every row after it.
                            JSONObject news = item.getJSONObject("homeNews");
                            banner.code = news.getString("code");
                            banner.title = news.getString("title");
                            banner.description = news.getString("description");
                            banner.content = news.getString("content");
                            banner.insertTime = news.getString("insertTime");
                            banner.source = news.getString("source");
                            banner.type = news.getString("type");
                            banner.image = news.getString("image");
                            items.add(banner);
                        }
                        if (type.equals("homeSC")) {
                            ContentItem contentItem = new ContentItem();
                            JSONObject intro = item.getJSONObject("homeSC");
                            // homeSC and contentIntro rows are built the same way and differ only
                            // in kind and in the nested key they read.
                            contentItem.kind = ContentType.SPECIAL_CONTENT;
                            contentItem.key = intro.getString("code");
                            contentItem.title = intro.getString("title");
                            contentItem.description = intro.getString("description");
                            Section primarySection = new Section();
                            primarySection.key = intro.getString("image");
                            if (intro.has("imageRatio")) {
                                // imageRatio is optional for the first image, but image2Ratio and
                                // image3Ratio are required once their images exist; e.g. "1.5"
                                // gives a ratio of 1.5f.
                                primarySection.ratio = Float.valueOf(intro.getString("imageRatio"));
                            }
                            contentItem.image1 = primarySection;
                            // image3 is only checked inside the image2 branch, so an image3
                            // without an image2 is ignored. Each extra image adds one to columns.
                            if (intro.has("image2")) {
                                Section secondarySection = new Section();
                                secondarySection.key = intro.getString("image2");
                                secondarySection.ratio = Float.valueOf(intro.getString("image2Ratio"));
                                contentItem.image2 = secondarySection;
                                contentItem.columns++;
                                if (intro.has("image3")) {
                                    Section tertiarySection = new Section();
                                    tertiarySection.key = intro.getString("image3");
                                    tertiarySection.ratio = Float.valueOf(intro.getString("image3Ratio"));
                                    contentItem.image3 = tertiarySection;
                                    contentItem.columns++;
                                }
                            }
                            // target and targetTitle mirror code and title.
                            contentItem.target = contentItem.key;
                            contentItem.targetTitle = contentItem.title;
                            // layout codes are 1-based
                            int layout = Integer.valueOf(intro.getString("layout"));
                            // For example, layout "2" selects values()[1]. A code of "0", or one
                            // above the number of constants, throws
                            // ArrayIndexOutOfBoundsException, which is not caught here.
                            contentItem.layout = ItemLayout.values()[layout - 1];
                            // Only the two thumb-cover layouts attach a movie, and then all four
                            // movie keys are required.
                            if (contentItem.layout == ItemLayout.TITLE_THUMB_COVER || contentItem.layout == ItemLayout.THUMB_COVER) {
                                contentItem.movie = new Movie();
                                contentItem.movie.key = intro.getString("movieCode");
                                contentItem.movie.nameEn = intro.getString("movieNameE");
                                contentItem.movie.nameFa = intro.getString("movieNameP");
                                contentItem.movie.title = contentItem.movie.chooseName(true);
                                contentItem.movie.imageCode = intro.getString("movieImageCode");
                            }
                            items.add(contentItem);
                        }
                        if (type.equals("contentIntro")) {
                            ContentItem contentItem = new ContentItem();
                            JSONObject intro = item.getJSONObject("contentIntro");
                            // Follows the same steps as homeSC, but the kind is COMPLEX_CONTENT
                            // and the body sits under "contentIntro".
                            contentItem.kind = ContentType.COMPLEX_CONTENT;
                            contentItem.key = intro.getString("code");
                            contentItem.title = intro.getString("title");
                            contentItem.description = intro.getString("description");
                            Section primarySection = new Section();
                            primarySection.key = intro.getString("image");
                            if (intro.has("imageRatio")) {
                                primarySection.ratio = Float.valueOf(intro.getString("imageRatio"));
                            }
                            contentItem.image1 = primarySection;
                            if (intro.has("image2")) {
                                Section secondarySection = new Section();
                                secondarySection.key = intro.getString("image2");
                                secondarySection.ratio = Float.valueOf(intro.getString("image2Ratio"));
                                contentItem.image2 = secondarySection;
                                contentItem.columns++;
                                if (intro.has("image3")) {
                                    Section tertiarySection = new Section();
                                    tertiarySection.key = intro.getString("image3");
                                    tertiarySection.ratio = Float.valueOf(intro.getString("image3Ratio"));
                                    contentItem.image3 = tertiarySection;
                                    contentItem.columns++;
                                }
                            }
                            contentItem.target = contentItem.key;
                            contentItem.targetTitle = contentItem.title;
                            int layout = Integer.valueOf(intro.getString("layout"));
                            contentItem.layout = ItemLayout.values()[layout - 1];
                            if (contentItem.layout == ItemLayout.TITLE_THUMB_COVER || contentItem.layout == ItemLayout.THUMB_COVER) {
                                contentItem.movie = new Movie();
                                contentItem.movie.key = intro.getString("movieCode");
                                contentItem.movie.nameEn = intro.getString("movieNameE");
                                contentItem.movie.nameFa = intro.getString("movieNameP");
                                contentItem.movie.title = contentItem.movie.chooseName(true);
                                contentItem.movie.imageCode = intro.getString("movieImageCode");
                            }
                            items.add(contentItem);
                        }
                        if (type.equals("introItem")) {
                            ContentItem contentItem = new ContentItem();
                            JSONObject intro = item.getJSONObject("introItem");
                            // type and layout codes are 1-based
                            int kind = Integer.valueOf(intro.getString("type"));
                            int layout = Integer.valueOf(intro.getString("layout"));
                            // For example, type "1" selects the first ContentType constant. The
                            // kind chosen here decides how parseItemDetail fills the link fields
                            // below.
                            contentItem.kind = ContentType.values()[kind - 1];
                            contentItem.layout = ItemLayout.values()[layout - 1];
                            contentItem.key = intro.getString("code");
                            contentItem.title = intro.getString("title");
                            contentItem.description = intro.getString("description");
                            Section primarySection = new Section();
                            primarySection.key = intro.getString("image");
                            if (intro.has("imageRatio")) {
                                primarySection.ratio = Float.valueOf(intro.getString("imageRatio"));
                            }
                            contentItem.image1 = primarySection;
                            if (intro.has("image2")) {
                                Section secondarySection = new Section();
                                secondarySection.key = intro.getString("image2");
                                secondarySection.ratio = Float.valueOf(intro.getString("image2Ratio"));
                                contentItem.image2 = secondarySection;
                                contentItem.columns++;
                                if (intro.has("image3")) {
                                    Section tertiarySection = new Section();
                                    tertiarySection.key = intro.getString("image3");
                                    tertiarySection.ratio = Float.valueOf(intro.getString("image3Ratio"));
                                    contentItem.image3 = tertiarySection;
                                    contentItem.columns++;
                                }
                            }
                            // targetTitle is set to the row title before parseItemDetail runs.
                            // parseItemDetail keeps it for link and video-cover kinds and
                            // overwrites it for list, movie and person kinds.
                            contentItem.targetTitle = contentItem.title;
                            // This call must come after kind is set, since it switches on kind and
                            // reads kind-specific keys such as itemCode or url.
                            parseItemDetail(contentItem, intro);
                            items.add(contentItem);
                        }
                        if (type.equals("vote35")) {
                            ContentItem contentItem = new ContentItem();
                            // Reads its body from the same "introItem" key and follows the same
                            // steps as introItem rows.
                            JSONObject intro = item.getJSONObject("introItem");
                            int kind = Integer.valueOf(intro.getString("type"));
                            int layout = Integer.valueOf(intro.getString("layout"));
                            contentItem.kind = ContentType.values()[kind - 1];
                            contentItem.layout = ItemLayout.values()[layout - 1];
                            contentItem.key = intro.getString("code");
                            contentItem.title = intro.getString("title");
                            contentItem.description = intro.getString("description");
                            Section primarySection = new Section();
                            primarySection.key = intro.getString("image");
                            if (intro.has("imageRatio")) {
                                primarySection.ratio = Float.valueOf(intro.getString("imageRatio"));
                            }
                            contentItem.image1 = primarySection;
                            if (intro.has("image2")) {
                                Section secondarySection = new Section();
                                secondarySection.key = intro.getString("image2");
                                secondarySection.ratio = Float.valueOf(intro.getString("image2Ratio"));
                                contentItem.image2 = secondarySection;
                                contentItem.columns++;
                                if (intro.has("image3")) {
                                    Section tertiarySection = new Section();
                                    tertiarySection.key = intro.getString("image3");
                                    tertiarySection.ratio = Float.valueOf(intro.getString("image3Ratio"));
                                    contentItem.image3 = tertiarySection;
                                    contentItem.columns++;
                                }
                            }
                            contentItem.targetTitle = contentItem.title;
                            // Uses the same order as introItem: targetTitle is set first, then
                            // parseItemDetail may replace it.
                            parseItemDetail(contentItem, intro);
                            items.add(contentItem);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // The stack trace is the only sign of a failure; callers get a partial or empty
            // result, not an exception.
            e.printStackTrace();
        }
        // Assigned after the try, so rows built before an exception still reach the caller.
        pagedItems.items = items;
        return pagedItems;
    }
}
