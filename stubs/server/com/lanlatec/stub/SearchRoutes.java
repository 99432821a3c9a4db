/*
 * Stand-in for the news backend's article search (AppConfig.articleSearchPath):
 * api/article-search/<text>?page=..&size=.. answers the articles whose heading, sub-headings or
 * content text (tags left out) hold the text, newest first, one page at a time.
 */
package com.lanlatec.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchRoutes implements NewsServer.Routes {
    private static final String PREFIX = "/api/article-search/";
    private static final String[] FIELDS = {"heading", "subHeadingOne", "subHeadingTwo", "content"};

    @Override
    public JsonElement route(NewsServer server, String path, Map<String, String> params) {
        if (!path.startsWith(PREFIX)) return null;
        String text = URLDecoder.decode(path.substring(PREFIX.length()).replace("+", "%2B"), StandardCharsets.UTF_8)
                .trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) return NewsServer.envelope(400, null, "Search text is required");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            for (String field : FIELDS) {
                String value = NewsServer.str(a, field).replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
                if (value.contains(text)) {
                    matching.add(a);
                    break;
                }
            }
        }
        matching.sort((x, y) -> NewsServer.str(y, "createdAt").compareTo(NewsServer.str(x, "createdAt")));
        JsonObject page = server.page(matching, params);
        JsonObject articleData = new JsonObject();
        articleData.add("article", page.get("items"));
        articleData.add("totalCount", page.get("totalCount"));
        articleData.add("articlePerPage", page.get("size"));
        return NewsServer.envelope(200, articleData, "Search results");
    }
}
