/*
 * Stand-in for the news backend's article feeds and article details (see NewsServer): the fixed
 * section feeds, the "plus" (GS) feed, the magazine feed and an article by category and slug,
 * each computed from the articles of the data set.
 */
package com.lanlatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ArticleRoutes implements NewsServer.Routes {
    private static final String[] SECTION_FEEDS = {"top-stories", "top-head-news", "all-recent-news", "top-read-news"};

    @Override
    public JsonElement route(NewsServer server, String path, Map<String, String> params) {
        String[] parts = path.substring(1).split("/");
        if (parts.length < 2 || !parts[0].equals("api")) return null;
        for (String feed : SECTION_FEEDS) {
            // /api/<feed>/<sectionId>?page=..&section=<slug>&size=..
            if (parts[1].equals(feed)) {
                return articlePage(server, inSection(server, feed), params, feed);
            }
        }
        if (parts[1].equals("gs-plus") && parts.length == 3) {
            // /api/gs-plus/<magazineSlug>?page=..&size=..
            return documentsPage(server, plusArticles(server, parts[2]), params, parts[2]);
        }
        if (parts[1].equals("magazine")) {
            // /api/magazine/?page=..&size=..: every magazine article, in both list shapes
            List<JsonObject> all = plusArticles(server, null);
            JsonObject reply = documentsPage(server, all, params, "magazine");
            JsonObject payload = reply.getAsJsonObject("data");
            payload.add("article", payload.get("documents"));
            return reply;
        }
        if (parts[1].equals("article-details") && parts.length == 4) {
            return details(server, parts[2], parts[3]);
        }
        return null;
    }

    /** The articles listed in a section feed, newest first; the recent section holds all. */
    private static List<JsonObject> inSection(NewsServer server, String section) {
        List<JsonObject> out = new ArrayList<>();
        boolean recent = NewsServer.contains(server.data.getAsJsonArray("recentSections"), section);
        for (JsonElement e : server.data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (recent || NewsServer.contains(a.getAsJsonArray("sections"), section)) out.add(a);
        }
        out.sort((x, y) -> NewsServer.str(y, "createdAt").compareTo(NewsServer.str(x, "createdAt")));
        return out;
    }

    /**
     * The magazine ("plus") articles of one magazine slug, or of all when slug is null or is the
     * app's plus section itself (a slug ending in "-plus").
     */
    static List<JsonObject> plusArticles(NewsServer server, String slug) {
        boolean all = slug == null || slug.endsWith("-plus");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("plusArticles")) {
            JsonObject a = e.getAsJsonObject();
            if (all || slug.equals(NewsServer.str(a, "magazineSlug"))) out.add(a);
        }
        out.sort((x, y) -> NewsServer.str(y, "createdAt").compareTo(NewsServer.str(x, "createdAt")));
        return out;
    }

    private static JsonObject articlePage(NewsServer server, List<JsonObject> items, Map<String, String> params, String slug) {
        JsonObject page = server.page(items, params);
        JsonObject payload = new JsonObject();
        payload.add("article", page.get("items"));
        payload.add("totalCount", page.get("totalCount"));
        payload.add("articlePerPage", page.get("size"));
        payload.addProperty("slug", slug);
        return NewsServer.envelope(200, payload, "Articles");
    }

    private static JsonObject documentsPage(NewsServer server, List<JsonObject> items, Map<String, String> params, String slug) {
        JsonObject page = server.page(items, params);
        JsonObject payload = new JsonObject();
        payload.add("documents", page.get("items"));
        payload.add("totalCount", page.get("totalCount"));
        payload.add("magazinePerPage", page.get("size"));
        payload.addProperty("slug", slug);
        return NewsServer.envelope(200, payload, "Articles");
    }

    /** The article with this slug in this category (its categorySlug or one of its categories). */
    private static JsonObject details(NewsServer server, String category, String slug) {
        for (JsonElement e : server.data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            boolean inCategory = category.equals(NewsServer.str(a, "categorySlug"))
                    || NewsServer.contains(a.getAsJsonArray("categories"), category);
            if (inCategory && slug.equals(NewsServer.str(a, "articleUrl"))) {
                JsonArray one = new JsonArray();
                one.add(a);
                JsonObject payload = new JsonObject();
                payload.add("article", one);
                payload.addProperty("slug", category);
                return NewsServer.envelope(200, payload, "Article details");
            }
        }
        return NewsServer.envelope(404, null, "Article not found: " + category + "/" + slug);
    }
}
