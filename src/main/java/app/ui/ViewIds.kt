/*
 * Gives the ids of the app's layouts the names that screens and adapters look views up by, grouped
 * by layout. Each entry is a const val copied from an R.id field, so its value is inlined into
 * every caller at compile time and nothing is resolved here at run time. A caller passes the name
 * to findViewById on the view it inflated, which finds a view only if that layout holds the id.
 * Names that share an id find the same view, whichever name is used.
 */
package app.ui

import com.lanlatec.R

/**
 * The view ids of the layouts under the names the screens and adapters look them up by.
 * Several names may point at one id where callers name one view differently.
 */
object ViewIds {
    // activity_listing (ListingActivity)
    const val RECYCLER_VIEW = R.id.recyclerView
    const val SWIPE_REFRESH = R.id.swipeRefreshLayout
    /**
     * progressLoadMore is also the Search_Activity entry of the same name, so both screens'
     * load-more spinners use one id.
     */
    const val LOAD_MORE_PROGRESS = R.id.progressLoadMore
    const val LIST_CONTAINER = R.id.rlListing
    const val NO_DATA_TEXT = R.id.tvNoDataMain
    /**
     * main_loadingProgress is also loadingIndicator below. HomeActivity finds it directly, shows
     * it while an article is fetched, and hides it on error or completion.
     */
    const val LOADING_INDICATOR = R.id.main_loadingProgress
    const val PROGRESS_FRAME = R.id.flListing
    /**
     * rlNoInternetConnection is also noInternetLayout for VideoActivity, so a change to this id
     * moves both.
     */
    const val NETWORK_PANEL = R.id.rlNoInternetConnection
    const val RETRY_BUTTON = R.id.tvListTryAgain
    const val LIST_FRAME = R.id.ivLisitingToDetailScreen
    const val FOOTER_FRAME = R.id.ivListingMenu

    // fragment_child (NewsDetailFragment)
    const val WV_NEWS_DETAIL = R.id.wvNewsDetail
    const val IV_NEWS_IMAGE = R.id.headerImage
    /**
     * tvTitle is also the slide-show tvTitle, so which view is found depends only on the layout
     * the caller inflated.
     */
    const val NEXT_IMAGE_HEADING = R.id.tvTitle
    const val NEXT_IMAGE_FRAME = R.id.flTitle
    const val NEXT_IMAGE_ICON = R.id.ivBlack

    // activity_home_search (HomeActivitySearch)
    const val searchTextView = R.id.searchTextView
    /**
     * HomeActivity finds this id as a VerticalViewPager, and videoPager below and the slide-show
     * screen use the same id.
     */
    const val viewPager = R.id.viewPager
    /**
     * ivMainBack and ivMainShare are also looked up by HomeActivity, which wires them to
     * onBackPressed and shareArticle and hides share on the heading-less last page.
     */
    const val backButton = R.id.ivMainBack
    const val shareButton = R.id.ivMainShare
    const val categoriesButton = R.id.categoriesButton
    const val adContainer = R.id.relTopAdView
    /**
     * imgAdView is also the menu's imgAdView entry, so the search screen's ad image and the menu's
     * top ad share an id.
     */
    const val adImage = R.id.imgAdView
    const val resultsLayout = R.id.resultsLayout
    /**
     * emptyLayout and retryButton are also found by HomeActivity. A failed article fetch shows
     * emptyLayout, and retry hides it and fetches again only when the network is up.
     */
    const val emptyLayout = R.id.emptyLayout
    const val emptyText = R.id.emptyText
    const val retryButton = R.id.retryButton
    const val loadingIndicator = R.id.main_loadingProgress
    const val bottomBar = R.id.bottomBar
    const val tutorialContainer = R.id.tutorialContainer
    const val tutorialGif = R.id.tutorialGif
    const val articleTutorialLayout = R.id.articleTutorialLayout
    const val articleTutorialHints = R.id.articleTutorialHints
    const val articleTutorialText = R.id.articleTutorialText
    const val articleTutorialSub = R.id.articleTutorialSub
    const val listingTutorialFrame = R.id.listingTutorialFrame
    const val listingTutorialGif = R.id.listingTutorialGif
    const val listingTutorialLayout = R.id.listingTutorialLayout
    const val listingTutorialText = R.id.listingTutorialText
    const val listingTutorialSub = R.id.listingTutorialSub
    const val optionOne = R.id.optionOne
    const val optionTwo = R.id.optionTwo
    const val optionThree = R.id.optionThree
    const val checkboxB = R.id.checkboxB
    const val checkboxD = R.id.checkboxD
    const val checkboxG = R.id.checkboxG
    const val labelB = R.id.labelB
    const val labelD = R.id.labelD
    const val labelG = R.id.labelG

    // activity_search (Search_Activity)
    const val recyclerSearch = R.id.recyclerSearch
    const val swipeRefresh = R.id.swipeRefresh
    const val progressLoadMore = R.id.progressLoadMore
    const val btnBack = R.id.btnBack
    const val btnClear = R.id.btnClear
    const val btnRetry = R.id.btnRetry
    const val layoutNoInternet = R.id.layoutNoInternet
    const val layoutResults = R.id.layoutResults
    const val txtNoResults = R.id.txtNoResults

    // activity_menu and activity_menu_landscape (CategoriesActivity)
    const val menuItemsContainer = R.id.menuItemsContainer
    const val imgAdView = R.id.imgAdView
    const val relAdView = R.id.relAdView
    const val imgAdViewCenter = R.id.imgAdViewCenter
    const val relAdViewCenter = R.id.relAdViewCenter
    const val settingsIcon = R.id.settingsIcon
    const val searchIcon = R.id.searchIcon
    const val searchText = R.id.searchText
    const val categoryListIcon = R.id.categoryListIcon
    const val promoLayout = R.id.promoLayout
    const val checkBox = R.id.checkBox
    const val checkBoxLabel = R.id.checkBoxLabel
    const val menuEnableLayout = R.id.menuEnableLayout
    const val fixedCategoriesLayout = R.id.fixedCategoriesLayout
    /**
     * Five tile layouts are named, but text ids exist only for tiles 1 to 4 and row ids only for
     * rows 2 to 4.
     */
    const val fixedCategory1Layout = R.id.fixedCategory1Layout
    const val fixedCategory2Layout = R.id.fixedCategory2Layout
    const val fixedCategory3Layout = R.id.fixedCategory3Layout
    const val fixedCategory4Layout = R.id.fixedCategory4Layout
    const val fixedCategory5Layout = R.id.fixedCategory5Layout
    const val fixedCategory2Row = R.id.fixedCategory2Row
    const val fixedCategory3Row = R.id.fixedCategory3Row
    const val fixedCategory4Row = R.id.fixedCategory4Row
    const val fixedCategory1Text = R.id.fixedCategory1Text
    const val fixedCategory2Text = R.id.fixedCategory2Text
    const val fixedCategory3Text = R.id.fixedCategory3Text
    const val fixedCategory4Text = R.id.fixedCategory4Text
    const val videosLayout = R.id.videosLayout
    const val videoGalleriesLayout = R.id.videoGalleriesLayout
    const val slideShowsLayout = R.id.slideShowsLayout
    const val epaperLayout = R.id.epaperLayout
    const val categoryGrid = R.id.categoryGrid
    const val highlightsList = R.id.highlightsList
    const val magazinesList = R.id.magazinesList
    const val subCategoriesList = R.id.subCategoriesList

    // activity_slideshow_detail, raw_image_slider_viewpager, raw_image_slider
    // (SlideShowDetailActivity; viewPager is above)
    const val flBack = R.id.flBack
    const val flShare = R.id.flShare
    const val ivPrevious = R.id.ivPrevious
    const val ivNext = R.id.ivNext
    const val rvThumbnails = R.id.rvThumbnails
    const val clContent = R.id.clContent
    const val tvTitle = R.id.tvTitle
    const val tvDescription = R.id.tvDescription
    const val tvNoData = R.id.tvNoData
    const val tvRetry = R.id.tvRetry
    const val loader = R.id.loader
    const val rlNoInternet = R.id.rlNoInternet
    const val ivSlide = R.id.ivSlide
    const val ivThumbnail = R.id.ivThumbnail

    // activity_video (VideoActivity)
    const val noInternetLayout = R.id.rlNoInternetConnection
    /**
     * This is the same id as viewPager above, named for VideoActivity.
     */
    const val videoPager = R.id.viewPager

    // activity_photo_preview (PhotoPreviewActivity)
    const val photoContainer = R.id.photoContainer
    const val photoView = R.id.photoView

    // fragment_youtube_video (YoutubeVideoFragment, LifecycleYoutubeListener)
    const val youtube_player_view = R.id.youtube_player_view
    const val voice_toggle = R.id.voice_toggle
    const val share_button = R.id.share_button
    const val video_loadingProgress = R.id.video_loadingProgress

    // row_item_list_news (MixedListAdapter, NewsListAdapter, SlideShowListAdapter, VideoListAdapter)
    const val headlineText = R.id.tvHeading
    const val headingText = R.id.tvHeading
    const val description = R.id.tvHeading
    const val dateText = R.id.tvDate
    const val date = R.id.tvDate
    const val articleImage = R.id.ivImage
    const val imageView = R.id.ivImage
    const val image = R.id.ivImage

    // layout_single_search_item (SearchAdapter)
    const val searchItem = R.id.searchItem
    const val searchTitle = R.id.searchTitle
    const val searchImage = R.id.searchImage

    // layout_single_category (CategoryAdapter)
    const val categoryLayout = R.id.categoryLayout
    const val categoryName = R.id.categoryName
    const val categoryIcon = R.id.categoryIcon
    const val categoryIconText = R.id.categoryIconText

    // layout_single_cities (CityAdapter)
    const val cityItem = R.id.cityItem
    const val cityName = R.id.cityName
    const val cityIcon = R.id.cityIcon

    // layout_sub_recyclerview (HomeSectionAdapter)
    const val sectionTitle = R.id.sectionTitle
    const val sectionList = R.id.sectionList

    // layout_single_sub_category_item (SubCategoryAdapter)
    const val itemLayout = R.id.itemLayout
    const val nameText = R.id.nameText
    const val iconText = R.id.iconText
    const val iconImage = R.id.iconImage

    // layout_single_sub_category_item_magazine (MagazineAdapter)
    const val containerId = R.id.containerId
    const val titleId = R.id.titleId
    const val iconId = R.id.iconId
    const val imageId = R.id.imageId
}
