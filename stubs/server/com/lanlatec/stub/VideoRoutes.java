/*
 * Stand-in for the news backend's video endpoints (video reels, a video's article, video
 * galleries), computed from the "videos" and "videoGalleries" of stubs/server/data/videos.json.
 */
package com.lanlatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class VideoRoutes implements NewsServer.Routes {
    @Override
    public JsonElement route(NewsServer server, String path, Map<String, String> params) {
        if (path.equals("/api/video-list")) {
            return NewsServer.envelope(200, reels(server, params.getOrDefault("url", ""), params.getOrDefault("slug", "")), "Videos");
        }
        if (path.startsWith("/api/video-associated/")) {
            String slug = path.substring("/api/video-associated/".length());
            JsonArray found = new JsonArray();
            for (JsonObject video : all(server.data.getAsJsonArray("videos"))) {
                if (!slug.equals(NewsServer.str(video, "slug"))) continue;
                for (JsonElement e : server.data.getAsJsonArray("articles")) {
                    if (NewsServer.str(e.getAsJsonObject(), "articleUrl").equals(NewsServer.str(video, "articleUrl"))) {
                        found.add(e);
                    }
                }
            }
            return NewsServer.envelope(200, found, found.size() == 0 ? "No article for this video" : "Video article");
        }
        if (path.equals("/api/video-gallery")) {
            List<JsonObject> galleries = all(server.data.getAsJsonArray("videoGalleries"));
            galleries.sort((x, y) -> NewsServer.str(y, "lastModifiedAt").compareTo(NewsServer.str(x, "lastModifiedAt")));
            JsonObject page = server.page(galleries, params);
            JsonObject data = new JsonObject();
            data.add("videos", page.get("items"));
            data.add("totalCount", page.get("totalCount"));
            data.add("documentsPerPage", page.get("size"));
            return NewsServer.envelope(200, data, "Video galleries");
        }
        return null;
    }

    /**
     * The reels, newest first; the video the query names (its videoUrl as "url" or its slug as
     * "slug") comes first, as a link or notification opens on it.
     */
    private static JsonArray reels(NewsServer server, String url, String slug) {
        List<JsonObject> videos = all(server.data.getAsJsonArray("videos"));
        videos.sort((x, y) -> NewsServer.str(y, "publishScheduleTime").compareTo(NewsServer.str(x, "publishScheduleTime")));
        JsonArray out = new JsonArray();
        for (JsonObject v : videos) {
            if ((!url.isEmpty() && url.equals(NewsServer.str(v, "videoUrl"))) || (!slug.isEmpty() && slug.equals(NewsServer.str(v, "slug")))) {
                out.add(v);
            }
        }
        for (JsonObject v : videos) {
            if (!out.contains(v)) out.add(v);
        }
        return out;
    }

    static List<JsonObject> all(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }
}
