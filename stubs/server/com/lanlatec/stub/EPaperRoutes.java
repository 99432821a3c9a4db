/*
 * Stand-in for the news backend's e-paper endpoints (on AppConfig.apiBaseUrl, .../ws/v1):
 * epaper-home lists the editions that have an issue on the asked date (the newest date when none
 * is asked), by type; epaper-details gives one edition's pages for a date. Computed from the
 * "epaperEditions" of stubs/server/data/epaper.json, whose issues are dated in days before today
 * (the app offers the last seven days); page images are served as placeholders.
 */
package com.lanlatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

/**
 * Answers the e-paper home and details requests from the data set's editions, and gives null for
 * any other path. Both requests find an edition's issue through issueOn, which matches the
 * yyyy-MM-dd date that the issue's daysAgo gives when counted back from today, so the same data
 * yields dates that move with the clock. The home reply groups the matching editions by type, and
 * the details reply builds one entry per page. Replies are wrapped by reply in a boolean flag, not
 * in NewsServer.envelope's status code.
 */
final class EPaperRoutes implements NewsServer.Routes {
    @Override
    public JsonElement route(NewsServer server, String path, Map<String, String> params) {
        if (path.endsWith("/epaper-home")) {
            String date = params.getOrDefault("date", "");
            // With daysAgo values 0 and 2 in the data, an absent or empty date becomes today's
            // date; with no issues at all it stays "", which no issue matches, so all three lists
            // come back empty.
            if (date.isEmpty()) date = latestDate(server);
            JsonObject data = new JsonObject();
            data.addProperty("latest_date", date);
            data.add("main_editions", editions(server, "main", date));
            data.add("district_editions", editions(server, "district", date));
            data.add("magazines", editions(server, "magazine", date));
            return reply(true, data, "E-paper editions");
        }
        if (path.endsWith("/epaper-details")) {
            String id = params.getOrDefault("epaper_id", "");
            String date = params.getOrDefault("date", "");
            JsonObject edition = null;
            for (JsonElement e : server.data.getAsJsonArray("epaperEditions")) {
                // The loop does not stop at the first match, so when ids repeat, the last edition
                // with that id is used.
                if (NewsServer.str(e.getAsJsonObject(), "id").equals(id)) edition = e.getAsJsonObject();
            }
            if (edition == null) return reply(false, null, "No e-paper " + id);
            JsonObject issue = issueOn(edition, date);
            JsonArray images = new JsonArray();
            // A missing date param ("") or a date without an issue gives zero pages, yet the reply
            // still has flag true and only its message differs.
            int pages = issue == null ? 0 : issue.get("pageCount").getAsInt();
            for (int n = 1; n <= pages; n++) {
                JsonObject page = new JsonObject();
                page.addProperty("image_name", pageUrl(server, id, date, n, ""));
                page.addProperty("image_name_thumbnail", pageUrl(server, id, date, n, "-thumb"));
                page.addProperty("page_number", String.valueOf(n));
                images.add(page);
            }
            JsonObject data = new JsonObject();
            data.addProperty("epaper_id", id);
            data.addProperty("epaper_date", date);
            data.addProperty("category_name", NewsServer.str(edition, "name"));
            data.add("epaper_images", images);
            data.add("categories", new JsonArray());
            return reply(true, data, pages == 0 ? "No e-paper on " + date : "E-paper pages");
        }
        return null;
    }

    private static String latestDate(NewsServer server) {
        String latest = "";
        for (JsonElement e : server.data.getAsJsonArray("epaperEditions")) {
            for (JsonElement i : e.getAsJsonObject().getAsJsonArray("issues")) {
                String d = dateOf(i.getAsJsonObject());
                // Plain string comparison orders yyyy-MM-dd dates correctly, and any date compares
                // greater than the starting "".
                if (d.compareTo(latest) > 0) latest = d;
            }
        }
        return latest;
    }

    private static JsonArray editions(NewsServer server, String type, String date) {
        JsonArray out = new JsonArray();
        for (JsonElement e : server.data.getAsJsonArray("epaperEditions")) {
            JsonObject edition = e.getAsJsonObject();
            // The type has to equal "main", "district" or "magazine" exactly, and the edition
            // needs an issue on this date.
            if (!NewsServer.str(edition, "type").equals(type) || issueOn(edition, date) == null) continue;
            String id = NewsServer.str(edition, "id");
            JsonObject item = new JsonObject();
            item.addProperty("epaper_id", id);
            item.addProperty("category_name", NewsServer.str(edition, "name"));
            // This is the date that was asked for, not necessarily the edition's newest issue.
            item.addProperty("latest_epaper_date", date);
            item.addProperty("image_name", pageUrl(server, id, date, 1, "-thumb"));
            out.add(item);
        }
        return out;
    }

    private static JsonObject issueOn(JsonObject edition, String date) {
        for (JsonElement i : edition.getAsJsonArray("issues")) {
            if (dateOf(i.getAsJsonObject()).equals(date)) return i.getAsJsonObject();
        }
        return null;
    }

    /** An issue's date, yyyy-MM-dd, from its days before today. */
    private static String dateOf(JsonObject issue) {
        // A daysAgo of 0 gives today's date in the system's default time zone, and 1 gives
        // yesterday's.
        return LocalDate.now().minusDays(issue.get("daysAgo").getAsInt()).toString();
    }

    /**
     * For id "e1" and page 3 with suffix "-thumb", this gives the server URL followed by
     * "/epaper/e1/<date>/page-3-thumb.jpg".
     */
    private static String pageUrl(NewsServer server, String id, String date, int page, String suffix) {
        return server.url() + "/epaper/" + id + "/" + date + "/page-" + page + suffix + ".jpg";
    }

    /**
     * When data is null it is left out of the reply, so an unknown epaper_id gets only flag false
     * and a message.
     */
    private static JsonObject reply(boolean flag, JsonObject data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", flag);
        if (data != null) o.add("data", data);
        o.addProperty("message", message);
        return o;
    }
}
