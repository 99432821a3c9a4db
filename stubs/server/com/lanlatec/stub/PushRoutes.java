/*
 * Stand-in for the news backend's video list, which VideoActivity fetches for a video message
 * (article details are ArticleRoutes'). Replies are computed from the videos of the data set.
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
