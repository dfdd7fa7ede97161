/*
 * Parses a JSON object of image entries into Section objects, each of which can be tagged with the
 * people and movies it shows. Alongside the list, parseItems records the like count, the comment
 * count and the liked flag in public fields, so a caller reads them from the same instance after
 * the call. A JSONException stops parsing and returns only the sections completed before it.
 */
package com.talnovo.pmdb.parser;

import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.model.Section;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListParser {

    /**
     * These counters keep their previous values when the three keys are not all present, so a
     * reused instance can carry numbers from an earlier call.
     */
    public int likeCount = 0;
    public int commentCount = 0;
    public boolean liked = false;

    public List<Section> parseItems(JSONObject images) {
        List<Section> items = new ArrayList<>();
        try {
            // list is required; without it nothing is parsed, the counters stay untouched and an
            // empty list is returned.
            JSONArray list = images.getJSONArray("list");
            // All three keys must be present, and if any is missing none of them is updated. A
            // non-numeric count throws NumberFormatException, which the catch below does not
            // handle.
            if (images.has("likedC") && images.has("commentC") && images.has("isLiked")) {
                likeCount = Integer.valueOf(images.getString("likedC"));
                commentCount = Integer.valueOf(images.getString("commentC"));
                // isLiked counts as true only for the exact string "1".
                liked = images.getString("isLiked").equals("1");
            }
            // One Section per entry. ratio is only set when "ratio" exists.
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                Section section = new Section();
                section.key = item.getString("code");
                if (item.has("ratio")) {
                    section.ratio = Float.valueOf(item.getString("ratio"));
                }
                section.description = item.getString("description");
                // tags is optional, so a section without it gets no tags here.
                if (item.has("tags")) {
                    JSONArray tags = item.getJSONArray("tags");
                    for (int j = 0; j < tags.length(); j++) {
                        JSONObject tag = tags.getJSONObject(j);
                        // Only "0" yields a Person. Any other value yields a Movie, which also
                        // requires year, duration and pRating.
                        String isMovie = tag.getString("isMovie");
                        if (isMovie.equals("0")) {
                            Person person = new Person();
                            person.key = tag.getString("code");
                            person.nameFa = tag.getString("nameP");
                            person.nameEn = tag.getString("nameE");
                            person.title = person.chooseName(true);
                            person.imageCode = tag.getString("imageCode");

                            section.tags.add(person);
                        } else {
                            Movie movie = new Movie();
                            movie.key = tag.getString("code");
                            movie.nameFa = tag.getString("nameP");
                            movie.nameEn = tag.getString("nameE");
                            movie.title = movie.chooseName(true);
                            movie.imageCode = tag.getString("imageCode");
                            movie.year = tag.getString("year");
                            movie.duration = tag.getString("duration");
                            movie.imdbRating = (float) tag.optDouble("iRating", 0);
                            // pRating must parse as a float, e.g. "6.8" gives 6.8f, while iRating
                            // falls back to 0 when it is missing or not numeric.
                            movie.pmdbRating = Float.valueOf(tag.getString("pRating"));
                            section.tags.add(movie);
                        }
                    }
                }
                // A section is added only after all of its tags parse, so an exception inside the
                // tag loop drops that whole section.
                items.add(section);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
