/*
 * Serves a fixed list of ready-made views as pager pages.
 */
package app.home

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class RecyclerPagerAdapter(host: GameDetailFragment, private val views: ArrayList<View>) : PagerAdapter() {
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The view itself is the page key that instantiateItem returns.
        return view == obj
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Android rejects a child that already has a parent, so each view must be detached before
        // the pager adds it.
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The view is removed by position from the same list, not through the object argument.
        container.removeView(views[position])
    }
}
