/*
 * Shows the screenshots as pager pages, loading each image when its page is created. Index i of
 * the view list is paired with index i of the activity's URL list, so both lists must line up in
 * order and length.
 */
package app.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.tordaro.install.ui.home.ShowScreenshotActivity

class ScreenshotPagerAdapter(private val activity: ShowScreenshotActivity, private val imageViewList: ArrayList<View>) : PagerAdapter() {

    override fun getCount(): Int {
        return imageViewList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The cast throws if an entry in the list is not an ImageView.
        val img = imageViewList[position] as ImageView
        // The activity's request options are applied as defaults, and the image is fetched again
        // each time the page is recreated.
        Glide.with(img).applyDefaultRequestOptions(activity.requestOptions).load(ShowScreenshotActivity.imageUrls[position]).into(img)
        container.addView(img)
        return img
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The view is removed by position from the same list that instantiateItem added it from.
        container.removeView(imageViewList[position])
    }
}
