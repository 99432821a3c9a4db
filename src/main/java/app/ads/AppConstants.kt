package app.ads

import app.model.AdHomeItem
import app.model.DataCategoriesItem
import app.model.DocumentsCityItem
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

    object ApiCode {
        const val success = 200
    }

    object HttpCodes {
        const val okCode = ApiCode.success
    }

    object AppDataPaths {
        const val appDataPath = "api/app-data"
    }

    object AnalyticsKeys {
        const val appInstanceIdKey = "app_instance_id"
        const val appInstanceIdAltKey = "firebase_app_instance_id"
    }

    /** Form and query keys sent to the server. */
    object CategoryState {
        const val categoryKey = "category"
        const val homeKey = "home"
        const val uidKey = "token"
        const val deviceKey = "device_type"
        const val androidIdKey = "device_id"
        const val tokenKey = "app_version"
        const val appKey = "app"
        const val appValue = "android"
    }

    object PrefKeys {
        const val prefName = prefFileName
        const val defaultPrefName = prefFileName
        const val sharedPrefName = prefFileName
        const val baseUrlKey = "base_url"
        const val BASE_URL_KEY = baseUrlKey
        const val defaultValue = "--"
        const val DEFAULT_BASE_URL = defaultValue
        const val LOG_TAG = "AppData"
        const val LOG_MESSAGE = "app data received"
        /** The analytics app-instance id; the push token is kept apart under tokenNewKey. */
        const val tokenKey = "analytics_app_instance_id"
        const val tokenNewKey = "fcm_token_new"
        const val tokenOldKey = "fcm_token_old"
        const val tokenHashKey = "token_app_version"
        const val appIdValue = "android"
        const val topic = "news"
        const val topicsSetupKey = "topics_setup"
        const val notificationsKey = "notifications_enabled"
        const val notificationAskedKey = "notification_asked"
        const val notificationPromptKey = "notification_prompted"
        const val notificationDismissedKey = "notification_dismissed"

        val nativeAdsOne = ArrayList<NativeAd>()
        val nativeAdsTwo = ArrayList<NativeAd>()
        val nativeAdsThree = ArrayList<NativeAd>()
        var adLoader: AdLoader? = null

        /** The app data (ads by screen) fetched at start. */
        var homeAdItem: AdHomeItem? = null

        fun saveAppData(item: AdHomeItem) {
            homeAdItem = item
        }
    }

    /** Cached responses shown before the network answers. */
    object CachedResponses {
        const val categoriesJson = ""
        const val magazinesJson = ""
    }

    object DataStore {
        val categories = ArrayList<DataCategoriesItem>()
        val subCategories = ArrayList<SubCategoryItem>()
        val cityNews = ArrayList<DocumentsCityItem>()
        val magazines = ArrayList<SubMenuItem>()
    }

    object SectionState {
        val sections = ArrayList<SectionFlagsResponse.SectionFlag>()
    }
}
