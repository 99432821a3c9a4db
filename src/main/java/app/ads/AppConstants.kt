/*
 * Holds the app's preference keys, intent extras, analytics names, request fragments and HTML
 * pieces, along with the process-wide state that screens pass to one another through nested
 * singleton objects. Most members are aliases: a const val or a no-argument function that returns
 * another constant, so many names yield one value. Const vals are inlined into their callers at
 * compile time. The mutable state lives in plain object fields in memory only, with no locking,
 * and is lost when the process ends. This covers the ad pools and positions, the shared article
 * lists, the selected category, and SessionState's paging and feed flags. A value set here is seen
 * by any later reader in the same process, so the order of calls between screens decides what a
 * screen shows.
 */
package app.ads

import android.graphics.Bitmap
import app.model.AdHomeItem
import app.model.ArticleItem
import app.model.DataCategoriesItem
import app.model.DocumentsCityItem
import app.model.DocumentsItem
import app.model.SectionFlagsResponse
import app.model.SubCategoryItem
import app.model.SubMenuItem
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Keys, codes and the session's shared state. Names that mean one value read one stored value
 * (see Constants).
 */
object AppConstants {

    /** The one preferences file every key is stored in. */
    const val prefFileName = "news_prefs"
    /**
     * Both are const aliases of prefFileName, so all three names yield the same file name.
     */
    const val prefFile = prefFileName
    const val prefName = prefFileName

    /**
     * Function form of the same constant for callers that call it as a method; it does no I/O.
     */
    fun prefFileName(): String = prefFileName

    // ---- Keys under which the same stored values are read ----
    /** The analytics app-instance id (PrefKeys.tokenKey). */
    const val prefKey = "analytics_app_instance_id"
    /**
     * userIdKey and prefKey are one key, so a value stored under either name overwrites the other.
     */
    const val userIdKey = prefKey

    /**
     * A property and a function may share a name in Kotlin; this returns the prefKey constant.
     */
    fun prefKey(): String = prefKey

    /** The stored site base URL (PrefKeys.baseUrlKey) and the default read when it is unset. */
    const val baseUrlKey = "base_url"
    /**
     * A separate literal from PrefKeys.defaultValue with the same text, so changing one does not
     * change the other; an "unset" check must compare against this string.
     */
    const val baseUrlDefault = "--"

    // ---- Intent extras of the single-article screen and the video screen ----
    const val articleUrlKey = "article_url"
    /** The category slug of an article; with articleUrlKey it names the article. */
    const val articleSlugKey = "article_slug"
    /**
     * extraArticleUrl and extraSlug alias the two article extras, so an extra written under one
     * name is read under the other.
     */
    const val extraArticleUrl = articleUrlKey
    const val extraSlug = articleSlugKey
    /**
     * Aliased by PrefKeys.notificationFlagKey and fromNotificationKey, and returned by
     * PrefKeys.notificationExtraKey().
     */
    const val extraFromNotification = "from_notification"
    /**
     * Aliased by PrefKeys.deepLinkFlagKey and returned by PrefKeys.deepLinkExtraKey().
     */
    const val extraDeepLink = "deep_link"
    /** The video screen's two query values from a notification: the video URL and its slug. */
    const val extraVideoUrl = "video_url"
    /**
     * PrefKeys.videoTitleKey aliases this slug extra, so a "title" read with that name gets the
     * slug.
     */
    const val extraVideoSlug = "video_slug"
    /** The video screen's query reference from a video link. */
    const val extraVideoCategory = "video_category"

    /**
     * PrefKeys.LOG_TAG and LOG_MESSAGE alias these two values.
     */
    const val logTag = "AppData"
    const val logMessage = "app data received"

    /** Closes the heading (or a sub-heading) and opens the next sub-heading in the article HTML. */
    const val separator = "</font></h3></h4>\n<h4>\n" + HtmlTemplates.fontTag

    /** Milliseconds a retry button stays disabled after a tap. */
    const val tryAgainDelay = 1000L

    // ---- The saved app data (ads by screen) ----
    var homeAdItem: AdHomeItem?
        get() = PrefKeys.homeAdItem
        set(value) {
            // The setter writes through to PrefKeys.homeAdItem, so the app data lives in one
            // field; homeAdItem, adHome, getAdHome(), PrefKeys.getArticleAd() and
            // PrefKeys.homeItem() all return that same reference.
            PrefKeys.homeAdItem = value
        }
    /**
     * A read-only view of the same field that homeAdItem's setter writes.
     */
    val adHome: AdHomeItem?
        get() = PrefKeys.homeAdItem

    /**
     * Without the rename, this function would compile to getAdHome(), the same JVM signature as
     * the adHome property's getter, and the class would not compile.
     */
    @JvmName("adHomeItem")
    fun getAdHome(): AdHomeItem? = PrefKeys.homeAdItem

    // ---- The tapped list position ----
    fun setLastOpenedPosition(position: Int) = PrefKeys.saveLastPosition(position)

    /**
     * Both this setter and setLastOpenedPosition store into PrefKeys.lastPosition, as do
     * SessionState.setSelectedPosition and setPosition; the last call wins, and
     * PrefKeys.selectedPosition() reads the result.
     */
    fun setSelectedPosition(position: Int) = PrefKeys.saveLastPosition(position)

    /**
     * Every name here is 200, the code a response is compared with; the bundled JSON in
     * CachedResponses carries the same "code":200.
     */
    object ApiCode {
        const val success = 200
        const val successCode = success
        const val okCode = success
        const val OK = success
        const val SUCCESS = success

        // Both functions return the same 200 as the constants.
        fun success(): Int = success

        fun successCode(): Int = success
    }

    /** Other names of ApiCode. */
    val HttpCodes = ApiCode
    /**
     * These vals hold the ApiCode object itself, so for example ResultCodes.success reads
     * ApiCode's own constant.
     */
    val ApiStatus = ApiCode
    val ResponseCode = ApiCode
    val ResponseCodes = ApiCode
    val ResultCodes = ApiCode
    val StatusCodes = ApiCode

    object AppDataPaths {
        /**
         * Has no leading slash, unlike the EndpointKeys paths.
         */
        const val appDataPath = "api/app-data"
    }

    /** E-paper endpoints, relative to AppConfig.apiBaseUrl. */
    object EndpointKeys {
        /**
         * Both start with "/" and are joined to the API base URL.
         */
        const val epaperDetails = "/epaper-details"
        const val epaperHome = "/epaper-home"

        /**
         * Only the home path has a function form.
         */
        fun epaperHomePath(): String = epaperHome
    }

    /** Form fields of the e-paper requests. */
    object FormKeys {
        /**
         * formDate's "date" has the same text as IntentKeys.extraDate and AnalyticsKeys.dateKey,
         * but each is a separate literal.
         */
        const val formId = "epaper_id"
        const val formDate = "date"

        fun dateFieldName(): String = formDate
    }

    /** The article page around heading, sub-headings and body. */
    object HtmlTemplates {
        /**
         * The viewport meta makes the page lay out at device width. The style gives a 12px side
         * margin and black text, caps images at the container width while keeping their ratio, and
         * lets .custom-table scroll sideways. The template ends inside an open <h3>, so the
         * caller's next text becomes the heading. For example, header + "Title" + separator +
         * "Sub" + "</font>" + body + footer yields a heading followed by a grey sub-heading.
         */
        const val header = "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<style>body{margin:0 12px;color:#000000;} img{max-width:100%;height:auto;} " +
                ".custom-table{overflow-x:auto;}</style>" +
                "</head><body><h3>"
        /**
         * Closes the body and html that header opened, so it only makes sense after header.
         */
        const val footer = "</body></html>"
        /**
         * htmlPrefix and HTML_START alias header; htmlSuffix and HTML_END alias footer.
         */
        const val htmlPrefix = header
        const val htmlSuffix = footer
        const val HTML_START = header
        const val HTML_END = footer

        /** Opens a sub-heading's text; the callers close it with "</font>". */
        const val fontTag = "<font color='#555555'>"

        /**
         * The function forms return the same constants as header and footer.
         */
        fun header(): String = header

        fun footer(): String = footer
    }

    /**
     * The singular name refers to the same HtmlTemplates object.
     */
    val HtmlTemplate = HtmlTemplates

    object AnalyticsKeys {
        /**
         * These two keys and AppConstants.prefKey ("analytics_app_instance_id") are three
         * different texts for an app-instance id; values written under one are not read under the
         * others.
         */
        const val appInstanceIdKey = "app_instance_id"
        const val appInstanceIdAltKey = "firebase_app_instance_id"

        /**
         * The screen the user comes from: each screen writes its name here when it is left, the
         * next one reads it.
         */
        const val sourceScreen = "source_screen"
        /**
         * All five names are the same key, so a value written under sessionKey is read under
         * lastScreenKey, keyPrefName or PREF_LAST_SOURCE.
         */
        const val sourceKey = sourceScreen
        const val sessionKey = sourceScreen
        const val keyPrefName = sourceScreen
        const val lastScreenKey = sourceScreen
        const val PREF_LAST_SOURCE = sourceScreen

        /**
         * Each of these functions returns the source_screen key, including backPressedKey(),
         * backPressKey() and getCategoryNameKey(); writes through any of them share one entry.
         */
        fun sourceKey(): String = sourceScreen
        fun prefKey(): String = sourceScreen
        fun sourcePrefKey(): String = sourceScreen
        fun lastScreenPrefKey(): String = sourceScreen
        fun backPressedKey(): String = sourceScreen
        fun backPressKey(): String = sourceScreen
        /**
         * Java callers see this function as categoryNamePrefKey().
         */
        @JvmName("categoryNamePrefKey")
        fun getCategoryNameKey(): String = sourceScreen

        /** The analytics app-instance id (PrefKeys.tokenKey). */
        const val prefKeyUser = AppConstants.prefKey

        // ---- Event names ----
        const val screenEvent = "screen_view"
        /**
         * eventName, eventScreenView and EVENT_SCREEN_VIEW alias "screen_view".
         */
        const val eventName = screenEvent
        const val eventScreenView = screenEvent
        const val EVENT_SCREEN_VIEW = screenEvent
        /**
         * "select_content" has no alias constant; getEventName() returns it.
         */
        const val selectItemEvent = "select_content"
        const val searchEvent = "search"
        const val EVENT_SEARCH = searchEvent
        /**
         * EVENT_ARTICLE_OPEN aliases articleEvent.
         */
        const val articleEvent = "article_open"
        const val EVENT_ARTICLE_OPEN = articleEvent
        const val shareEvent = "share"
        const val eventShare = shareEvent
        /**
         * The three click names alias "ad_click".
         */
        const val adClickEvent = "ad_click"
        const val eventAdClick = adClickEvent
        const val EVENT_CUSTOM_AD_CLICK = adClickEvent
        /**
         * "ad_open" is separate from "ad_click", so the two events are counted apart.
         */
        const val adOpenEvent = "ad_open"
        const val adImpressionEvent = "ad_impression"
        /**
         * eventAdLoad, eventAdView and EVENT_CUSTOM_AD_IMPRESSION all carry "ad_impression", so a
         * load and a view cannot be told apart by event name.
         */
        const val eventAdLoad = adImpressionEvent
        const val eventAdView = adImpressionEvent
        const val EVENT_CUSTOM_AD_IMPRESSION = adImpressionEvent
        /**
         * Download, page-swipe and e-paper-open events have no aliases.
         */
        const val eventDownload = "download"
        const val eventPageSwipe = "page_swipe"
        const val eventEpaperOpen = "epaper_open"
        /**
         * videoEvent is also returned by videoEventName() and videoEventKey().
         */
        const val videoEvent = "video"
        const val videoStartEvent = "video_start"
        const val playerControlEvent = "video_player_control"
        /**
         * Action values, not event names; shareAction has the same text as shareEvent.
         */
        const val playAction = "play"
        const val pauseAction = "pause"
        const val shareAction = "share"

        /**
         * Both functions return "screen_view".
         */
        fun screenEvent(): String = screenEvent
        fun eventName(): String = screenEvent
        /**
         * Unlike eventName(), this returns "select_content"; Java sees it as eventNameForm().
         */
        @JvmName("eventNameForm")
        fun getEventName(): String = selectItemEvent
        /**
         * eventKey() and screenViewEvent() also return "screen_view".
         */
        fun eventKey(): String = screenEvent
        fun screenViewEvent(): String = screenEvent
        fun shareEvent(): String = shareEvent
        fun shareEventName(): String = shareEvent
        fun adClickEvent(): String = adClickEvent
        fun adClickEventName(): String = adClickEvent
        fun adOpenEvent(): String = adOpenEvent
        /**
         * adShowEvent(), adImpressionEvent() and adViewEventName() all return "ad_impression".
         */
        fun adShowEvent(): String = adImpressionEvent
        fun adImpressionEvent(): String = adImpressionEvent
        fun adViewEventName(): String = adImpressionEvent
        fun downloadEvent(): String = eventDownload
        fun downloadEventName(): String = eventDownload
        fun pageSwipeEvent(): String = eventPageSwipe
        /**
         * A resume is logged under the same "screen_view" name.
         */
        fun resumeEventName(): String = screenEvent
        /**
         * These event names exist only as literals inside their functions, with no const behind
         * them.
         */
        fun listOpenEvent(): String = "list_open"
        fun newsOpenEvent(): String = "news_open"
        fun gsOpenEvent(): String = "gs_article_open"
        fun recentOpenEvent(): String = "recent_article_open"
        fun recentNewsEvent(): String = "recent_news_open"
        fun subCategoryEvent(): String = "sub_category_open"
        fun citySelectedEvent(): String = "city_selected"

        // ---- Parameter names ----
        const val screenName = "screen_name"
        /**
         * keyScreenName and PARAM_SCREEN alias "screen_name".
         */
        const val keyScreenName = screenName
        const val PARAM_SCREEN = screenName
        /**
         * keyPrefValue aliases "previous_screen".
         */
        const val screenSourceKey = "previous_screen"
        const val keyPrefValue = screenSourceKey
        /**
         * "source_details" is separate from PARAM_SOURCE's "source".
         */
        const val sourceValueKey = "source_details"
        const val PARAM_SOURCE = "source"
        const val titleKey = "title"
        const val PARAM_TITLE = titleKey
        const val keyItemTitle = titleKey
        /**
         * PARAM_ARTICLE_ID aliases "article_id".
         */
        const val idKey = "article_id"
        const val PARAM_ARTICLE_ID = idKey
        /**
         * Same text as AppConstants.articleSlugKey, but a separate literal.
         */
        const val articleSlugKey = "article_slug"
        const val categorySlugKey = "category_slug"
        const val slugKey = "slug"
        /**
         * keyCategory and PARAM_CATEGORY alias "category".
         */
        const val categoryKey = "category"
        const val keyCategory = categoryKey
        const val PARAM_CATEGORY = categoryKey
        const val PARAM_SECTION = "section"
        const val dateKey = "date"
        const val keyDate = dateKey
        /**
         * "publish_date" is separate from dateKey's "date".
         */
        const val PARAM_PUBLISH_DATE = "publish_date"
        /**
         * PARAM_AUTHOR aliases authorKey; reporterKey is a different parameter.
         */
        const val authorKey = "author"
        const val reporterKey = "reporter"
        const val PARAM_AUTHOR = authorKey
        const val tagsKey = "tags"
        const val durationKey = "duration"
        const val eventTypeKey = "event_type"
        const val paramName = "param_name"
        const val paramValue = "param_value"
        const val shareSource = "share_source"
        /**
         * A parameter value, not a name: the const sourceValue is "search", while the
         * sourceValue() function below returns "epaper_crop".
         */
        const val sourceValue = "search"
        const val PARAM_SEARCH_TERM = "search_term"
        /**
         * Parameter names of the e-paper events.
         */
        const val keyCity = "city"
        const val keyEdition = "edition"
        const val keyEditionName = "edition_name"
        const val keyEditionType = "edition_type"
        const val keyPageNumber = "page_number"
        const val keyUserPref = "user_pref"
        /**
         * itemTypeKey() and getItemKey() below return contentTypeKey, not itemCategoryKey.
         */
        const val itemIdKey = "item_id"
        const val itemNameKey = "item_name"
        const val itemCategoryKey = "item_category"
        const val contentTypeKey = "content_type"
        /**
         * A user-property name rather than an event parameter.
         */
        const val userLanguageProperty = "user_language"

        /**
         * titleKey(), pageTitleKey() and adTitleKey() all return "title".
         */
        fun titleKey(): String = titleKey
        fun pageTitleKey(): String = titleKey
        fun adTitleKey(): String = titleKey
        fun idKey(): String = idKey
        fun categoryKey(): String = categoryKey
        /**
         * Returns "category"; Java sees it as categoryKeyForm().
         */
        @JvmName("categoryKeyForm")
        fun getCategoryKey(): String = categoryKey
        fun categoryNameKey(): String = categoryKey
        fun dateKey(): String = dateKey
        fun editionDateKey(): String = dateKey
        fun reporterKey(): String = reporterKey
        /**
         * "keywords" exists only as this literal.
         */
        fun keywordsKey(): String = "keywords"
        fun screenNameKey(): String = screenName
        fun screenKey(): String = screenName
        /**
         * Returns "previous_screen", not the source_screen key.
         */
        fun previousScreenKey(): String = screenSourceKey
        @JvmName("sourceKeyForm")
        fun getSourceKey(): String = PARAM_SOURCE
        fun eventTypeKey(): String = eventTypeKey
        fun itemIdKey(): String = itemIdKey
        /**
         * Returns "item_id" under the Java name itemIdKeyForm().
         */
        @JvmName("itemIdKeyForm")
        fun getItemIdKey(): String = itemIdKey
        fun itemNameKey(): String = itemNameKey
        fun itemTypeKey(): String = contentTypeKey
        /**
         * Returns "content_type" under the Java name itemKeyForm().
         */
        @JvmName("itemKeyForm")
        fun getItemKey(): String = contentTypeKey
        fun contentTypeKey(): String = contentTypeKey
        /**
         * Returns "edition_type".
         */
        fun epaperTypeKey(): String = keyEditionType
        fun cityKey(): String = keyCity
        fun pageNumberKey(): String = keyPageNumber
        /**
         * These keys are literals with no const behind them.
         */
        fun userIdKey(): String = "user_id"
        fun categoryKeyLoggedIn(): String = "category_logged_in"
        fun categoryKeyGuest(): String = "category_guest"
        fun recentNewsKey(): String = "recent_news"
        fun subCategoryKey(): String = "sub_category"

        // ---- Values ----
        const val unknownValue = "unknown"
        /**
         * fallbackValue and defaultCategoryValue both resolve to "unknown".
         */
        const val fallbackValue = unknownValue
        const val defaultCategoryValue = unknownValue
        /**
         * A value, not a key: the content type sent for a category.
         */
        const val contentTypeValue = "category"
        /**
         * The three edition names, each with a value alias below.
         */
        const val mainEditionName = "main_editions"
        const val districtEditionName = "district_editions"
        const val magazineName = "magazines"
        const val valueMainEdition = mainEditionName
        const val valueDistrictEdition = districtEditionName
        const val valueMagazine = magazineName
        /**
         * The screen-name value of the e-paper details screen.
         */
        const val valueScreenName = "epaper_details"
        const val SCREEN_SEARCH = "search"
        const val SOURCE_SEARCH = "search"

        /**
         * Three functions share the value "listing".
         */
        fun screenValue(): String = "listing"
        fun defaultSource(): String = "listing"
        fun defaultScreen(): String = "listing"
        fun unknownSource(): String = unknownValue
        @JvmName("unknownValueForm")
        fun getUnknownValue(): String = unknownValue
        /**
         * naValue() and defaultDate() return "na", while defaultValue() returns "unknown".
         */
        fun naValue(): String = "na"
        fun defaultValue(): String = unknownValue
        fun defaultDate(): String = "na"
        fun contentTypeValue(): String = contentTypeValue
        @JvmName("categoryValueForm")
        fun getCategoryValue(): String = contentTypeValue
        @JvmName("itemValueForm")
        fun getItemValue(): String = "magazine"
        /**
         * Same name as the const sourceValue ("search"), but this returns "epaper_crop"; the call
         * form and the property form give different values.
         */
        fun sourceValue(): String = "epaper_crop"
        /**
         * epaperValue() and epaperName() both return "epaper", while epaperTypeValue() returns
         * "epaper_page".
         */
        fun epaperValue(): String = "epaper"
        fun epaperTypeValue(): String = "epaper_page"
        fun epaperName(): String = "epaper"
        /**
         * cityScreen() and cityEventType() both return "city".
         */
        fun cityScreen(): String = "city"
        fun cityEventType(): String = "city"
        fun videoEventName(): String = videoEvent
        fun videoEventKey(): String = videoEvent
        fun recentNewsName(): String = "recent_news"
        /**
         * Each function returns an ItemKeys slug, so the fixed-category slugs also serve as
         * analytics values.
         */
        fun openCategory1Name(): String = ItemKeys.getFixedCategory1Name()
        fun fixedCategory2Name(): String = ItemKeys.getFixedCategory2Name()
        fun fixedCategory3Name(): String = ItemKeys.getFixedCategory3Name()
        fun fixedCategory4Name(): String = ItemKeys.getFixedCategory4Name()
        /**
         * Function forms of the three edition names.
         */
        fun mainEditionsKey(): String = mainEditionName
        fun districtEditionsKey(): String = districtEditionName
        fun magazinesKey(): String = magazineName
    }

    /**
     * Refers to the same AnalyticsKeys object.
     */
    val analyticsKeys = AnalyticsKeys

    /** Form, query and map keys sent to the server, and the selected category. */
    object CategoryState {
        /**
         * "category" has the same text as AnalyticsKeys.categoryKey but is a separate literal;
         * categoryKey() below returns it.
         */
        const val categoryKey = "category"
        const val homeKey = "home"
        /**
         * The form key under which the push token is sent.
         */
        const val pushTokenKey = "token"
        const val deviceKey = "device_type"
        /**
         * Despite androidIdKey's name, the key sent is "device_id".
         */
        const val androidIdKey = "device_id"
        const val appVersionKey = "app_version"
        const val appKey = "app"
        /**
         * A separate literal from PrefKeys.appIdValue, with the same text.
         */
        const val appValue = "android"
        /**
         * CategoryState.key is "url", while SHARE_URL.key is "share_url".
         */
        const val key = "url"
        const val shareKey = "share_url"

        /**
         * Reached as CategoryState.SHARE_URL.key, which aliases shareKey.
         */
        object SHARE_URL {
            const val key = shareKey
        }

        // ---- Query parts, joined without separators by the callers ----
        /** Follows a path that ends in "/" (the slug or id before it is part of the path). */
        const val pageParamName = "?page="
        /**
         * PAGE_PARAM aliases pageParamName.
         */
        const val PAGE_PARAM = pageParamName
        /** Articles per page. */
        const val pageSize = 10
        /**
         * Built from pageSize by a string template, which a const may use because pageSize is
         * itself const. For example, "slug/" + "?page=" + 2 + "&size=10" gives
         * "slug/?page=2&size=10".
         */
        const val pageSizeParam = "&size=$pageSize"
        /**
         * URL_SUFFIX aliases pageSizeParam.
         */
        const val URL_SUFFIX = pageSizeParam

        /** The video list's query: the video URL and the video slug. */
        const val categoryParam = "url="
        /**
         * Unlike pageParamName, neither value starts with "?" or "&".
         */
        const val slugParam = "slug="

        /** The video share link: base + categoryPath + category + slugPath + slug. */
        const val categoryPath = "videos/"
        /**
         * For example, base + "videos/" + "news" + "/" + "clip-1" gives base +
         * "videos/news/clip-1".
         */
        const val slugPath = "/"

        /**
         * Returns the same "?page=" as pageParamName.
         */
        fun pageParam(): String = pageParamName
        /** Follows a path that ends in "?" or in a query part. */
        fun pageIndexParam(): String = "&page="
        /**
         * Both functions return "&section=", which follows another query part, as in path +
         * "?page=" + 1 + "&size=10" + "&section=" + id.
         */
        fun sectionParam(): String = "&section="
        fun sectionKey(): String = "&section="
        /**
         * sizeParam() returns "&size=10".
         */
        fun sizeParam(): String = pageSizeParam
        fun categoryKey(): String = categoryKey
        /**
         * Returns "sub_category"; it has no const.
         */
        fun subCategoryKey(): String = "sub_category"

        // ---- The selected category: its name and its slug or id ----
        private var selectedName = ""
        /**
         * Read by categoryValuePrefix, while selectedName is read by the other getters.
         */
        private var selectedSlug = ""

        /**
         * setSelectedName, setCategoryTitle and setSubCategoryKey all route here and overwrite the
         * one stored name.
         */
        fun setCategoryName(value: String) {
            selectedName = value
        }

        fun setSelectedName(value: String) = setCategoryName(value)
        fun setCategoryTitle(value: String) = setCategoryName(value)
        /**
         * Despite its name, this stores a category name, not a key.
         */
        fun setSubCategoryKey(value: String) = setCategoryName(value)

        /**
         * setSelectedSlug, setCategoryLabel, setCategoryId and setSubCategoryValue all route here,
         * so ids, labels and slugs share one field.
         */
        fun setCategorySlug(value: String) {
            selectedSlug = value
        }

        fun setSelectedSlug(value: String) = setCategorySlug(value)
        fun setCategoryLabel(value: String) = setCategorySlug(value)
        fun setCategoryId(value: String) = setCategorySlug(value)
        fun setSubCategoryValue(value: String) = setCategorySlug(value)

        /**
         * selectedCategory(), getCategoryPrefix() and screenPrefix() all return the stored name.
         */
        fun selectedCategory(): String = selectedName
        @JvmName("categoryPrefix")
        fun getCategoryPrefix(): String = selectedName
        fun screenPrefix(): String = selectedName
        /**
         * categoryKeyPrefix reads the name; categoryValuePrefix reads the slug.
         */
        val categoryKeyPrefix: String
            get() = selectedName
        val categoryValuePrefix: String
            get() = selectedSlug

        // ---- The article on screen, for its share link ----
        /** The article's category slug. */
        var selectedCategoryId = ""
        /**
         * selectedCategorySlug and subSlug read and write selectedCategoryId itself.
         */
        var selectedCategorySlug: String
            get() = selectedCategoryId
            set(value) {
                selectedCategoryId = value
            }
        var subSlug: String
            get() = selectedCategoryId
            set(value) {
                selectedCategoryId = value
            }

        /** The article's own slug (its URL part). */
        var selectedArticleId = ""
        /**
         * selectedArticleUrl and currentSlug read and write selectedArticleId itself.
         */
        var selectedArticleUrl: String
            get() = selectedArticleId
            set(value) {
                selectedArticleId = value
            }
        var currentSlug: String
            get() = selectedArticleId
            set(value) {
                selectedArticleId = value
            }

        /** The last image loaded on the crop screen. */
        var cachedBitmap: Bitmap? = null
            /**
             * The private setter leaves cacheBitmap as the only writer. The object holds a strong
             * reference, so the bitmap stays in memory until it is replaced or set to null.
             */
            private set

        /**
         * Passing null drops the cached image.
         */
        fun cacheBitmap(bitmap: Bitmap?) {
            cachedBitmap = bitmap
        }
    }

    val categoryState = CategoryState

    object PrefKeys {
        /**
         * Every name in this group is the same file name; shareFile and shareBaseKey also hold the
         * file name despite their names.
         */
        const val prefFileName = AppConstants.prefFileName
        const val prefName = prefFileName
        const val defaultPrefName = prefFileName
        const val sharedPrefName = prefFileName
        const val prefsFile = prefFileName
        const val prefsName = prefFileName
        const val sharedPrefFile = prefFileName
        const val defaultPrefFile = prefFileName
        const val shareFile = prefFileName
        const val shareBaseKey = prefFileName

        /**
         * All six functions return the same file name.
         */
        fun prefName(): String = prefFileName
        fun prefFileName(): String = prefFileName
        fun settingsFileName(): String = prefFileName
        fun settingsPrefsName(): String = prefFileName
        fun analyticsPrefsName(): String = prefFileName
        fun menuPrefFile(): String = prefFileName

        /** The stored site base URL. */
        const val baseUrlKey = AppConstants.baseUrlKey
        /**
         * All these names resolve to "base_url", including shareKey, whereas
         * CategoryState.shareKey is "share_url".
         */
        const val BASE_URL_KEY = baseUrlKey
        const val resolvedBaseUrlKey = baseUrlKey
        const val prefKey = baseUrlKey
        const val shareKey = baseUrlKey
        const val shareSuffixKey = baseUrlKey

        /**
         * Returns the base-URL key.
         */
        fun settingsKey(): String = baseUrlKey

        /** The stored base URL of article thumbnails. */
        const val thumbBaseUrlKey = "thumb_base_url"

        /**
         * Returns "thumb_base_url".
         */
        fun imageBaseUrlKey(): String = thumbBaseUrlKey

        /** Read when the base URL is unset. */
        const val defaultValue = "--"
        /**
         * The same "--" as AppConstants.baseUrlDefault, but a separate literal.
         */
        const val DEFAULT_BASE_URL = defaultValue

        /**
         * Java sees this function as defaultValueForm().
         */
        @JvmName("defaultValueForm")
        fun getDefaultValue(): String = defaultValue

        const val LOG_TAG = AppConstants.logTag
        const val LOG_MESSAGE = AppConstants.logMessage
        /** The analytics app-instance id; the push token is kept apart under tokenNewKey. */
        const val tokenKey = AppConstants.prefKey
        /**
         * savedTokenKey reads the same entry as tokenOldKey, not tokenNewKey.
         */
        const val tokenNewKey = "fcm_token_new"
        const val tokenOldKey = "fcm_token_old"
        const val savedTokenKey = tokenOldKey
        /**
         * The key of the app version stored alongside the token.
         */
        const val tokenAppVersionKey = "token_app_version"
        const val appIdValue = "android"
        /**
         * A topic name, stored as a value.
         */
        const val topic = "news"
        const val topicsSetupKey = "topics_setup"
        /**
         * Four separate notification keys; setting one does not change the others.
         */
        const val notificationsKey = "notifications_enabled"
        const val notificationAskedKey = "notification_asked"
        const val notificationPromptKey = "notification_prompted"
        const val notificationDismissedKey = "notification_dismissed"
        const val firstRunKey = "first_run"
        /** Set to 1 when the user ticks "don't show again" on a search-reader tutorial. */
        const val listingFlagKey = "tutorial_listing_done"
        /**
         * Companions of listingFlagKey, set in the same way.
         */
        const val articleFlagKey = "tutorial_article_done"
        const val magazineFlagKey = "tutorial_magazine_done"

        /**
         * Both functions return tokenKey, the analytics instance-id key, so values written through
         * them share that entry rather than AnalyticsKeys.sourceScreen.
         */
        fun sourceScreenKey(): String = tokenKey
        fun languageKey(): String = tokenKey
        fun notificationKey(): String = notificationsKey
        /**
         * "menu_enabled" exists only as this literal.
         */
        fun menuEnabledKey(): String = "menu_enabled"
        /** The list of ad positions already logged for the screen. */
        const val loggedPositionsKey = "logged_ad_positions"

        /**
         * Returns loggedPositionsKey.
         */
        fun loggedPositionKey(): String = loggedPositionsKey
        /** The cached first page of the list and the category or section it belongs to. */
        fun categoryCacheKey(): String = "cached_news_list"
        /**
         * Three distinct cache keys: the category list, the GS list, and the category the cached
         * list belongs to.
         */
        fun gsCacheKey(): String = "cached_gs_list"
        fun savedCategoryKey(): String = "cached_list_category"

        /** Opens a sub-heading's text in the article HTML (HtmlTemplates.fontTag). */
        const val fontStart = HtmlTemplates.fontTag

        /**
         * Returns the same font-opening tag as HtmlTemplates.fontTag.
         */
        fun fontTag(): String = fontStart

        // ---- Intent extras ----
        const val notificationFlagKey = extraFromNotification
        /**
         * Both names read the from_notification extra.
         */
        const val fromNotificationKey = extraFromNotification
        /** The deep-link flag sent to the reader and the video screen. */
        const val deepLinkFlagKey = extraDeepLink
        /**
         * articleSlugKey and extraSlug both resolve to "article_slug".
         */
        const val articleSlugKey = AppConstants.articleSlugKey
        const val extraSlug = AppConstants.articleSlugKey
        /**
         * Holds "article_url", so an extra put under this name is read back through articleUrlKey.
         */
        const val extraParentCategoryName = AppConstants.articleUrlKey
        /**
         * videoUrlKey and videoUrlExtra both resolve to "video_url".
         */
        const val videoUrlKey = extraVideoUrl
        const val videoUrlExtra = extraVideoUrl
        const val videoTitleKey = extraVideoSlug
        const val videoCategoryKey = extraVideoCategory
        /**
         * categoryKey, selectedNameKey and extraKeyCategoryName resolve to "category_name" (unlike
         * CategoryState.categoryKey's "category"). fromDetailKey and extraKeyIsFromCategory
         * resolve to "from_detail", and extraKeyIsFirst to "from_home".
         */
        const val categoryKey = IntentExtras.categoryName
        const val selectedNameKey = IntentExtras.categoryName
        const val fromDetailKey = IntentExtras.fromDetail
        const val extraKeyIsFirst = IntentExtras.fromHome
        const val extraKeyIsFromCategory = IntentExtras.fromDetail
        const val extraKeyCategoryName = IntentExtras.categoryName

        /**
         * fromHomeKey(), fromHomeExtra(), extraFromSection() and getExtraIsCategory() all return
         * "from_home".
         */
        fun fromHomeKey(): String = IntentExtras.fromHome
        fun fromHomeExtra(): String = IntentExtras.fromHome
        fun extraFromSection(): String = IntentExtras.fromHome
        @JvmName("extraIsCategory")
        fun getExtraIsCategory(): String = IntentExtras.fromHome
        /**
         * These three functions and getExtraIsSearch() return "from_detail".
         */
        fun fromDetailKey(): String = IntentExtras.fromDetail
        fun fromDetailExtra(): String = IntentExtras.fromDetail
        fun extraFromFeature(): String = IntentExtras.fromDetail
        @JvmName("extraIsSearch")
        fun getExtraIsSearch(): String = IntentExtras.fromDetail
        /**
         * articleUrlKey() and getArticleIdKey() both return "article_url".
         */
        fun articleUrlKey(): String = AppConstants.articleUrlKey
        /**
         * extraCategoryName(), getExtraName() and titleExtraKey() all return "category_name".
         */
        fun extraCategoryName(): String = IntentExtras.categoryName
        @JvmName("extraName")
        fun getExtraName(): String = IntentExtras.categoryName
        fun titleExtraKey(): String = IntentExtras.categoryName
        /**
         * Returns "sub_category_name".
         */
        fun subCategoryExtra(): String = IntentExtras.subCategoryName
        fun notificationExtraKey(): String = extraFromNotification
        fun deepLinkExtraKey(): String = extraDeepLink
        fun extraSearchQuery(): String = IntentExtras.searchText
        @JvmName("articleIdKey")
        fun getArticleIdKey(): String = AppConstants.articleUrlKey
        /**
         * Returns "article_slug" under the Java name categorySlugKey().
         */
        @JvmName("categorySlugKey")
        fun getCategorySlugKey(): String = AppConstants.articleSlugKey

        // ---- Native ads: the three pools and the loader ----
        val nativeAdsOne = ArrayList<NativeAd>()
        /**
         * The list references never change, so clearing or refilling a pool is seen by every
         * holder of it.
         */
        val nativeAdsTwo = ArrayList<NativeAd>()
        val nativeAdsThree = ArrayList<NativeAd>()
        /**
         * Kept across screens; null until a caller stores one.
         */
        var adLoader: AdLoader? = null

        /**
         * Each function returns the live pool, not a copy.
         */
        fun nativeAds1(): ArrayList<NativeAd> = nativeAdsOne
        fun nativeAds2(): ArrayList<NativeAd> = nativeAdsTwo
        fun nativeAds3(): ArrayList<NativeAd> = nativeAdsThree

        /** List index of the first native ad and the step to the next one. */
        const val firstNativeAdIndex = 3
        /**
         * With first index 3 and an interval of 10, ad slots fall at 3, 13, 23, 33 and so on.
         */
        const val nativeAdInterval = 10

        fun firstAdIndex(): Int = firstNativeAdIndex
        fun adInterval(): Int = nativeAdInterval

        /** Next list index that takes an ad from pool one, two and three. */
        var nativeIndexA = 3
        /**
         * The starting values are firstNativeAdIndex plus 0, 1 and 2 intervals, written as
         * literals, so changing those constants does not move them.
         */
        var nativeIndexB = 13
        var nativeIndexC = 23

        /**
         * Java sees the getters as nativeIndexAValue(), nativeIndexBValue() and
         * nativeIndexCValue().
         */
        @JvmName("nativeIndexAValue")
        fun nativeIndexA(): Int = nativeIndexA
        @JvmName("nativeIndexBValue")
        fun nativeIndexB(): Int = nativeIndexB
        @JvmName("nativeIndexCValue")
        fun nativeIndexC(): Int = nativeIndexC
        /**
         * The rename is required because each var's own setter already compiles to
         * setNativeIndexA(int) and so on; from Kotlin, both forms assign the same field.
         */
        @JvmName("putNativeIndexA")
        fun setNativeIndexA(index: Int) {
            nativeIndexA = index
        }
        @JvmName("putNativeIndexB")
        fun setNativeIndexB(index: Int) {
            nativeIndexB = index
        }
        @JvmName("putNativeIndexC")
        fun setNativeIndexC(index: Int) {
            nativeIndexC = index
        }

        /** List position of the next custom (house) ad. */
        private var customAdIndex = 5

        /**
         * Starts at 5 until setCustomAdPosition changes it.
         */
        fun customAdPosition(): Int = customAdIndex

        fun setCustomAdPosition(position: Int) {
            customAdIndex = position
        }

        // ---- Banner ads in the article reader: positions and the step between them ----
        const val bannerInterval = 3
        /**
         * The starting positions 9, 3 and 6 are all multiples of bannerInterval (3).
         */
        var firstBannerPosition = 9
        var secondBannerPosition = 3
        var thirdBannerPosition = 6

        /**
         * Returns the banner step of 3, whereas adInterval() returns the native step of 10.
         */
        fun getAdInterval(): Int = bannerInterval
        fun getAdPosition1(): Int = firstBannerPosition
        fun getAdPosition2(): Int = secondBannerPosition
        fun getAdPosition3(): Int = thirdBannerPosition
        fun setAdPosition1(position: Int) {
            firstBannerPosition = position
        }
        fun setAdPosition2(position: Int) {
            secondBannerPosition = position
        }
        fun setAdPosition3(position: Int) {
            thirdBannerPosition = position
        }

        // ---- Delays in milliseconds ----
        const val retryDelay = 1000L
        /**
         * refreshDelayMs aliases retryDelay.
         */
        const val refreshDelayMs = retryDelay

        /**
         * Both functions narrow the 1000L to Int; the value fits without loss.
         */
        fun retryDelay(): Int = retryDelay.toInt()
        fun getRetryDelay(): Int = retryDelay.toInt()

        // ---- The saved app data (ads by screen), fetched at start ----
        var homeAdItem: AdHomeItem? = null

        /**
         * Replaces the stored reference, which AppConstants.homeAdItem also reads and writes.
         */
        fun saveAppData(item: AdHomeItem) {
            homeAdItem = item
        }

        /**
         * Both functions return the same homeAdItem.
         */
        fun getArticleAd(): AdHomeItem? = homeAdItem
        fun homeItem(): AdHomeItem? = homeAdItem

        // ---- The tapped list position ----
        private var lastPosition = 0

        /**
         * Starts at 0 until saveLastPosition or one of its aliases runs.
         */
        fun selectedPosition(): Int = lastPosition

        fun saveLastPosition(position: Int) {
            lastPosition = position
        }

        /** The id of the article last opened; the list leaves it out once when it reloads. */
        private var lastOpenedArticle = ""

        /**
         * Starts empty until setLastOpenedUrl runs.
         */
        fun lastOpenedUrl(): String = lastOpenedArticle

        fun setLastOpenedUrl(url: String) {
            lastOpenedArticle = url
        }

        // ---- The lists shared between the list screens and the readers ----
        private var recentArticles = ArrayList<ArticleItem>()
        /**
         * Starts empty until setGsArticleList runs.
         */
        private var gsArticles = ArrayList<DocumentsItem>()

        /**
         * All four getters return the same list. setRecentArticleList replaces the reference, so a
         * list fetched earlier keeps pointing at the old one.
         */
        fun recentArticleList(): ArrayList<ArticleItem> = recentArticles
        fun recentNewsList(): ArrayList<ArticleItem> = recentArticles
        fun categoryList(): ArrayList<ArticleItem> = recentArticles
        fun articleList(): ArrayList<ArticleItem> = recentArticles
        fun setRecentArticleList(list: ArrayList<ArticleItem>) {
            recentArticles = list
        }

        /**
         * All four getters return the same GS list; setGsArticleList replaces the reference in the
         * same way.
         */
        fun gsArticleList(): ArrayList<DocumentsItem> = gsArticles
        fun gsNewsList(): ArrayList<DocumentsItem> = gsArticles
        fun fixedCategoryList(): ArrayList<DocumentsItem> = gsArticles
        @JvmName("cachedItems")
        fun getCachedItems(): ArrayList<DocumentsItem> = gsArticles
        fun setGsArticleList(list: ArrayList<DocumentsItem>) {
            gsArticles = list
        }

        /** The search results the search reader pages through. */
        val arraySearchResult = ArrayList<ArticleItem>()
        /** The search reader's current position in arraySearchResult. */
        var currentIndex = 0

        // ---- Navigation stacks and search history, cleared when a new list opens ----
        @get:JvmName("categoryStackList")
        val categoryStack = ArrayList<String>()
        /**
         * Each getter below returns the live list, so callers add to and clear it directly.
         */
        private val sectionStack = ArrayList<String>()
        private val searchHistory = ArrayList<String>()
        private val recentQueries = ArrayList<String>()
        private val pendingQueries = ArrayList<String>()
        private val activeRequests = ArrayList<String>()
        private val pendingCallbacks = ArrayList<String>()

        /**
         * The property's getter is renamed categoryStackList because this function already takes
         * getCategoryStack() on the JVM; both return the same list.
         */
        fun getCategoryStack(): ArrayList<String> = categoryStack
        fun getSectionStack(): ArrayList<String> = sectionStack
        fun getSearchHistory(): ArrayList<String> = searchHistory
        fun getRecentQueries(): ArrayList<String> = recentQueries
        fun getPendingQueries(): ArrayList<String> = pendingQueries
        fun getActiveRequests(): ArrayList<String> = activeRequests
        fun getPendingCallbacks(): ArrayList<String> = pendingCallbacks

        // ---- Paging: last page (see SessionState) ----
        fun setLastPage(page: Int) = SessionState.setPreviousPage(page)
        fun setLastPageIndex(page: Int) = SessionState.setPreviousPage(page)
        fun setSelectedTab(page: Int) = SessionState.setPreviousPage(page)
        fun setSavedPosition(page: Int) = SessionState.setPreviousPage(page)

        // ---- Whether a list tap opens the reader directly instead of the list screen ----
        var homeScreenEnabled = false

        /**
         * All four functions read homeScreenEnabled, which starts false.
         */
        fun isHomeEnabled(): Boolean = homeScreenEnabled
        fun isHomeScreenEnabled(): Boolean = homeScreenEnabled
        fun shouldOpenHome(): Boolean = homeScreenEnabled
        fun useHomeActivity(): Boolean = homeScreenEnabled

        // ---- Home-menu ad slots (AdHomeItem.home positions) ----
        fun centerAdCategoryName(): String = "center"
        fun adCategoryName(): String = "top"

        /** The main menu's "enable menu" promo: -1 until the user enables the menu. */
        private var menuState = -1

        /**
         * Returns -1 until setMenuState changes it.
         */
        fun getMenuState(): Int = menuState

        fun setMenuState(state: Int) {
            menuState = state
        }

        private var launchCount = 0

        fun setLaunchCount(count: Int) {
            launchCount = count
        }

        private var loggedFlag = false

        fun setLoggedFlag(value: Boolean) {
            loggedFlag = value
        }

        // ---- Search reader tutorials: 1 once dismissed in this run, -1 before ----
        var optionOneFlag = -1
        var optionTwoFlag = -1
        var optionThreeFlag = -1
        /**
         * magazineState reads optionOneFlag, articleState reads optionTwoFlag and listingState
         * reads optionThreeFlag.
         */
        val magazineState: Int
            get() = optionOneFlag
        val articleState: Int
            get() = optionTwoFlag
        val listingState: Int
            get() = optionThreeFlag

        /**
         * Both flags start false.
         */
        var searchDismissed = false
        var returningToCategories = false
    }

    /**
     * Refers to the same PrefKeys object.
     */
    val prefKeys = PrefKeys

    /** Intent extras sent to the list screens and the reader. */
    object IntentExtras {
        const val fromHome = "from_home"
        const val fromDetail = "from_detail"
        const val categoryId = "category_id"
        const val categoryName = "category_name"
        const val subCategoryName = "sub_category_name"
        const val sectionName = "section_name"
        const val searchText = "search_text"
        const val language = "language"

        /**
         * Returns the outer AppConstants.articleUrlKey, which is in scope unqualified from this
         * nested object.
         */
        fun extraArticleUrl(): String = articleUrlKey
        fun extraCategoryId(): String = categoryId
        fun extraCategoryName(): String = categoryName
        fun extraSubCategoryName(): String = subCategoryName
        fun extraSectionName(): String = sectionName
        fun extraSearchKeyword(): String = searchText
        fun extraLanguage(): String = language
    }

    /** Intent extras of the e-paper screens. */
    object IntentKeys {
        /**
         * The e-paper extras; ExtraKeys returns them under other names.
         */
        const val extraCityName = "city_name"
        const val extraDate = "date"
        const val extraEpaperId = "epaper_id"
        const val extraImage = "image"
        const val extraImageName = "image_name"
        const val extraPageList = "pages"
        const val extraSelectedPosition = "selected_position"
        const val extraTitle = "title"
    }

    object ExtraKeys {
        /**
         * cityKey() and pageTitleKey() both return "city_name".
         */
        fun cityKey(): String = IntentKeys.extraCityName
        fun dateKey(): String = IntentKeys.extraDate
        fun pagesKey(): String = IntentKeys.extraPageList
        fun selectedPositionKey(): String = IntentKeys.extraSelectedPosition
        fun pageTitleExtra(): String = IntentKeys.extraCityName
        /**
         * Returns "image_name", not extraImage's "image".
         */
        fun imageUrlExtra(): String = IntentKeys.extraImageName
        /**
         * dateKey() and editionDateExtra() both return "date".
         */
        fun editionDateExtra(): String = IntentKeys.extraDate
        /**
         * pageNumberExtra() and selectedPositionKey() both return "selected_position".
         */
        fun pageNumberExtra(): String = IntentKeys.extraSelectedPosition
    }

    /** Keys of a push notification's data, as the launcher intent carries them. */
    object NotificationKeys {
        /**
         * The two article keys alias the article screen's extras, so notification data can be
         * passed straight through as extras.
         */
        const val articleUrlKey = AppConstants.articleUrlKey
        const val categorySlugKey = AppConstants.articleSlugKey
        const val iconKey = "icon"
        const val titleKey = "title"
        const val bodyKey = "body"
        const val sectionIdKey = "section_id"
        const val nameKey = "name"
    }

    /**
     * Cached responses shown before the network answers: the city highlights and magazines the
     * app ships with, in the shape CityNewsResponse / MagazinesResponse parse.
     */
    object CachedResponses {
        /**
         * Raw strings, so the quotes need no escaping. Each document has a name and a slug, and
         * the code of 200 matches ApiCode.success.
         */
        const val categoriesJson = """{"code":200,"data":{"documents":[{"name":"Ahmedabad","slug":"ahmedabad"},{"name":"Surat","slug":"surat"},{"name":"Baroda","slug":"baroda"},{"name":"Rajkot","slug":"rajkot"}]}}"""
        const val magazinesJson = """{"code":200,"data":{"documents":[{"name":"Ravi Purti","slug":"ravi-purti"},{"name":"Sahiyar","slug":"sahiyar"},{"name":"Zagmag","slug":"zagmag"}]}}"""
    }

    object DataStore {
        /**
         * Shared list objects whose contents the screens fill in and read.
         */
        val categories = ArrayList<DataCategoriesItem>()
        val subCategories = ArrayList<SubCategoryItem>()
        val cityNews = ArrayList<DocumentsCityItem>()
        /**
         * cities is a view of cityNews, so both names return one list.
         */
        val cities: ArrayList<DocumentsCityItem>
            get() = cityNews
        val magazines = ArrayList<SubMenuItem>()
    }

    object SectionState {
        /**
         * ItemKeys.getItems() and DefaultCategories.categories() return this same list.
         */
        val sections = ArrayList<SectionFlagsResponse.SectionFlag>()
    }

    /** The section flags that fill the main menu's fixed-category tiles. */
    object ItemKeys {
        /** The slug the full category list opens with. */
        const val CategorySlug = "all-categories"

        fun getItems(): ArrayList<SectionFlagsResponse.SectionFlag> = SectionState.sections

        /**
         * The four fixed-category slugs; AnalyticsKeys and DefaultCategories read them through
         * these functions.
         */
        fun getFixedCategory1Name(): String = "top-stories"
        fun getFixedCategory2Name(): String = "top-head-news"
        fun getFixedCategory3Name(): String = "all-recent-news"
        fun getFixedCategory4Name(): String = "top-read-news"
    }

    /** The section the list screen opens with before anything is chosen. */
    object DefaultCategories {
        fun categories(): ArrayList<SectionFlagsResponse.SectionFlag> = SectionState.sections

        /**
         * All three functions return "all-recent-news", the third fixed slug.
         */
        fun defaultValue(): String = ItemKeys.getFixedCategory3Name()

        fun defaultSectionUrl(): String = ItemKeys.getFixedCategory3Name()

        /** Until the section flags give the default section's id, its value stands in. */
        fun defaultSubCategoryUrl(): String = ItemKeys.getFixedCategory3Name()
    }

    /**
     * What the next list screen shows and how far it has paged. The menu screens set it before
     * they open the list; the list screens read it.
     */
    object SessionState {
        /**
         * Returns the object itself, for callers that write SessionState.instance.
         */
        val instance: SessionState
            get() = this

        // ---- Paging ----
        @get:JvmName("currentPageValue")
        @set:JvmName("currentPageValue")
        var currentPage = 1
        /** The last page that came back (empty pages end paging when it equals currentPage). */
        @get:JvmName("lastPageValue")
        @set:JvmName("lastPageValue")
        var lastPage = 0
        /**
         * lastLoadedPage and totalPages both read and write lastPage.
         */
        var lastLoadedPage: Int
            get() = lastPage
            set(value) {
                lastPage = value
            }
        var totalPages: Int
            get() = lastPage
            set(value) {
                lastPage = value
            }

        fun currentPage(): Int = currentPage
        /**
         * currentPage's setter is renamed currentPageValue on the JVM because this function
         * already compiles to setCurrentPage(int); both write the same field.
         */
        fun setCurrentPage(page: Int) {
            currentPage = page
        }
        // Each menu screen starts its list on page 1 under its own name, then sets the last page
        // to 0 (setLastPage/setLastPageIndex/setSelectedTab/setSavedPosition).
        fun setPageNumber(page: Int) = setCurrentPage(page)
        /**
         * Each alias sets currentPage, so setViewMode, setFlowStep and setTabIndex also change the
         * page.
         */
        fun setPageIndex(page: Int) = setCurrentPage(page)
        fun setViewMode(page: Int) = setCurrentPage(page)
        fun setFlowStep(page: Int) = setCurrentPage(page)
        fun setTabIndex(page: Int) = setCurrentPage(page)

        fun lastPage(): Int = lastPage
        /**
         * The PrefKeys setters setLastPage and its aliases arrive here.
         */
        fun setPreviousPage(page: Int) {
            lastPage = page
        }

        // ---- The feed: category slug, list path, sub-category id and section ----
        private var category = DefaultCategories.defaultValue()
        /**
         * All three start empty; category alone starts from the default section's slug.
         */
        private var categoryUrl = ""
        private var subCategoryUrl = ""
        private var section = ""

        /**
         * Returns "all-recent-news" until a setter changes it.
         */
        fun currentCategory(): String = category
        fun setCategoryId(value: String) {
            category = value
        }
        /**
         * setCategorySlug, setSelectedId, setSlug and plusSlug all write the same category field.
         */
        fun setCategorySlug(value: String) = setCategoryId(value)
        fun setSelectedId(value: String) = setCategoryId(value)
        fun setSlug(value: String) = setCategoryId(value)
        var plusSlug: String
            get() = category
            set(value) {
                category = value
            }

        /**
         * Returned by both currentCategoryUrl() and getSource().
         */
        fun currentCategoryUrl(): String = categoryUrl
        fun setCurrentCategoryUrl(value: String) {
            categoryUrl = value
        }
        /**
         * Six aliases, all writing categoryUrl, including setSource and setBaseUrl.
         */
        fun setSource(value: String) = setCurrentCategoryUrl(value)
        fun setListUrl(value: String) = setCurrentCategoryUrl(value)
        fun setArticleListPath(value: String) = setCurrentCategoryUrl(value)
        fun setBaseUrl(value: String) = setCurrentCategoryUrl(value)
        fun setListPath(value: String) = setCurrentCategoryUrl(value)
        fun setCategoryPath(value: String) = setCurrentCategoryUrl(value)
        fun getSource(): String = categoryUrl

        /** The category id appended to the list path. */
        fun currentSubCategoryUrl(): String = subCategoryUrl
        /**
         * Returns subCategoryUrl, not section, despite its name.
         */
        fun currentSectionId(): String = subCategoryUrl
        fun setCurrentSubCategoryUrl(value: String) {
            subCategoryUrl = value
        }
        /**
         * Writes subCategoryUrl.
         */
        fun setCategoryValue(value: String) = setCurrentSubCategoryUrl(value)

        /** The section (a section flag's value) sent with the category list. */
        fun currentSection(): String = section
        fun setCurrentSection(value: String) {
            section = value
        }
        /**
         * Writes section.
         */
        fun setCategoryCode(value: String) = setCurrentSection(value)

        // ---- Which feed: recent, category or magazine, and the GS ("plus") source ----
        // Each menu screen sets these three under its own names (the aliases below with the other
        // menu flags): recent = setShowHeader/setTrackOpen/setAutoRefresh, category mode =
        // setLaunchedFromMenu/setFixedMode, GS source = setShowAll/setShowAds/setSubCategory.
        private var recent = true
        /**
         * The feed starts as the recent feed, with category mode and the GS source off.
         */
        private var categoryMode = false
        private var gsSource = false

        fun isRecent(): Boolean = recent
        fun setRecentNews(value: Boolean) {
            recent = value
        }

        fun isCategoryMode(): Boolean = categoryMode
        fun setCategoryMode(value: Boolean) {
            categoryMode = value
        }

        fun isGsSource(): Boolean = gsSource
        /**
         * Both getters read gsSource.
         */
        fun usesGsNews(): Boolean = gsSource
        fun setMagazineFlag(value: Boolean) {
            gsSource = value
        }
        /**
         * setMagazineLaunch, setShowAds, setShowAll and setSubCategory all write gsSource.
         */
        fun setMagazineLaunch(value: Boolean) = setMagazineFlag(value)

        // ---- Opened from a notification ----
        private var fromNotification = false

        fun isFromNotification(): Boolean = fromNotification
        fun setFromNotificationFlag(value: Boolean) {
            fromNotification = value
        }
        /**
         * Three aliases of setFromNotificationFlag.
         */
        fun setFromNotification(value: Boolean) = setFromNotificationFlag(value)
        fun setNotificationMode(value: Boolean) = setFromNotificationFlag(value)
        fun setNotificationLaunch(value: Boolean) = setFromNotificationFlag(value)

        // ---- Opened from a fixed-category tile or a magazine tile ----
        private var fromFixedCategory = false

        /**
         * Returns the fixed-category flag.
         */
        fun getSessionTag(): Boolean = fromFixedCategory
        fun setFromFixedCategory(value: Boolean) {
            fromFixedCategory = value
        }
        /**
         * Alias of setFromFixedCategory.
         */
        fun setFromFixed(value: Boolean) = setFromFixedCategory(value)

        // ---- The tapped list position (PrefKeys.selectedPosition) ----
        fun setSelectedPosition(position: Int) = PrefKeys.saveLastPosition(position)
        /**
         * Both functions write PrefKeys.lastPosition.
         */
        fun setPosition(position: Int) = PrefKeys.saveLastPosition(position)

        /** The list screen's analytics name, e.g. "category" or "city". */
        private var screenName = ""

        fun setTitle(value: String) {
            screenName = value
        }
        /**
         * setCategoryKey and setScreenName both write screenName.
         */
        fun setCategoryKey(value: String) = setTitle(value)
        fun setScreenName(value: String) = setTitle(value)

        // ---- Network state ----
        private var connected = true
        /**
         * Stores the last code passed to recordConnectionError, starting from 0.
         */
        private var lastConnectionError = 0

        /**
         * Starts true until setConnected(false) is called.
         */
        fun isConnected(): Boolean = connected
        fun setConnected(value: Boolean) {
            connected = value
        }
        fun recordConnectionError(code: Int) {
            lastConnectionError = code
        }

        /** The search reader is fetching its next page. */
        var isLoadingMore = false
        /**
         * Starts false; read and written directly.
         */
        var fromDetail = false

        // ---- Flags the menu screens set on their way to a list ----
        private var loading = false
        private var fromCategoryLink = false
        private var openedFromCategory = false
        private var requiresReload = false
        private var fromCache = false
        private var categoryOpen = false
        private var searchMode = false
        private var dirty = false
        private var sessionActive = false
        private var firstLoad = false
        private var refresh = false
        private var paused = false
        private var homeVisible = false
        private var listingVisible = false
        private var videoListing = false
        private var photoListing = false
        private var cityListing = false
        private var tagListing = false
        private var fromHome = false
        private var launchMode = 0
        private var launchSource = 0

        fun setLoading(value: Boolean) {
            loading = value
        }
        /**
         * Alias of setLoading.
         */
        fun setLoadingFlag(value: Boolean) = setLoading(value)
        /**
         * Writes gsSource, not an ad flag.
         */
        fun setShowAds(value: Boolean) = setMagazineFlag(value)
        /**
         * setShowHeader, setAutoRefresh and setTrackOpen all write the recent flag.
         */
        fun setShowHeader(value: Boolean) = setRecentNews(value)
        fun setShowAll(value: Boolean) = setMagazineFlag(value)
        /**
         * setFixedMode and setLaunchedFromMenu both write categoryMode.
         */
        fun setFixedMode(value: Boolean) = setCategoryMode(value)
        fun setLaunchedFromMenu(value: Boolean) = setCategoryMode(value)
        fun setFromCategoryLink(value: Boolean) {
            fromCategoryLink = value
        }
        fun setOpenedFromCategory(value: Boolean) {
            openedFromCategory = value
        }
        fun setRequiresReload(value: Boolean) {
            requiresReload = value
        }
        fun setFromCache(value: Boolean) {
            fromCache = value
        }
        fun setCategoryOpen(value: Boolean) {
            categoryOpen = value
        }
        fun setSearchMode(value: Boolean) {
            searchMode = value
        }
        /**
         * Alias of setSearchMode.
         */
        fun setFromSearch(value: Boolean) = setSearchMode(value)
        fun setDirty(value: Boolean) {
            dirty = value
        }
        fun setAutoRefresh(value: Boolean) = setRecentNews(value)
        fun setSessionActive(value: Boolean) {
            sessionActive = value
        }
        fun setFirstLoad(value: Boolean) {
            firstLoad = value
        }
        fun setRefresh(value: Boolean) {
            refresh = value
        }
        fun setTrackOpen(value: Boolean) = setRecentNews(value)
        fun setPaused(value: Boolean) {
            paused = value
        }
        fun setHomeVisible(value: Boolean) {
            homeVisible = value
        }
        /**
         * Alias of setHomeVisible.
         */
        fun setHomeLaunch(value: Boolean) = setHomeVisible(value)
        fun setListingVisible(value: Boolean) {
            listingVisible = value
        }
        /**
         * Alias of setListingVisible.
         */
        fun setListingLaunch(value: Boolean) = setListingVisible(value)
        fun setVideoListing(value: Boolean) {
            videoListing = value
        }
        /**
         * Alias of setVideoListing.
         */
        fun setVideoLaunch(value: Boolean) = setVideoListing(value)
        fun setPhotoListing(value: Boolean) {
            photoListing = value
        }
        fun setCityListing(value: Boolean) {
            cityListing = value
        }
        fun setTagListing(value: Boolean) {
            tagListing = value
        }
        /**
         * Writes gsSource.
         */
        fun setSubCategory(value: Boolean) = setMagazineFlag(value)
        fun setFromHome(value: Boolean) {
            fromHome = value
        }
        /**
         * Both the launch mode and the launch source start at 0.
         */
        fun setLaunchMode(mode: Int) {
            launchMode = mode
        }
        fun setLaunchSource(source: Int) {
            launchSource = source
        }
    }

    /**
     * Refers to the same SessionState object.
     */
    val sessionState = SessionState
}
