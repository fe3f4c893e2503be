/*
 * Feeds the activity's fragment list to a state-saving fragment pager, so the pages follow that
 * list.
 */
package app.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.tordaro.install.ui.home.DetailPageActivity

class DetailFragmentAdapter(private val activity: DetailPageActivity, fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {
    override fun getCount(): Int {
        // The list is read on each call, so the count follows whatever the activity's list holds
        // at that moment.
        return activity.fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return activity.fragmentList[position]
    }
}
