package app.home

import android.view.View

class RetryClickListener(private val holder: RetryHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Reloads the home content held by the holder's outer fragment.
        HomeFragment.reloadContent(holder.outer)
    }
}
