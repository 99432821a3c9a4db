/*
 * Stand-in for the news backend's slide-show endpoints (the list and one slide show's details),
 * computed from the "slideShows" of stubs/server/data/slideshows.json.
 */
package com.lanlatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class SlideShowRoutes implements NewsServer.Routes {
    @Override
    public JsonElement route(NewsServer server, String path, Map<String, String> params) {
        if (path.equals("/api/slide-show")) {
            List<JsonObject> shows = VideoRoutes.all(server.data.getAsJsonArray("slideShows"));
            shows.sort((x, y) -> NewsServer.str(y, "lastModifiedAt").compareTo(NewsServer.str(x, "lastModifiedAt")));
            JsonObject page = server.page(shows, params);
            JsonObject data = new JsonObject();
            data.add("documents", page.get("items"));
            data.add("totalCount", page.get("totalCount"));
            data.add("documentsPerPage", page.get("size"));
            return NewsServer.envelope(200, data, "Slide shows");
        }
        if (path.startsWith("/api/slide-show-details/")) {
            // /api/slide-show-details/<url>/<id>: the slide show with that url and id.
            String[] parts = path.substring("/api/slide-show-details/".length()).split("/");
            JsonArray found = new JsonArray();
            for (JsonObject show : VideoRoutes.all(server.data.getAsJsonArray("slideShows"))) {
                if (parts.length == 2 && parts[0].equals(NewsServer.str(show, "url")) && parts[1].equals(NewsServer.str(show, "Id"))) {
                    found.add(show);
                }
            }
            return found.size() == 0
                    ? NewsServer.envelope(404, found, "No slide show " + path)
                    : NewsServer.envelope(200, found, "Slide show");
        }
        return null;
    }
}
