/*
 * Feeds a ViewPager2 exactly three pages, each a new EPaperListFragment built from the shared,
 * possibly null EPaperData plus that page's index.
 */
package app.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.epaper.EPaperListFragment
import app.model.EPaperData

class EpaperPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val epaperData: EPaperData?,
    private val listener: EPaperListFragment.DateChangeListener
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    /**
     * The count is fixed and does not depend on the data, so pages 0 to 2 are created even when
     * epaperData is null.
     */
    private val pageCount = 3
    override fun getItemCount() = pageCount

    override fun createFragment(position: Int): Fragment {
        return EPaperListFragment.newInstance(epaperData, position)
    }
}
