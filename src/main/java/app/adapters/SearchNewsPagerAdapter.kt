/*
 * Builds search-result detail pages for a view pager, making a fresh fragment on every getItem
 * call. Each page's arguments carry its position, the list size and a preview of the next
 * article's image and heading. Each call also tells the hosting search activity to refresh its
 * navigation buttons.
 */
package app.adapters

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.epaper.SearchNewsDetailFragment
import app.model.ArticleItem
import com.lanlatec.mobile.activity.HomeActivitySearch

class SearchNewsPagerAdapter : FragmentStatePagerAdapter {

    private var newsItems: ArrayList<ArticleItem>
    private val fragment = ArrayList<Fragment>()
    private val fragmentInstance = ArrayList<SearchNewsDetailFragment>()
    private val context: Context
    private var typeface: Typeface

    constructor(
        context: Context,
        fragmentManager: FragmentManager,
        articleList: ArrayList<ArticleItem>,
        typeface: Typeface
    ) : super(fragmentManager) {
        this.newsItems = articleList
        this.context = context
        this.typeface = typeface
        for (i in 0..newsItems.size - 1) {
            fragmentInstance.add(SearchNewsDetailFragment())
        }
    }

    override fun getCount(): Int {
        return newsItems.size
    }

    // Forces every page to be recreated when the data set changes
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getItem(position: Int): SearchNewsDetailFragment {
        val page = SearchNewsDetailFragment()
        val args = Bundle()
        // The last page has no following article, so it gets empty preview strings and isLastItem
        // true. With three items, position 2 takes this branch, while positions 0 and 1 read the
        // image and heading of items 1 and 2.
        if (position == newsItems.size - 1) {
            args.putString("nextNewsImageUrl", "")
            args.putString("nextNewsImageHeading", "")
            args.putBoolean("isLastItem", true)
        } else {
            args.putString("nextNewsImageUrl", newsItems[position + 1].articleImage)
            args.putString("nextNewsImageHeading", newsItems[position + 1].heading)
            args.putBoolean("isLastItem", false)
        }

        (context as HomeActivitySearch).updateNavigationButton()
        args.putBoolean("isGSPlusNews", false)
        args.putInt("position", position)
        args.putInt("arraySize", newsItems.size)
        page.setArguments(args)
        return page
    }


}
