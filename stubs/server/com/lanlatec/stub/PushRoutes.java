/*
 * Stand-in for the news backend's endpoints that a push notification's screens call: the article
 * details HomeActivity fetches by category and article slug, and the video list VideoActivity
 * fetches for a video message. Replies are computed from the articles and videos of the data set.
 */
package com.lanlatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PushRoutes implements NewsServer.Routes {

    @Override
    public JsonElement route(NewsServer server, String path, Map<String, String> params) {
        if (path.startsWith("/api/article-details/")) {
            String[] slugs = path.substring("/api/article-details/".length()).split("/");
            if (slugs.length != 2) return NewsServer.envelope(400, null, "category and article slug are required");
            for (JsonObject a : server.articlesIn(slugs[0])) {
                if (slugs[1].equals(NewsServer.str(a, "articleUrl"))) {
                    JsonArray one = new JsonArray();
                    one.add(a);
                    JsonObject details = new JsonObject();
                    details.add("article", one);
                    details.addProperty("slug", slugs[0]);
                    return NewsServer.envelope(200, details, "Article details");
                }
            }
            return NewsServer.envelope(404, null, "No article " + slugs[1] + " in " + slugs[0]);
        }
        if (path.equals("/api/video-list")) {
            // Newest first; the video a message names (by its url and slug) leads the list.
            List<JsonObject> videos = new ArrayList<>();
            for (JsonElement e : server.data.getAsJsonArray("videos")) videos.add(e.getAsJsonObject());
            videos.sort((x, y) -> NewsServer.str(y, "publishScheduleTime").compareTo(NewsServer.str(x, "publishScheduleTime")));
            String url = params.getOrDefault("url", "");
            String slug = params.getOrDefault("slug", "");
            for (JsonObject v : videos) {
                if (url.equals(NewsServer.str(v, "videoUrl")) && slug.equals(NewsServer.str(v, "slug"))) {
                    videos.remove(v);
                    videos.add(0, v);
                    break;
                }
            }
            JsonArray out = new JsonArray();
            videos.forEach(out::add);
            return NewsServer.envelope(200, out, "Videos");
        }
        return null;
    }
}
