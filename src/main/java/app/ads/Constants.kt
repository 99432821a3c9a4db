/*
 * Gives a second set of names to values held in AppConstants, so callers can use either. The const
 * vals are copied in at compile time. The get() properties and the functions read AppConstants on
 * every access. The var slots also write back to it, so a change under either name is seen under
 * the other. The vals at the end hand out AppConstants' nested objects themselves.
 */
package app.ads

import app.model.AdHomeItem
import app.model.ArticleItem
import com.google.android.gms.ads.nativead.NativeAd

/**
 * The older names of AppConstants' values; each reads the same value.
 */
object Constants {
    /**
     * A const val needs a compile-time constant, so each AppConstants value named here must stay
     * const or this object stops compiling.
     */
    const val PREF_FILE_NAME = AppConstants.prefFileName
    const val baseUrlKey = AppConstants.PrefKeys.baseUrlKey

    /** The analytics app-instance id. */
    const val PREF_ANALYTICS_VALUE = AppConstants.PrefKeys.tokenKey
    const val PREF_LOGGED_ARTICLE_POS = AppConstants.PrefKeys.loggedPositionsKey

    /**
     * Gives the same key as PREF_ANALYTICS_VALUE, for callers that want a function.
     */
    fun prefValueKey(): String = AppConstants.PrefKeys.tokenKey

    // ---- Intent extras ----
    const val EXTRA_SEARCH_TEXT = AppConstants.IntentExtras.searchText
    const val articleSlugKey = AppConstants.articleSlugKey
    const val articleUrlKey = AppConstants.articleUrlKey
    const val fromNotificationKey = AppConstants.extraFromNotification
    const val videoSlugKey = AppConstants.extraVideoSlug
    const val videoUrlKey = AppConstants.extraVideoUrl

    fun searchQueryKey(): String = AppConstants.IntentExtras.searchText

    const val FONT_TAG = AppConstants.HtmlTemplates.fontTag
    const val CLICK_DELAY = AppConstants.PrefKeys.retryDelay

    fun logTag(): String = AppConstants.logTag
    fun logMessage(): String = AppConstants.logMessage
    /**
     * Unlike its neighbours this is a literal and reads nothing from AppConstants.
     */
    fun magazinesTitle(): String = "Magazines"

    // ---- Ads in the search results ----
    const val firstNativeAdPosition = AppConstants.PrefKeys.firstNativeAdIndex
    const val nativeAdInterval = AppConstants.PrefKeys.nativeAdInterval

    /**
     * No field of its own: each read returns what AppConstants.PrefKeys.nativeAdsOne holds at that
     * moment.
     */
    val nativeAds: ArrayList<NativeAd>
        get() = AppConstants.PrefKeys.nativeAdsOne
    val nativeAds2: ArrayList<NativeAd>
        get() = AppConstants.PrefKeys.nativeAdsTwo
    val nativeAds3: ArrayList<NativeAd>
        get() = AppConstants.PrefKeys.nativeAdsThree

    /**
     * Reads and writes pass straight to AppConstants.PrefKeys.nativeIndexA, so a value set here is
     * what that property then gives.
     */
    var nativeAdSlot1: Int
        get() = AppConstants.PrefKeys.nativeIndexA
        set(value) {
            AppConstants.PrefKeys.nativeIndexA = value
        }
    var nativeAdSlot2: Int
        get() = AppConstants.PrefKeys.nativeIndexB
        set(value) {
            AppConstants.PrefKeys.nativeIndexB = value
        }
    var nativeAdSlot3: Int
        get() = AppConstants.PrefKeys.nativeIndexC
        set(value) {
            AppConstants.PrefKeys.nativeIndexC = value
        }

    /** List position of the next custom ad (PrefKeys.customAdPosition). */
    var crossPromoPosition: Int
        get() = AppConstants.PrefKeys.customAdPosition()
        set(value) {
            AppConstants.PrefKeys.setCustomAdPosition(value)
        }

    /** The saved app data (PrefKeys.homeAdItem). */
    val homeAdItem: AdHomeItem?
        get() = AppConstants.PrefKeys.homeAdItem

    /** The search results (PrefKeys.arraySearchResult). */
    val articlesList: ArrayList<ArticleItem>
        get() = AppConstants.PrefKeys.arraySearchResult

    val AnalyticsKeys = AppConstants.AnalyticsKeys
    val CategoryState = AppConstants.CategoryState
    val ContentTags = AppConstants.HtmlTemplates
    val EndpointKeys = AppConstants.EndpointKeys
    val FormKeys = AppConstants.FormKeys
    /**
     * HttpStatus and StatusCodes are both AppConstants.ApiCode.
     */
    val HttpStatus = AppConstants.ApiCode
    val StatusCodes = AppConstants.ApiCode
    val SessionState = AppConstants.SessionState

    object comscoreIds {
        const val publisherId = "0"
    }
}
