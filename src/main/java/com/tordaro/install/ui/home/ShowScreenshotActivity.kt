/*
 * Screenshot viewer: start() stores the URL list in a static field and passes only the start
 * position, then onCreate builds one tap-to-close ImageView per URL for ScreenshotPagerAdapter.
 */
package com.tordaro.install.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.home.ScreenshotCloseListener
import app.home.ScreenshotPagerAdapter
import com.bumptech.glide.request.RequestOptions
import com.tordaro.install.R

/** Full-screen pager over [imageUrls], opened at the extra "position"; a tap closes it. */
class ShowScreenshotActivity : AppCompatActivity() {

    companion object {
        /**
         * Static so the list is handed over without parceling; if the screen opens without
         * start(), it shows whatever list was stored last, or none.
         */
        var imageUrls: List<String> = emptyList()

        @JvmStatic
        fun start(context: Context, urls: List<String>, position: Int) {
            imageUrls = urls
            context.startActivity(Intent(context, ShowScreenshotActivity::class.java).putExtra("position", position))
        }
    }

    val requestOptions: RequestOptions = RequestOptions().fitCenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_screenshot)
        val views = ArrayList<View>()
        for (url in imageUrls) {
            views.add(ImageView(this).apply { setOnClickListener(ScreenshotCloseListener(this@ShowScreenshotActivity)) })
        }
        val pager = findViewById<ViewPager>(R.id.vp_screenshot)
        pager.adapter = ScreenshotPagerAdapter(this, views)
        // ViewPager clamps a position outside the list to the nearest valid page.
        pager.currentItem = intent.getIntExtra("position", 0)
    }
}
