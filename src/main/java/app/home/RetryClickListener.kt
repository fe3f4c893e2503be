package app.home

import android.view.View

class RetryClickListener(private val holder: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Reloads the home content of the holder fragment.
        holder.showLoadingState()
    }
}
