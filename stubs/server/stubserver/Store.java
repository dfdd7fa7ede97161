// Stand-in backend for the app's server (which can't be had), for tests and the start command:
// the seed data (stubs/server/data.json) plus the users' state, and one answer per JSON route.
// Everything lives in the one JSONObject that StubServer.data() hands out, so a test can read or
// adjust it. Every scalar in an answer is a string, as the app's parsers expect.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {

    private static final int PAGE = 10;

    private final JSONObject data;

    Store(JSONObject data) throws JSONException {
        this.data = data;
        for (String key : new String[]{"movies", "persons", "videos", "videoLists", "news", "images", "galleries",
                "specialContents", "contents", "specialLists", "personLists", "spPages", "cinemas", "users",
                "pollCells", "home", "poll"}) {
            if (!data.has(key)) data.put(key, new JSONObject());
        }
        for (String key : new String[]{"genres", "showtimes", "reviews", "comments", "ratings", "likes",
                "customLists", "pollVotes"}) {
            if (!data.has(key)) data.put(key, new JSONArray());
        }
    }

    /** The answer for one JSON route (the path after /pmdb/services/api/), or null for an unknown route. */
    synchronized JSONObject handle(String route, Map<String, String> p, String host) throws JSONException {
        switch (route) {
            // session
            case "appUser/login": return login(p);
            case "appUser/register": return register(p);
            case "appUser/forget": return forget(p);
            // home and special pages
            case "pmdb/homeAll": return homeAll();
            case "pmdb/spPage": return spPage(p);
            case "pmdb/content": return content(p, host);
            // profiles and search
            case "pmdb/movie": return profile(p, "m");
            case "pmdb/person": return profile(p, "p");
            case "pmdb/search": return search(p);
            // watchlist (1), check-ins (2), own movies (3)
            case "appUser/watchlist": return watchlist(p);
            case "appUser/addToWatchlist": return addToWatchlist(p);
            case "appUser/removeFromWatchlist": return removeFromWatchlist(p);
            case "appUser/editWatchlist": return editWatchlist(p);
            // favourite persons
            case "appUser/favPersons": return favPersons(p);
            case "appUser/addToFav": return addToFav(p);
            case "appUser/removeFromFav": return removeFromFav(p);
            case "appUser/editFav": return editFav(p);
            // personal lists
            case "appUser/lists": return lists(p);
            case "appUser/createList": return createList(p);
            case "appUser/editList": return editList(p);
            case "appUser/listItems": return listItems(p);
            case "appUser/addToList": return addToList(p);
            // ratings
            case "appUser/ratings": return ratings(p);
            case "appUser/addRating": return addRating(p);
            // comments and reviews
            case "appUser/commentsNV": return commentsNV(p);
            case "appUser/addCommentNV": return addComment(p);
            case "appUser/addCommentRating": return addCommentRating(p);
            case "appUser/comments": return comments(p);
            // curated lists and genres
            case "pmdb/specialMovies": return specialMovies(p);
            case "pmdb/specialPersons": return specialPersons(p);
            case "pmdb/genres": return genres();
            case "pmdb/genresTops": return genresTops(p);
            // news
            case "pmdb/news": return news(p);
            case "pmdb/newsForProfile": return newsForProfile(p);
            case "pmdb/newsItem": return newsItem(p);
            // videos and likes
            case "pmdb/specialVideos": return specialVideos(p);
            case "pmdb/profileVideos": return profileVideos(p);
            case "pmdb/video": return video(p);
            case "appUser/videoHit": return videoHit(p);
            case "appUser/addToLiked": return addToLiked(p);
            case "appUser/removeFromLiked": return removeFromLiked(p);
            // galleries
            case "pmdb/imagem2": return profileImages(p);
            case "pmdb/gallery": return gallery(p);
            case "pmdb/scImages": return scImages(p);
            // theaters
            case "pmdb/inTheater": return inTheater();
            case "pmdb/cinemas": return cinemas();
            case "pmdb/cinemasMovies": return cinemasMovies(p);
            // history
            case "appUser/history": return history(p);
            // festival poll
            case "vote35/registerUser": return pollRegisterUser(p);
            case "vote35/general": return pollGeneral();
            case "vote35/movies": return pollMovies(p);
            case "vote35/movieQuestions": return pollMovieQuestions(p);
            case "vote35/registerVote": return pollRegisterVote(p);
            // film bank: a billing service; it never reports a payment or a charged account
            case "filmBank/authCell": return status("-1");
            default: return null;
        }
    }

    // ---------------------------------------------------------------- session

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject user = user(p);
        if (user == null || !user.optString("password").equals(param(p, "password"))) return status("-1");
        String name = param(p, "username");
        int rated = 0;
        JSONArray ratings = array("ratings");
        for (int i = 0; i < ratings.length(); i++) {
            if (ratings.getJSONObject(i).optString("user").equals(name)) rated++;
        }
        return obj("status", "0",
                "wcodes", String.join(",", userList(user, "1")),
                "fcodes", String.join(",", strings(user.optJSONArray("favs"))),
                "rsize", String.valueOf(rated),
                "csize", String.valueOf(userList(user, "2").size()),
                "osize", String.valueOf(userList(user, "3").size()));
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String name = param(p, "username");
        String email = param(p, "email");
        if (name.isEmpty() || param(p, "password").isEmpty()) return status("-1");
        JSONObject users = object("users");
        if (users.has(name)) return status("1");
        if (!email.isEmpty() && findUserByEmail(email) != null) return status("2");
        JSONObject lists = obj("1", new JSONArray(), "2", new JSONArray(), "3", new JSONArray());
        users.put(name, obj("password", param(p, "password"), "email", email, "name", param(p, "name"),
                "cell", param(p, "cell"), "lists", lists, "favs", new JSONArray(), "history", new JSONArray()));
        return status("0");
    }

    private JSONObject forget(Map<String, String> p) throws JSONException {
        String email = param(p, "email");
        return status(!email.isEmpty() && findUserByEmail(email) != null ? "0" : "-1");
    }

    private String findUserByEmail(String email) {
        JSONObject users = object("users");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONObject user = users.optJSONObject(name);
            if (user != null && user.optString("email").equalsIgnoreCase(email)) return name;
        }
        return null;
    }

    // ---------------------------------------------------------------- home, special pages, content

    private JSONObject homeAll() throws JSONException {
        JSONObject home = object("home");
        JSONObject answer = page(home);
        for (String key : new String[]{"version", "force", "sad", "sadp", "gwv", "prall", "prre", "messageId", "message"}) {
            answer.put(key, home.optString(key, key.equals("message") ? "" : "0"));
        }
        return answer;
    }

    private JSONObject spPage(Map<String, String> p) throws JSONException {
        JSONObject page = object("spPages").optJSONObject(param(p, "code"));
        return page == null ? obj("status", "-1", "list", new JSONArray()) : page(page);
    }

    /** A HomePage answer built from a layout: {"rows":[row spec...]}. */
    private JSONObject page(JSONObject layout) throws JSONException {
        JSONArray rows = layout.optJSONArray("rows");
        JSONArray list = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            list.put(row(rows.getJSONObject(i)));
        }
        return obj("status", "ok", "list", list);
    }

    private JSONObject row(JSONObject spec) throws JSONException {
        String type = spec.optString("type");
        String typeCode = spec.optString("typeCode");
        switch (type) {
            case "videoList": {
                JSONArray list = new JSONArray();
                for (String code : first(strings(object("videoLists").optJSONArray(typeCode)), PAGE)) {
                    if (video(code) != null) list.put(videoBanner(code));
                }
                return obj("type", type, "typeCode", typeCode, "listName", spec.optString("listName"), "list", list);
            }
            case "inTheater":
                return obj("type", type, "list", movieRows(listCodes(specialList("inTheaterIran"))));
            case "movieList":
                return obj("type", type, "typeCode", typeCode, "listName", spec.optString("listName"),
                        "list", movieRows(first(listCodes(specialList(typeCode)), PAGE)));
            case "personList":
                return obj("type", type, "typeCode", typeCode, "listName", spec.optString("listName"),
                        "list", personRows(first(strings(object("personLists").optJSONArray(typeCode)), PAGE)));
            case "homeNews":
                return obj("type", type, "homeNews", newsRow(spec.optString("news")));
            case "homeSC":
            case "contentIntro":
                return obj("type", type, type, card(spec.getJSONObject(type)));
            case "introItem":
            case "vote35":
                return obj("type", type, "introItem", card(spec.getJSONObject("introItem")));
            default:
                return copy(spec);
        }
    }

    /** A home card copied from the data, with the names of the movie or person it points at filled in. */
    private JSONObject card(JSONObject source) throws JSONException {
        JSONObject card = copy(source);
        String movieCode = card.optString("movieCode");
        if (movie(movieCode) != null) {
            JSONObject movie = movie(movieCode);
            putIfAbsent(card, "movieNameE", movie.optString("nameE"));
            putIfAbsent(card, "movieNameP", movie.optString("nameP"));
            putIfAbsent(card, "movieImageCode", movie.optString("imageCode"));
        }
        String kind = card.optString("type");
        String itemCode = card.optString("itemCode");
        JSONObject item = kind.equals("7") ? person(itemCode) : kind.equals("6") || kind.equals("13") ? movie(itemCode) : null;
        if (item != null) {
            putIfAbsent(card, "itemNameE", item.optString("nameE"));
            putIfAbsent(card, "itemNameP", item.optString("nameP"));
        }
        if (card.has("itemCode")) putIfAbsent(card, "itemTitle", card.optString("title"));
        return card;
    }

    private JSONObject content(Map<String, String> p, String host) throws JSONException {
        JSONArray rows = object("contents").optJSONArray(param(p, "code"));
        if (rows == null) return obj("status", "-1", "list", new JSONArray());
        JSONArray list = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = copy(rows.getJSONObject(i));
            JSONObject video = video(row.optString("videoCode"));
            if (video != null) putIfAbsent(row, "videoTitle", video.optString("name"));
            if (row.has("audio")) {
                row.put("resUrl", "http://" + host + "/pmdb/frs/audio/" + row.remove("audio") + ".mp3");
            }
            list.put(row);
        }
        return obj("status", "0", "list", list);
    }

    // ---------------------------------------------------------------- movie and person profiles

    /** A movie ("m") or person ("p") profile: its rows, then up to three news; the user's history notes it. */
    private JSONObject profile(Map<String, String> p, String kind) throws JSONException {
        String code = param(p, "code");
        JSONObject entity = kind.equals("m") ? movie(code) : person(code);
        if (entity == null) return obj("status", "-1", "list", new JSONArray());
        JSONObject user = user(p);
        if (user != null) addHistory(user, kind, code);
        JSONArray list = kind.equals("m") ? movieProfileRows(p, code, entity, user) : personProfileRows(code, entity);
        for (String news : first(newsOf(code), 3)) {
            list.put(obj("type", "homeNews", "homeNews", newsRow(news)));
        }
        return obj("status", "ok", "list", list);
    }

    private JSONArray movieProfileRows(Map<String, String> p, String code, JSONObject movie, JSONObject user)
            throws JSONException {
        double[] stats = ratingStats(code);

        JSONArray list = new JSONArray();
        JSONObject head = obj("type", "movie", "code", code, "nameP", movie.optString("nameP"),
                "nameE", movie.optString("nameE"), "year", movie.optString("year"),
                "duration", movie.optString("duration"), "genres", movie.optString("genres"),
                "rate", movie.optString("rate"), "introduction", movie.optString("introduction"),
                "iRating", movie.optString("iRating", "0"), "iRatingFrom", movie.optString("iRatingFrom", "0"),
                "pRating", formatAverage(stats), "pRatingFrom", String.valueOf((int) stats[1]),
                "imageCode", movie.optString("imageCode"),
                "isSeries", movie.optString("isSeries", "0"), "isMiniSeries", movie.optString("isMiniSeries", "0"));
        if (user != null) {
            String rating = userRating(param(p, "username"), code);
            head.put("user", obj("rating", rating == null ? "-1" : rating));
        }
        list.put(head);

        JSONObject cast = movie.optJSONObject("cast");
        list.put(obj("type", "cast", "actor", credits(cast, "actor"), "director", credits(cast, "director"),
                "writer", credits(cast, "writer")));

        JSONObject gallery = gallery(code);
        List<String> videos = videosOf(code);
        String trailer = movie.optString("trailer", videos.isEmpty() ? "" : videos.get(0));
        gallery.put("anoons", obj("videoCode", trailer));
        list.put(gallery);

        list.put(review(code, "1"));

        list.put(obj("type", "alikeMovies", "listName", "Similar titles", "typeCode", "alikeMovies",
                "list", movieRows(strings(movie.optJSONArray("alike")))));
        return list;
    }

    private JSONArray personProfileRows(String code, JSONObject person) throws JSONException {
        JSONArray list = new JSONArray();
        list.put(obj("type", "person", "code", code, "nameP", person.optString("nameP"),
                "nameE", person.optString("nameE"), "birth", person.optString("birth"),
                "death", person.optString("death"), "biography", person.optString("biography"),
                "jobs", person.optString("jobs"), "birthDeath", person.optString("birthDeath"),
                "age", person.optString("age"), "imageCode", person.optString("imageCode")));
        list.put(obj("type", "movies", "list", movieRows(filmography(code))));
        list.put(gallery(code));
        list.put(review(code, "2"));
        return list;
    }

    private JSONArray credits(JSONObject cast, String job) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray entries = cast == null ? null : cast.optJSONArray(job);
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (person(entry.optString("code")) == null) continue;
            JSONObject row = personRow(entry.optString("code"));
            row.put("role", entry.optString("role"));
            out.put(row);
        }
        return out;
    }

    /** The movies in whose credits the person appears, in data order. */
    private List<String> filmography(String personCode) throws JSONException {
        List<String> out = new ArrayList<>();
        JSONObject movies = object("movies");
        for (Iterator<String> it = movies.keys(); it.hasNext(); ) {
            String code = it.next();
            JSONObject cast = movies.getJSONObject(code).optJSONObject("cast");
            for (String job : new String[]{"actor", "director", "writer"}) {
                JSONArray entries = cast == null ? null : cast.optJSONArray(job);
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    if (entries.getJSONObject(i).optString("code").equals(personCode) && !out.contains(code)) out.add(code);
                }
            }
        }
        return out;
    }

    /** The gallery section of a movie or person profile (images tagged with it, its videos, its banner). */
    private JSONObject gallery(String code) throws JSONException {
        JSONObject owner = movie(code) != null ? movie(code) : person(code);
        JSONArray images = new JSONArray();
        for (String image : imagesTagged(code)) {
            images.put(obj("code", image, "ratio", image(image).optString("ratio", "1")));
        }
        JSONArray videos = new JSONArray();
        List<String> videoCodes = videosOf(code);
        for (String video : videoCodes) {
            JSONObject v = video(video);
            videos.put(obj("videoCode", video, "videoName", v.optString("name"), "coverCode", v.optString("imageCode"),
                    "coverRatio", v.optString("coverRatio", "1.78")));
        }
        JSONArray banner = new JSONArray();
        for (String image : strings(owner.optJSONArray("banner"))) {
            if (image(image) != null) banner.put(obj("code", image, "ratio", image(image).optString("ratio", "1")));
        }
        return obj("type", "gallery", "images", images, "videos", videos, "banner", banner,
                "imageCount", String.valueOf(images.length()), "videoCount", String.valueOf(videos.length()),
                "hasVideo", videos.length() > 0 ? "1" : "0");
    }

    /** The review section: the critics' and users' counts and, when there are comments, the latest top-level one. */
    private JSONObject review(String code, String entity) throws JSONException {
        List<JSONObject> all = commentsOn(entity, code);
        JSONObject out = obj("type", "review", "reviewsCount", String.valueOf(reviewsOf(code).size()),
                "commentsCount", String.valueOf(all.size()));
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject c = all.get(i);
            if (!c.optString("parent").isEmpty()) continue;
            String rating = entity.equals("1") ? userRating(c.optString("user"), code) : null;
            out.put("id", c.optString("id"));
            out.put("title", c.optString("title"));
            out.put("comment", c.optString("comment"));
            out.put("date", c.optString("date"));
            out.put("user", c.optString("user"));
            out.put("useful", String.valueOf(votes(c, "1")));
            out.put("rating", rating == null ? "0" : rating);
            break;
        }
        return out;
    }

    // ---------------------------------------------------------------- search

    private JSONObject search(Map<String, String> p) throws JSONException {
        String query = param(p, "query").trim().toLowerCase(Locale.ROOT);
        String type = param(p, "type");
        JSONArray list = new JSONArray();
        if (!query.isEmpty()) {
            if (!type.equals("p")) {
                for (String code : keys("movies")) {
                    if (matches(movie(code), query)) list.put(movieRow(code).put("type", "m"));
                }
            }
            if (!type.equals("m")) {
                for (String code : keys("persons")) {
                    if (matches(person(code), query)) list.put(personRow(code).put("type", "p"));
                }
            }
        }
        return obj("status", "0", "list", list);
    }

    private static boolean matches(JSONObject item, String query) {
        return item.optString("nameP").toLowerCase(Locale.ROOT).contains(query)
                || item.optString("nameE").toLowerCase(Locale.ROOT).contains(query);
    }

    // ---------------------------------------------------------------- watchlist, check-ins, own movies

    private JSONObject watchlist(Map<String, String> p) throws JSONException {
        JSONObject user = user(p);
        if (user == null || !isListType(param(p, "type"))) return obj("status", "-1", "list", new JSONArray());
        return obj("status", "0", "list", movieRows(userList(user, param(p, "type"))));
    }

    private JSONObject addToWatchlist(Map<String, String> p) throws JSONException {
        JSONObject user = user(p);
        String type = param(p, "type");
        String code = param(p, "code");
        if (user == null || !isListType(type) || movie(code) == null) return status("-1");
        List<String> list = userList(user, type);
        if (list.contains(code)) return status("1");
        list.add(0, code);
        user.getJSONObject("lists").put(type, new JSONArray(list));
        return status("0");
    }

    private JSONObject removeFromWatchlist(Map<String, String> p) throws JSONException {
        JSONObject user = user(p);
        String type = param(p, "type");
        if (user == null || !isListType(type)) return status("-1");
        List<String> list = userList(user, type);
        list.remove(param(p, "code"));
        user.getJSONObject("lists").put(type, new JSONArray(list));
        return status("0");
    }

    private JSONObject editWatchlist(Map<String, String> p) throws JSONException {
        JSONObject user = user(p);
        String type = param(p, "type");
        if (user == null || !isListType(type)) return status("-1");
        List<String> list = new ArrayList<>();
        for (String code : csv(param(p, "codesWithSort"))) {
            if (movie(code) != null) list.add(code);
        }
        user.getJSONObject("lists").put(type, new JSONArray(list));
        return status("0");
    }

    private static boolean isListType(String type) {
        return type.equals("1") || type.equals("2") || type.equals("3");
    }

    private List<String> userList(JSONObject user, String type) throws JSONException {
        JSONObject lists = user.optJSONObject("lists");
        if (lists == null) {
            lists = new JSONObject();
            user.put("lists", lists);
        }
        return strings(lists.optJSONArray(type));
    }

    // ---------------------------------------------------------------- favourite persons

    private JSONObject favPersons(Map<String, String> p) throws JSONException {
        JSONObject user = user(p);
        if (user == null) return obj("status", "-1", "list", new JSONArray());
        return obj("status", "0", "list", personRows(strings(user.optJSONArray("favs"))));
    }

    private JSONObject addToFav(Map<String, String> p) throws JSONException {
        JSONObject user = user(p);
        String code = param(p, "code");
        if (user == null || person(code) == null) return status("-1");
        List<String> favs = strings(user.optJSONArray("favs"));
        if (favs.contains(code)) return status("1");
        favs.add(0, code);
        user.put("favs", new JSONArray(favs));
        return status("0");
    }

    private JSONObject removeFromFav(Map<String, String> p) throws JSONException {
        JSONObject user = user(p);
        if (user == null) return status("-1");
        List<String> favs = strings(user.optJSONArray("favs"));
        favs.remove(param(p, "code"));
        user.put("favs", new JSONArray(favs));
        return status("0");
    }

    private JSONObject editFav(Map<String, String> p) throws JSONException {
        JSONObject user = user(p);
        if (user == null) return status("-1");
        List<String> favs = new ArrayList<>();
        for (String code : csv(param(p, "codesWithSort"))) {
            if (person(code) != null) favs.add(code);
        }
        user.put("favs", new JSONArray(favs));
        return status("0");
    }

    // ---------------------------------------------------------------- personal lists

    private JSONObject lists(Map<String, String> p) throws JSONException {
        if (user(p) == null) return obj("status", "-1", "list", new JSONArray());
        JSONArray list = new JSONArray();
        JSONArray all = array("customLists");
        for (int i = 0; i < all.length(); i++) {
            JSONObject l = all.getJSONObject(i);
            if (!l.optString("owner").equals(param(p, "username"))) continue;
            list.put(obj("id", l.optString("id"), "title", l.optString("title"), "desc", l.optString("desc"),
                    "type", l.optString("type"), "isPublic", l.optString("isPublic"),
                    "count", String.valueOf(strings(l.optJSONArray("items")).size())));
        }
        return obj("status", "0", "list", list);
    }

    private JSONObject createList(Map<String, String> p) throws JSONException {
        String type = param(p, "type");
        if (user(p) == null || param(p, "title").isEmpty() || !(type.equals("1") || type.equals("2"))) return status("-1");
        JSONArray all = array("customLists");
        long id = 5000;
        for (int i = 0; i < all.length(); i++) {
            id = Math.max(id, parseLong(all.getJSONObject(i).optString("id")));
        }
        String code = String.valueOf(id + 1);
        all.put(obj("id", code, "owner", param(p, "username"), "title", param(p, "title"), "desc", param(p, "desc"),
                "type", type, "isPublic", param(p, "isPublic").equals("1") ? "1" : "0", "items", new JSONArray()));
        return obj("status", "0", "listCode", code);
    }

    private JSONObject editList(Map<String, String> p) throws JSONException {
        JSONObject list = ownList(p);
        if (list == null) return status("-1");
        if (!param(p, "editSpec").equals("0")) {
            if (p.containsKey("title")) list.put("title", param(p, "title"));
            if (p.containsKey("desc")) list.put("desc", param(p, "desc"));
            if (p.containsKey("isPublic")) list.put("isPublic", param(p, "isPublic").equals("1") ? "1" : "0");
        }
        if (!param(p, "editCodes").equals("0") && p.containsKey("codesWithSort")) {
            List<String> items = new ArrayList<>();
            for (String code : csv(param(p, "codesWithSort"))) {
                if (fitsList(list, code)) items.add(code);
            }
            list.put("items", new JSONArray(items));
        }
        return status("0");
    }

    private JSONObject listItems(Map<String, String> p) throws JSONException {
        JSONObject list = customList(param(p, "id"));
        if (list == null || !(list.optString("owner").equals(param(p, "username")) && user(p) != null
                || list.optString("isPublic").equals("1"))) {
            return obj("status", "-1", "items", new JSONArray());
        }
        JSONArray items = new JSONArray();
        for (String code : strings(list.optJSONArray("items"))) {
            if (movie(code) != null) items.put(movieRow(code).put("type", "m"));
            else if (person(code) != null) items.put(personRow(code).put("type", "p"));
        }
        return obj("status", "0", "items", items);
    }

    private JSONObject addToList(Map<String, String> p) throws JSONException {
        JSONObject list = ownList(p);
        String code = param(p, "code");
        if (list == null || !fitsList(list, code)) return status("-1");
        List<String> items = strings(list.optJSONArray("items"));
        if (items.contains(code)) return status("1");
        items.add(code);
        list.put("items", new JSONArray(items));
        return status("0");
    }

    private JSONObject ownList(Map<String, String> p) {
        JSONObject list = customList(param(p, "id"));
        return list != null && user(p) != null && list.optString("owner").equals(param(p, "username")) ? list : null;
    }

    private JSONObject customList(String id) {
        JSONArray all = array("customLists");
        for (int i = 0; i < all.length(); i++) {
            JSONObject l = all.optJSONObject(i);
            if (l != null && l.optString("id").equals(id)) return l;
        }
        return null;
    }

    /** Type 1 lists hold movies, type 2 lists persons. */
    private boolean fitsList(JSONObject list, String code) {
        return list.optString("type").equals("2") ? person(code) != null : movie(code) != null;
    }

    // ---------------------------------------------------------------- ratings

    private JSONObject ratings(Map<String, String> p) throws JSONException {
        if (user(p) == null) return obj("status", "-1", "ratings", new JSONArray());
        String name = param(p, "username");
        String only = param(p, "rating");
        JSONArray list = new JSONArray();
        JSONArray all = array("ratings");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject r = all.getJSONObject(i);
            if (!r.optString("user").equals(name) || movie(r.optString("code")) == null) continue;
            if (!only.isEmpty() && !only.equals(r.optString("rating"))) continue;
            list.put(movieRow(r.optString("code")).put("uRating", r.optString("rating")));
        }
        return obj("status", "0", "ratings", list);
    }

    private JSONObject addRating(Map<String, String> p) throws JSONException {
        String code = param(p, "code");
        long rating = parseLong(param(p, "rating"));
        if (user(p) == null || movie(code) == null || rating < 1 || rating > 10) return status("-1");
        String name = param(p, "username");
        JSONArray all = array("ratings");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject r = all.getJSONObject(i);
            if (r.optString("user").equals(name) && r.optString("code").equals(code)) all.remove(i);
        }
        // Appended, so the array stays in the order the ratings were given.
        all.put(obj("user", name, "code", code, "rating", String.valueOf(rating)));
        double[] stats = ratingStats(code);
        return obj("status", "0", "pRating", formatAverage(stats), "pRatingFrom", String.valueOf((int) stats[1]));
    }

    private double[] ratingStats(String code) {
        double sum = 0;
        int count = 0;
        JSONArray all = array("ratings");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.optJSONObject(i);
            if (r != null && r.optString("code").equals(code)) {
                sum += parseLong(r.optString("rating"));
                count++;
            }
        }
        return new double[]{sum, count};
    }

    private static String formatAverage(double[] stats) {
        return stats[1] == 0 ? "0" : String.format(Locale.US, "%.1f", stats[0] / stats[1]);
    }

    private String pRating(String code) {
        return formatAverage(ratingStats(code));
    }

    private String userRating(String name, String code) {
        JSONArray all = array("ratings");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.optJSONObject(i);
            if (r != null && r.optString("user").equals(name) && r.optString("code").equals(code)) return r.optString("rating");
        }
        return null;
    }

    // ---------------------------------------------------------------- comments and critics' reviews

    /** Users' comments: top-level ones newest first, each with its replies (oldest first) in childComments. */
    private JSONObject commentsNV(Map<String, String> p) throws JSONException {
        String entity = param(p, "isMovie");
        String code = param(p, "code");
        String viewer = param(p, "username");
        List<JSONObject> all = commentsOn(entity, code);
        JSONArray list = new JSONArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject c = all.get(i);
            if (!c.optString("parent").isEmpty()) continue;
            JSONObject row = commentRow(c, entity, code, viewer);
            JSONArray children = new JSONArray();
            for (JSONObject child : all) {
                if (!child.optString("parent").isEmpty() && rootOf(child, all).equals(c.optString("id"))) {
                    children.put(commentRow(child, entity, code, viewer).put("parent", child.optString("parent")));
                }
            }
            if (children.length() > 0) row.put("childComments", children);
            list.put(row);
        }
        return obj("status", "0", "list", list);
    }

    private JSONObject commentRow(JSONObject c, String entity, String code, String viewer) throws JSONException {
        JSONObject row = obj("id", c.optString("id"), "title", c.optString("title"), "comment", c.optString("comment"),
                "date", c.optString("date"), "user", c.optString("user"),
                "useful", String.valueOf(votes(c, "1")), "notUseful", String.valueOf(votes(c, "0")));
        JSONObject votes = c.optJSONObject("votes");
        if (!viewer.isEmpty() && votes != null && votes.has(viewer)) row.put("isUseful", votes.optString(viewer));
        String rating = entity.equals("1") ? userRating(c.optString("user"), code) : null;
        if (rating != null) row.put("rating", rating);
        return row;
    }

    private static String rootOf(JSONObject comment, List<JSONObject> all) {
        JSONObject current = comment;
        for (int guard = 0; guard < 100 && !current.optString("parent").isEmpty(); guard++) {
            JSONObject parent = null;
            for (JSONObject c : all) {
                if (c.optString("id").equals(current.optString("parent"))) parent = c;
            }
            if (parent == null) break;
            current = parent;
        }
        return current.optString("id");
    }

    private JSONObject addComment(Map<String, String> p) throws JSONException {
        String entity = param(p, "isMovie");
        String code = param(p, "code");
        String parent = param(p, "parent");
        JSONObject target = entity.equals("1") ? movie(code) : entity.equals("2") ? person(code)
                : entity.equals("3") ? video(code) : null;
        if (user(p) == null || target == null || param(p, "comment").trim().isEmpty()) return status("-1");
        JSONArray all = array("comments");
        long id = 0;
        boolean parentFound = parent.isEmpty();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            id = Math.max(id, parseLong(c.optString("id")));
            if (c.optString("id").equals(parent) && c.optString("entity").equals(entity) && c.optString("code").equals(code)) {
                parentFound = true;
            }
        }
        if (!parentFound) return status("-1");
        all.put(obj("id", String.valueOf(id + 1), "entity", entity, "code", code, "parent", parent,
                "title", param(p, "title"), "comment", param(p, "comment"), "date", LocalDate.now().toString(),
                "user", param(p, "username"), "votes", new JSONObject()));
        return status("0");
    }

    private JSONObject addCommentRating(Map<String, String> p) throws JSONException {
        JSONObject comment = null;
        JSONArray all = array("comments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("id").equals(param(p, "code"))) comment = all.getJSONObject(i);
        }
        if (user(p) == null || comment == null) return status("-1");
        JSONObject votes = comment.optJSONObject("votes");
        if (votes == null) {
            votes = new JSONObject();
            comment.put("votes", votes);
        }
        String name = param(p, "username");
        if (param(p, "select").equals("1")) votes.put(name, param(p, "isUseful").equals("1") ? "1" : "0");
        else votes.remove(name);
        return status("0");
    }

    /** type 0: critics' reviews from the data; type 1: users' comments with the rating each user gave. */
    private JSONObject comments(Map<String, String> p) throws JSONException {
        String code = param(p, "code");
        JSONArray list = new JSONArray();
        if (param(p, "type").equals("1")) {
            String entity = param(p, "isMovie").equals("p") ? "2" : "1";
            List<JSONObject> all = commentsOn(entity, code);
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject c = all.get(i);
                String rating = entity.equals("1") ? userRating(c.optString("user"), code) : null;
                list.put(obj("id", c.optString("id"), "title", c.optString("title"), "comment", c.optString("comment"),
                        "date", c.optString("date"), "user", c.optString("user"),
                        "useful", String.valueOf(votes(c, "1")), "rating", rating == null ? "0" : rating));
            }
        } else {
            for (JSONObject r : reviewsOf(code)) {
                list.put(obj("id", r.optString("id"), "title", r.optString("title"), "comment", r.optString("comment"),
                        "date", r.optString("date"), "user", r.optString("user"), "useful", r.optString("useful", "0"),
                        "source", r.optString("source")));
            }
        }
        return obj("status", "0", "list", list);
    }

    private List<JSONObject> commentsOn(String entity, String code) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = array("comments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            if (c != null && c.optString("entity").equals(entity) && c.optString("code").equals(code)) out.add(c);
        }
        return out;
    }

    private static int votes(JSONObject comment, String kind) {
        JSONObject votes = comment.optJSONObject("votes");
        int n = 0;
        for (Iterator<String> it = votes == null ? Collections.<String>emptyIterator() : votes.keys(); it.hasNext(); ) {
            if (votes.optString(it.next()).equals(kind)) n++;
        }
        return n;
    }

    private List<JSONObject> reviewsOf(String code) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = array("reviews");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.optJSONObject(i);
            if (r != null && r.optString("target").equals(code)) out.add(r);
        }
        return out;
    }

    // ---------------------------------------------------------------- curated lists and genres

    private JSONObject specialMovies(Map<String, String> p) throws JSONException {
        JSONArray entries = specialList(param(p, "type"));
        if (entries == null) return obj("status", "-1", "list", new JSONArray());
        JSONArray list = new JSONArray();
        int limit = param(p, "isFull").equals("0") ? PAGE : Integer.MAX_VALUE;
        for (int i = 0; i < entries.length() && list.length() < limit; i++) {
            JSONObject entry = entries.optJSONObject(i);
            String code = entry != null ? entry.optString("code") : entries.optString(i);
            if (movie(code) == null) continue;
            JSONObject row = movieRow(code);
            if (entry != null && entry.has("info1")) row.put("info1", entry.optString("info1"));
            list.put(row);
        }
        return obj("status", "0", "list", list);
    }

    private JSONObject specialPersons(Map<String, String> p) throws JSONException {
        JSONArray entries = object("personLists").optJSONArray(param(p, "type"));
        if (entries == null) return obj("status", "-1", "list", new JSONArray());
        List<String> codes = strings(entries);
        return obj("status", "0", "list", personRows(param(p, "isFull").equals("0") ? first(codes, PAGE) : codes));
    }

    private JSONObject genres() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = array("genres");
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            list.put(obj("code", g.optString("code"), "name", g.optString("name")));
        }
        return obj("status", "0", "list", list);
    }

    /** The movies of one genre, best IMDb score first. */
    private JSONObject genresTops(Map<String, String> p) throws JSONException {
        String genre = param(p, "genre");
        List<String> codes = new ArrayList<>();
        for (String code : keys("movies")) {
            if (strings(movie(code).optJSONArray("genreCodes")).contains(genre)) codes.add(code);
        }
        codes.sort((a, b) -> Double.compare(parseDouble(movie(b).optString("iRating")), parseDouble(movie(a).optString("iRating"))));
        return obj("status", "0", "list", movieRows(codes));
    }

    private JSONArray specialList(String key) {
        return object("specialLists").optJSONArray(key);
    }

    /** The movie codes of a special list, whose entries are codes or {"code","info1"} objects. */
    private static List<String> listCodes(JSONArray entries) {
        List<String> out = new ArrayList<>();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            out.add(entry != null ? entry.optString("code") : entries.optString(i));
        }
        return out;
    }

    // ---------------------------------------------------------------- news

    private JSONObject news(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (String code : newestFirst(keys("news"))) {
            if (object("news").getJSONObject(code).optString("type").equals(param(p, "type"))) list.put(newsRow(code));
        }
        return obj("status", "0", "list", list);
    }

    private JSONObject newsForProfile(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (String code : newsOf(param(p, "code"))) {
            list.put(newsRow(code));
        }
        return obj("status", "0", "list", list);
    }

    private JSONObject newsItem(Map<String, String> p) throws JSONException {
        String code = param(p, "code");
        JSONObject news = object("news").optJSONObject(code);
        if (news == null) return status("-1");
        JSONObject row = newsRow(code);
        row.put("movies", movieRows(strings(news.optJSONArray("movies"))));
        row.put("persons", personRows(strings(news.optJSONArray("persons"))));
        return obj("status", "0", "news", row);
    }

    private JSONObject newsRow(String code) throws JSONException {
        JSONObject n = object("news").optJSONObject(code);
        if (n == null) n = new JSONObject();
        return obj("code", code, "title", n.optString("title"), "description", n.optString("description"),
                "content", n.optString("content"), "insertTime", n.optString("insertTime"), "source", n.optString("source"),
                "type", n.optString("type"), "image", n.optString("image"));
    }

    /** The news that name a movie or person, newest first. */
    private List<String> newsOf(String code) {
        List<String> out = new ArrayList<>();
        for (String news : newestFirst(keys("news"))) {
            JSONObject n = object("news").optJSONObject(news);
            if (strings(n.optJSONArray("movies")).contains(code) || strings(n.optJSONArray("persons")).contains(code)) out.add(news);
        }
        return out;
    }

    /** News codes ordered by insertTime ("yyyy-MM-dd HH:mm"), newest first. */
    private List<String> newestFirst(List<String> codes) {
        List<String> out = new ArrayList<>(codes);
        out.sort((a, b) -> object("news").optJSONObject(b).optString("insertTime")
                .compareTo(object("news").optJSONObject(a).optString("insertTime")));
        return out;
    }

    // ---------------------------------------------------------------- videos and likes

    private JSONObject specialVideos(Map<String, String> p) throws JSONException {
        JSONArray entries = object("videoLists").optJSONArray(param(p, "type"));
        if (entries == null) return obj("status", "-1", "count", "0", "list", new JSONArray());
        List<String> codes = new ArrayList<>();
        for (String code : strings(entries)) {
            if (video(code) != null) codes.add(code);
        }
        int from = (int) Math.max(0, Math.min(parseLong(param(p, "first")), codes.size()));
        return videoList(codes.subList(from, Math.min(from + PAGE, codes.size())), codes.size(), param(p, "username"));
    }

    private JSONObject profileVideos(Map<String, String> p) throws JSONException {
        String code = param(p, "code");
        if (movie(code) == null && person(code) == null) return obj("status", "-1", "count", "0", "list", new JSONArray());
        List<String> codes = videosOf(code);
        return videoList(codes, codes.size(), param(p, "username"));
    }

    private JSONObject video(Map<String, String> p) throws JSONException {
        String code = param(p, "code");
        if (video(code) == null) return obj("status", "-1", "count", "0", "list", new JSONArray());
        return videoList(Collections.singletonList(code), 1, param(p, "username"));
    }

    private JSONObject videoList(List<String> codes, int count, String viewer) throws JSONException {
        JSONArray list = new JSONArray();
        for (String code : codes) {
            JSONObject v = video(code);
            JSONObject row = videoBanner(code);
            row.put("desc", v.optString("desc"));
            row.put("viewC", v.optString("viewC", "0"));
            row.put("likedC", String.valueOf(likes("3", code, null)));
            row.put("commentC", String.valueOf(commentsOn("3", code).size()));
            row.put("isLiked", !viewer.isEmpty() && likes("3", code, viewer) > 0 ? "1" : "0");
            list.put(row);
        }
        return obj("status", "0", "count", String.valueOf(count), "list", list);
    }

    /** A video with its linked movies and persons (the home row and banner shape). */
    private JSONObject videoBanner(String code) throws JSONException {
        JSONObject v = video(code);
        return obj("code", code, "name", v.optString("name"), "imageCode", v.optString("imageCode"),
                "movies", movieRows(strings(v.optJSONArray("movies"))),
                "persons", personRows(strings(v.optJSONArray("persons"))));
    }

    /** The videos linked to a movie or person, in data order. */
    private List<String> videosOf(String code) {
        List<String> out = new ArrayList<>();
        for (String video : keys("videos")) {
            JSONObject v = video(video);
            if (strings(v.optJSONArray("movies")).contains(code) || strings(v.optJSONArray("persons")).contains(code)) out.add(video);
        }
        return out;
    }

    private JSONObject videoHit(Map<String, String> p) throws JSONException {
        JSONObject v = video(param(p, "code"));
        if (v == null) return status("-1");
        v.put("viewC", String.valueOf(parseLong(v.optString("viewC", "0")) + 1));
        return status("0");
    }

    private JSONObject addToLiked(Map<String, String> p) throws JSONException {
        String type = param(p, "type");
        String code = param(p, "code");
        if (user(p) == null || code.isEmpty() || type.equals("3") && video(code) == null) return status("-1");
        String name = param(p, "username");
        if (likes(type, code, name) > 0) return status("1");
        array("likes").put(obj("user", name, "type", type, "code", code));
        return status("0");
    }

    private JSONObject removeFromLiked(Map<String, String> p) throws JSONException {
        if (user(p) == null) return status("-1");
        JSONArray all = array("likes");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject l = all.getJSONObject(i);
            if (l.optString("user").equals(param(p, "username")) && l.optString("type").equals(param(p, "type"))
                    && l.optString("code").equals(param(p, "code"))) {
                all.remove(i);
            }
        }
        return status("0");
    }

    /** How many likes of that type and code (by that user only, when user is not null). */
    private int likes(String type, String code, String user) {
        int n = 0;
        JSONArray all = array("likes");
        for (int i = 0; i < all.length(); i++) {
            JSONObject l = all.optJSONObject(i);
            if (l != null && (type == null || l.optString("type").equals(type)) && l.optString("code").equals(code)
                    && (user == null || l.optString("user").equals(user))) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- galleries

    private JSONObject profileImages(Map<String, String> p) throws JSONException {
        return obj("status", "0", "list", imageRows(imagesTagged(param(p, "code"))));
    }

    private JSONObject gallery(Map<String, String> p) throws JSONException {
        JSONObject gallery = object("galleries").optJSONObject(param(p, "code"));
        if (gallery == null) return obj("status", "-1", "list", new JSONArray());
        return obj("status", "0", "list", imageRows(strings(gallery.optJSONArray("images"))));
    }

    /** Special content: its images, with its likes (any type) and comments (any entity type) counted by code. */
    private JSONObject scImages(Map<String, String> p) throws JSONException {
        String code = param(p, "code");
        JSONObject content = object("specialContents").optJSONObject(code);
        if (content == null) return obj("status", "-1", "list", new JSONArray());
        int comments = 0;
        JSONArray all = array("comments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("code").equals(code)) comments++;
        }
        String viewer = param(p, "username");
        return obj("status", "0", "list", imageRows(strings(content.optJSONArray("images"))),
                "likedC", String.valueOf(likes(null, code, null)), "commentC", String.valueOf(comments),
                "isLiked", !viewer.isEmpty() && likes(null, code, viewer) > 0 ? "1" : "0");
    }

    private List<String> imagesTagged(String code) {
        List<String> out = new ArrayList<>();
        for (String image : keys("images")) {
            if (strings(image(image).optJSONArray("tags")).contains(code)) out.add(image);
        }
        return out;
    }

    private JSONArray imageRows(List<String> codes) throws JSONException {
        JSONArray list = new JSONArray();
        for (String code : codes) {
            JSONObject image = image(code);
            if (image == null) continue;
            JSONArray tags = new JSONArray();
            for (String tag : strings(image.optJSONArray("tags"))) {
                if (movie(tag) != null) tags.put(movieRow(tag).put("isMovie", "1"));
                else if (person(tag) != null) tags.put(personRow(tag).put("isMovie", "0"));
            }
            list.put(obj("code", code, "ratio", image.optString("ratio", "1"), "description", image.optString("description"),
                    "tags", tags));
        }
        return list;
    }

    // ---------------------------------------------------------------- theaters

    private JSONObject inTheater() throws JSONException {
        return obj("status", "0", "list", movieRows(listCodes(specialList("inTheaterIran"))));
    }

    private JSONObject cinemas() throws JSONException {
        JSONArray list = new JSONArray();
        for (String code : keys("cinemas")) {
            list.put(cinemaRow(code));
        }
        return obj("status", "0", "list", list);
    }

    /** type 2: a movie and the cinemas that show it; type 1: a cinema and the movies it shows (with "sances"). */
    private JSONObject cinemasMovies(Map<String, String> p) throws JSONException {
        String code = param(p, "code");
        boolean movieMode = param(p, "type").equals("2");
        if (movieMode ? movie(code) == null : object("cinemas").optJSONObject(code) == null) {
            return obj("status", "-1", "list", new JSONArray());
        }
        JSONArray list = new JSONArray();
        JSONArray all = array("showtimes");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            String cinema = s.optString("cinema");
            String movie = s.optString("movie");
            if (movieMode && movie.equals(code) && object("cinemas").optJSONObject(cinema) != null) {
                list.put(cinemaRow(cinema).put("sances", s.optString("sances")));
            } else if (!movieMode && cinema.equals(code) && movie(movie) != null) {
                list.put(movieRow(movie).put("sances", s.optString("sances")));
            }
        }
        return movieMode ? obj("status", "0", "movie", movieRow(code), "list", list)
                : obj("status", "0", "cinema", cinemaRow(code), "list", list);
    }

    private JSONObject cinemaRow(String code) throws JSONException {
        JSONObject c = object("cinemas").getJSONObject(code);
        return obj("code", code, "name", c.optString("name"), "address", c.optString("address"),
                "coordinate", c.optString("coordinate"), "phone", c.optString("phone"));
    }

    // ---------------------------------------------------------------- history

    private JSONObject history(Map<String, String> p) throws JSONException {
        JSONObject user = user(p);
        if (user == null) return obj("status", "-1", "list", new JSONArray());
        JSONArray list = new JSONArray();
        JSONArray entries = user.optJSONArray("history");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            String code = e.optString("code");
            if (e.optString("type").equals("m") && movie(code) != null) list.put(movieRow(code).put("type", "m"));
            else if (e.optString("type").equals("p") && person(code) != null) list.put(personRow(code).put("type", "p"));
        }
        return obj("status", "0", "list", list);
    }

    /** Newest first; opening an item again moves it to the front. */
    private void addHistory(JSONObject user, String type, String code) throws JSONException {
        JSONArray old = user.optJSONArray("history");
        JSONArray history = new JSONArray();
        history.put(obj("type", type, "code", code));
        for (int i = 0; old != null && i < old.length() && history.length() < 50; i++) {
            JSONObject e = old.getJSONObject(i);
            if (!(e.optString("type").equals(type) && e.optString("code").equals(code))) history.put(e);
        }
        user.put("history", history);
    }

    // ---------------------------------------------------------------- festival poll

    private JSONObject pollRegisterUser(Map<String, String> p) throws JSONException {
        String cell = param(p, "cell").trim();
        if (cell.isEmpty()) return status("-2");
        JSONObject cells = object("pollCells");
        if (cells.has(cell)) return status("-1");
        cells.put(cell, obj("name", param(p, "name"), "deviceId", param(p, "deviceId"), "username", param(p, "username")));
        return status("0");
    }

    private JSONObject pollGeneral() throws JSONException {
        JSONArray general = object("poll").optJSONArray("general");
        return obj("status", "0", "list", general == null ? new JSONArray() : new JSONArray(general.toString()));
    }

    private JSONObject pollMovies(Map<String, String> p) throws JSONException {
        JSONObject poll = object("poll");
        JSONArray list = new JSONArray();
        JSONArray movies = poll.optJSONArray("movies");
        if (param(p, "type").equals(poll.optString("listType"))) {
            for (int i = 0; movies != null && i < movies.length(); i++) {
                JSONObject entry = movies.getJSONObject(i);
                String code = entry.optString("code");
                if (movie(code) == null) continue;
                JSONObject row = movieRow(code);
                row.put("voted", voted(code, param(p, "deviceId"), param(p, "username")) ? "1" : "0");
                row.put("validation", copy(entry.optJSONObject("validation")));
                list.put(row);
            }
        }
        return obj("status", "0", "list", list);
    }

    private boolean voted(String code, String deviceId, String username) {
        JSONArray votes = array("pollVotes");
        for (int i = 0; i < votes.length(); i++) {
            JSONObject v = votes.optJSONObject(i);
            if (v == null || !v.optString("code").equals(code)) continue;
            if (!deviceId.isEmpty() && v.optString("deviceId").equals(deviceId)) return true;
            if (!username.isEmpty() && v.optString("username").equals(username)) return true;
        }
        return false;
    }

    private JSONObject pollMovieQuestions(Map<String, String> p) throws JSONException {
        String code = param(p, "code");
        JSONObject entry = pollMovie(code);
        if (entry == null || movie(code) == null) return obj("status", "-1", "list", new JSONArray());
        JSONObject movie = movieRow(code);
        JSONObject cast = movie(code).optJSONObject("cast");
        movie.put("cast", obj("actor", credits(cast, "actor"), "director", credits(cast, "director"),
                "writer", credits(cast, "writer")));
        JSONArray questions = entry.optJSONArray("questions");
        return obj("status", "0", "movie", movie, "list", questions == null ? new JSONArray() : new JSONArray(questions.toString()));
    }

    private JSONObject pollMovie(String code) {
        JSONArray movies = object("poll").optJSONArray("movies");
        for (int i = 0; movies != null && i < movies.length(); i++) {
            JSONObject entry = movies.optJSONObject(i);
            if (entry != null && entry.optString("code").equals(code)) return entry;
        }
        return null;
    }

    /** Stores a vote of a registered cell: the general poll (code "") or one poll movie; a new vote replaces the old. */
    private JSONObject pollRegisterVote(Map<String, String> p) throws JSONException {
        String cell = param(p, "cell").trim();
        String code = param(p, "code");
        if (!object("pollCells").has(cell) || param(p, "answers").isEmpty()
                || !code.isEmpty() && pollMovie(code) == null) {
            return status("-1");
        }
        JSONArray votes = array("pollVotes");
        for (int i = votes.length() - 1; i >= 0; i--) {
            JSONObject v = votes.getJSONObject(i);
            if (v.optString("cell").equals(cell) && v.optString("code").equals(code)) votes.remove(i);
        }
        votes.put(obj("cell", cell, "deviceId", param(p, "deviceId"), "username", param(p, "username"),
                "code", code, "answers", param(p, "answers")));
        return status("0");
    }

    // ---------------------------------------------------------------- rows and lookups

    private JSONObject movieRow(String code) throws JSONException {
        JSONObject m = movie(code);
        return obj("code", code, "nameP", m.optString("nameP"), "nameE", m.optString("nameE"), "year", m.optString("year"),
                "duration", m.optString("duration"), "genres", m.optString("genres"), "rate", m.optString("rate"),
                "iRating", m.optString("iRating", "0"), "pRating", pRating(code), "imageCode", m.optString("imageCode"));
    }

    private JSONArray movieRows(List<String> codes) throws JSONException {
        JSONArray out = new JSONArray();
        for (String code : codes) {
            if (movie(code) != null) out.put(movieRow(code));
        }
        return out;
    }

    private JSONObject personRow(String code) throws JSONException {
        JSONObject p = person(code);
        return obj("code", code, "nameP", p.optString("nameP"), "nameE", p.optString("nameE"),
                "imageCode", p.optString("imageCode"), "jobs", p.optString("jobs"));
    }

    private JSONArray personRows(List<String> codes) throws JSONException {
        JSONArray out = new JSONArray();
        for (String code : codes) {
            if (person(code) != null) out.put(personRow(code));
        }
        return out;
    }

    private JSONObject movie(String code) {
        return code == null ? null : object("movies").optJSONObject(code);
    }

    private JSONObject person(String code) {
        return code == null ? null : object("persons").optJSONObject(code);
    }

    private JSONObject video(String code) {
        return code == null ? null : object("videos").optJSONObject(code);
    }

    private JSONObject image(String code) {
        return code == null ? null : object("images").optJSONObject(code);
    }

    /** The user named by the request's username, or null when it is empty or not registered. */
    private JSONObject user(Map<String, String> p) {
        String name = param(p, "username");
        return name.isEmpty() ? null : object("users").optJSONObject(name);
    }

    private JSONObject object(String key) {
        JSONObject o = data.optJSONObject(key);
        return o != null ? o : new JSONObject();
    }

    private JSONArray array(String key) {
        JSONArray a = data.optJSONArray(key);
        return a != null ? a : new JSONArray();
    }

    private List<String> keys(String key) {
        List<String> out = new ArrayList<>();
        for (Iterator<String> it = object(key).keys(); it.hasNext(); ) {
            out.add(it.next());
        }
        return out;
    }

    // ---------------------------------------------------------------- small helpers

    private static String param(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static JSONObject status(String status) throws JSONException {
        return obj("status", status);
    }

    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return o == null ? new JSONObject() : new JSONObject(o.toString());
    }

    private static void putIfAbsent(JSONObject o, String key, String value) throws JSONException {
        if (!o.has(key)) o.put(key, value);
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    private static List<String> csv(String s) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty()) out.add(part.trim());
        }
        return new ArrayList<>(out);
    }

    private static List<String> first(List<String> list, int n) {
        return list.size() <= n ? list : new ArrayList<>(list.subList(0, n));
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
