/*
 * Holds the app's base URLs and relative API paths as companion-object values, read as
 * AppConfig.x. The three domains, thumbBaseUrl and staticBaseUrl pass through domain(), so one JVM
 * property can point them all at another server. resolvedBaseUrl comes from stored preferences,
 * and the endpoint paths are plain strings that callers join to a base. The capitalised aliases
 * and get-functions return the same values under different JVM names.
 */
package app.config

import app.ads.AppConstants
import app.ads.PrefUtils
import com.lanlatec.core.AppController

class AppConfig {
    /**
     * Fields initialise top to bottom the first time AppConfig is touched. That first access reads
     * preferences through AppController.appContext, so the context must already be usable by then.
     */
    companion object {
        /**
         * When the JVM property "news.server" is set (for example http://127.0.0.1:8080), every
         * domain below takes its scheme and host from it; unset, they stay as written.
         */
        private fun domain(url: String): String =
            System.getProperty("news.server")?.let { url.replaceFirst(Regex("^https?://[^/]+"), it) } ?: url

        // ---- Domains ----
        var siteBaseUrl: String = domain("https://www.newsportal.example/")
            private set
        var apiBaseUrl: String = domain("https://epaperadmin.newsportal.example/ws/v1")
            private set
        var videoBaseUrl: String = domain("https://videos.newsportal.example/")
            private set

        // ---- Host and static assets ----
        val host: String = "www.newsportal.example"
        /**
         * Unlike the other domains, this has a public setter, so any caller can replace it.
         */
        var thumbBaseUrl: String = domain("https://static.newsportal.example/articles/articles_thumbs/")
        var staticBaseUrl: String = domain("https://static.newsportal.example/")
            private set

        // Read from the stored preference (with a default fallback); can be replaced at runtime
        var resolvedBaseUrl: String? = PrefUtils.getString(
            AppController.appContext,
            AppConstants.PrefKeys.BASE_URL_KEY,
            AppConstants.PrefKeys.DEFAULT_BASE_URL
        )

        // API Endpoints
        val baseUrlEndpoint: String = siteBaseUrl + "api/getBaseUrl/"
        /**
         * Built once, from resolvedBaseUrl as it stood at initialisation. Assigning
         * resolvedBaseUrl later does not change this value.
         */
        val versionUrl: String = resolvedBaseUrl + "/api/gs-version"
        val videoAssociatedPath: String = "api/video-associated/"
        val sectionFlagsPath: String = "api/section-flags"
        val allRecentNewsPath: String = "api/all-recent-news/"
        val topReadNewsPath: String = "api/top-read-news/"
        val topStoriesPath: String = "api/top-stories/"
        val topHeadNewsPath: String = "api/top-head-news/"

        val notificationStatusPath: String = "api/notification-status-change"
        val saveDeviceInfoPath: String = "api/save-device-info"

        /**
         * The trailing "?" means callers append the query parameters directly.
         */
        val notificationCounterPath: String = "api/notification/update-view-counter?"

        val plusSlug: String = "gujarat-samachar-plus"
        val menuPath: String = "api/menu/true?sortBy=position"
        val articleListPath: String = "api/article-list?"
        val articleSectionPath: String = "api/article-section?"
        val newsPath: String = "news/"
        val slash: String = "/"
        /**
         * Unlike most paths here, these four begin with a slash.
         */
        val magazinePath: String = "/api/magazine/"
        val videoGalleryPath: String = "/api/video-gallery"
        val slideShowPath: String = "/api/slide-show"
        val slideShowDetailsPath: String = "/api/slide-show-details/"
        val articleDetailsPath: String = "api/article-details/"
        val articleSearchPath: String = "api/article-search/"
        /** The "plus" (GS) feed; the magazine slug follows it. */
        val gsNewsPath: String = "api/gs-plus/"

        // Other names of the values above
        @get:JvmName("articleListPathAlias")
        val ArticleListPath: String get() = articleListPath
        /**
         * Each alias needs its own JvmName. Otherwise, for example, ArticleListPath and
         * articleListPath would both compile to a getter named getArticleListPath, which is a JVM
         * signature clash.
         */
        @get:JvmName("staticBaseUrlAlias")
        val StaticBaseUrl: String get() = staticBaseUrl
        @get:JvmName("topStoriesPathAlias")
        val TopStoriesPath: String get() = topStoriesPath
        @get:JvmName("topHeadNewsPathAlias")
        val TopHeadNewsPath: String get() = topHeadNewsPath
        @get:JvmName("topReadNewsPathAlias")
        val TopReadNewsPath: String get() = topReadNewsPath
        @get:JvmName("allRecentNewsPathAlias")
        val AllRecentNewsPath: String get() = allRecentNewsPath
        @get:JvmName("plusSlugAlias")
        val PlusSlug: String get() = plusSlug
        /**
         * Despite its name, this returns only the relative search path, not a full URL.
         */
        @get:JvmName("searchUrlAlias")
        val SEARCH_URL: String get() = articleSearchPath

        /**
         * These functions have the same JVM names as the property getters, so they are renamed.
         * Kotlin callers still call getBaseUrlEndpoint().
         */
        @JvmName("baseUrlEndpointValue")
        fun getBaseUrlEndpoint(): String = baseUrlEndpoint
        @JvmName("articleListPathValue")
        fun getArticleListPath(): String = articleListPath
        @JvmName("articleSectionPathValue")
        fun getArticleSectionPath(): String = articleSectionPath
        @JvmName("magazinePathValue")
        fun getMagazinePath(): String = magazinePath
        @JvmName("gsNewsPathValue")
        fun getGsNewsPath(): String = gsNewsPath
    }
}
