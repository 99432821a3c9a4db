/*
 * Builds one NewsDetailFragment per article for a swipeable detail pager. It works from one of two
 * lists chosen by isGSPlusNews at construction: the DocumentsItem list when true, the ArticleItem
 * list otherwise. getItem packs each page's arguments: its position, the list size, which list it
 * came from, and a preview of the next article's image and heading. At the end of the list it
 * passes empty strings instead, and isLastItem marks the end. getItemPosition returns
 * POSITION_NONE, so every notifyDataSetChanged makes the pager drop and recreate its pages.
 * Several paths call updateShareButton on the context cast to HomeActivity, which therefore must
 * be one.
 */
package app.adapters

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.epaper.NewsDetailFragment
import app.model.ArticleItem
import app.model.DocumentsItem
import com.lanlatec.mobile.activity.HomeActivity

class NewsPagerAdapter(
    private val contextHome: Context,
    fm: FragmentManager,
    arrayList: java.util.ArrayList<ArticleItem>,
    arrayListGS: java.util.ArrayList<DocumentsItem>,
    isGSPlusNews: Boolean,
    typeface_: Typeface) :
    FragmentStatePagerAdapter(fm) {

    private var typeface: Typeface
    private lateinit var newsList: java.util.ArrayList<ArticleItem>
    private lateinit var gsnewsList: java.util.ArrayList<DocumentsItem>
    private val fragments = java.util.ArrayList<NewsDetailFragment>()
    private var isGSPlusNews = false

    init {
        this.isGSPlusNews = isGSPlusNews
        this.newsList = arrayList
        this.gsnewsList = arrayListGS
        this.typeface = typeface_

        if (isGSPlusNews) {
            for (i in gsnewsList.indices) {
                fragments.add(NewsDetailFragment())
                notifyDataSetChanged()
            }
        } else {
            for (i in newsList.indices) {
                fragments.add(NewsDetailFragment())
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Follows the same flag that getItem uses, so the count always matches the list that getItem
     * indexes.
     */
    override fun getCount(): Int {
        return if (isGSPlusNews) {
            gsnewsList.size
        } else {
            newsList.size
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    /**
     * Returns a new fragment each time the pager needs to create a page. The fragment gets
     * everything it needs through its arguments Bundle.
     */
    override fun getItem(position: Int): NewsDetailFragment {
        val newsFragment = NewsDetailFragment()
        val bundle = Bundle()
        if (isGSPlusNews) {
            // With 5 items, position 4 gets empty next-item strings and isLastItem true, while
            // position 2 gets the image and heading of item 3.
            if (position == gsnewsList.size - 1) {
                bundle.putString("nextNewsImageUrl", "")
                bundle.putString("nextNewsImageHeading", "")
                bundle.putBoolean("isLastItem", true)
            } else {
                bundle.putString(
                    "nextNewsImageUrl",
                    gsnewsList[position + 1].articleImage
                )
                bundle.putString(
                    "nextNewsImageHeading",
                    gsnewsList[position + 1].heading
                )
                bundle.putBoolean("isLastItem", false)
            }

            (contextHome as HomeActivity).updateShareButton()
            bundle.putInt("position", position)
            bundle.putInt("arraySize", gsnewsList.size)
            bundle.putBoolean("isGSPlusNews", true)
        } else {
            if (position == newsList.size - 1) {
                bundle.putString("nextNewsImageUrl", "")
                bundle.putString("nextNewsImageHeading", "")

                // String?.equals(null) is true only when documentId itself is null. A last
                // ArticleItem is therefore flagged as last, and updates the share button, only
                // when it has no documentId. A last item that has an id gets isLastItem false.
                if (newsList[position].documentId
                        .equals(null, ignoreCase = false)
                ) {
                    bundle.putBoolean("isLastItem", true)
                    (contextHome as HomeActivity).updateShareButton()
                } else {
                    bundle.putBoolean("isLastItem", false)
                }
            } else {
                bundle.putString(
                    "nextNewsImageUrl",
                    newsList[position + 1].articleImage
                )
                bundle.putString(
                    "nextNewsImageHeading",
                    newsList[position + 1].heading
                )
                bundle.putBoolean("isLastItem", false)
                (contextHome as HomeActivity).updateShareButton()
            }

            bundle.putInt("position", position)
            bundle.putInt("arraySize", newsList.size)
            bundle.putBoolean("isGSPlusNews", false)
        }
        newsFragment.arguments = bundle
        return newsFragment
    }
}
