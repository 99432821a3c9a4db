/*
 * Serves a caller-built fragment list to a view pager: addFragment appends pages in order, and
 * getItem and getCount read that list by index.
 */
package app.adapters

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class FragmentListPagerAdapter(fm: FragmentManager?) :
        FragmentStatePagerAdapter(fm!!, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragmentList = ArrayList<Fragment>()
    private val titleList = ArrayList<String>()

    /**
     * POSITION_NONE marks every page as changed whenever notifyDataSetChanged is called, so the
     * pager asks for each one again.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    // left empty so that pages are never destroyed
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }



    override fun getCount(): Int {
        return fragmentList.size
    }


    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)

    }

}
