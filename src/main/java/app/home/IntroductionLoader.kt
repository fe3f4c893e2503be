/*
 * Turns the game's escaped HTML introduction into styled text for a TextView, loads its images and
 * makes each image open the screenshot viewer. load() decodes the HTML twice and posts the plain
 * text first. It then parses the HTML again with an image getter that downloads every image
 * synchronously, so it must run off the main thread. GIFs are loaded through Glide and animate
 * through the fragment's drawableCallback; other images are decoded from the URL stream and scaled
 * to the view's width. Afterwards each image span gets a ScreenshotLinkSpan that shares one list
 * of image URLs, and a touch listener maps taps onto those spans.
 */
package app.home

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import common.ext.dpToPx
import java.net.URL
import java.util.concurrent.CountDownLatch

/**
 * 解析详细介绍的 HTML，加载其中的图片，并使图片可点击查看
 */
class IntroductionLoader(
    val view: TextView,
    private val fragment: GameDetailFragment,
) {

    fun load() {
        //图片加载器
        val imageGetter = Html.ImageGetter {
            var drawable: Drawable? = null
            try {
                if (it.contains(".gif")) {
                    //使用图片加载框架加载gif，等待加载完成
                    val barrier = CountDownLatch(1)
                    var drawableGif: Drawable? = null
                    val future = Glide.with(view.context)
                        .asGif()
                        .load(it)
                        .listener(object : RequestListener<GifDrawable> {
                            override fun onLoadFailed(
                                e: GlideException?, model: Any?,
                                target: Target<GifDrawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                barrier.countDown()
                                // Returning false lets Glide still pass the failure on to its
                                // target.
                                return false
                            }

                            override fun onResourceReady(
                                resource: GifDrawable,
                                model: Any,
                                target: Target<GifDrawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                if (resource != null) {
                                    resource.bounds = Rect(
                                        0,
                                        0,
                                        resource.intrinsicWidth,
                                        resource.intrinsicHeight
                                    )
                                    // Frame invalidations go to the fragment, which redraws the
                                    // text view.
                                    resource.callback = fragment.drawableCallback
                                    resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                                    drawableGif = resource
                                    resource.start()
                                }
                                barrier.countDown()
                                // Returning true means the resource is taken here and not
                                // delivered to the target.
                                return true
                            }
                        })
                    future.submit()
                    barrier.await()
                    return@ImageGetter drawableGif
                } else {
                    drawable = URL(it).openStream().use { stream ->
                        val loaded = Drawable.createFromResourceStream(
                            view.resources,
                            null,
                            stream, "src"
                        )
                        //依照比例显示
                        with(loaded) {
                            // The width fills the view and the height keeps the aspect ratio: an
                            // 800×400 image in a 1080px-wide view gives ratio 2 and bounds of
                            // 1080×540. A null decode fails inside this block and ends in the
                            // catch.
                            val ratio = intrinsicWidth.toFloat() / intrinsicHeight.toFloat()
                            setBounds(
                                0,
                                0,
                                view.width,
                                (view.width / ratio).toInt()
                            )
                        }
                        loaded
                    }
                }
            } catch (e: Exception) {
                // 加载失败时不显示图片
            }
            drawable
        }
        // The stored introduction is decoded twice. The first pass turns escaped markup into HTML
        // text ("&lt;b&gt;hi&lt;/b&gt;" becomes "<b>hi</b>"), and the second pass renders it.
        val sourceBaseHtml = Html
            .fromHtml(fragment.mData.detailedIntroduction)
            .toString()
        val sourceBase = Html.fromHtml(sourceBaseHtml)
        // Shows the text without images right away, because the image pass below can take a while.
        view.post {
            view.text = sourceBase
        }
        // This pass calls imageGetter for every image and waits for all the downloads.
        val sourceImage = Html.fromHtml(sourceBaseHtml, imageGetter, null)
        /**
         * 寻找文档所有的链接[图片]，填充到列表
         */
        if (sourceImage is SpannableStringBuilder) {
            // A single list shared by every span; each span looks up its own position in it by URL
            // when clicked.
            val imageLinks = ArrayList<String>()
            val images = sourceImage.getSpans(
                0,
                sourceImage.length,
                ImageSpan::class.java
            )
            for (i in images.indices) {
                val imageSpan = images[i]
                val start = sourceImage.getSpanStart(imageSpan)
                val end = sourceImage.getSpanEnd(imageSpan)
                val link = imageSpan.source
                //它的点击事件
                if (start == -1 || end == -1 || link.isNullOrEmpty()) {
                    continue
                }
                imageLinks.add(link)
                val clickableSpan = ScreenshotLinkSpan(link, sourceImage, imageLinks, this)
                sourceImage.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
        view.post {
            view.text = sourceImage
            //使Span支持触摸
            val touchSlop = view.context.dpToPx(10f)
            var downRawX = 0f
            var downRawY = 0f
            view.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downRawX = event.rawX
                        downRawY = event.rawY
                    }

                    MotionEvent.ACTION_UP -> {
                        if (Math.abs(downRawX - event.rawX) < touchSlop && Math.abs(downRawY - event.rawY) < touchSlop) {
                            // Only SpannedString text is searched; with any other text type the
                            // tap is ignored.
                            val text = view.text as? SpannedString
                            if (text != null) {
                                val x = event.x
                                val y = event.y
                                // Converts the touch point to layout coordinates by removing
                                // padding and adding scroll, then finds the line and the character
                                // offset under it.
                                val x2 =
                                    x - view.totalPaddingLeft + view.scrollX
                                val y2 = y - view.totalPaddingTop + view.scrollY
                                val line = view.layout.getLineForVertical(y2.toInt())
                                val offset = view.layout.getOffsetForHorizontal(
                                    line,
                                    x2
                                )
                                val spans = text.getSpans(
                                    offset,
                                    offset,
                                    ClickableSpan::class.java
                                )
                                // The first clickable span at that offset wins; a tap on plain
                                // text becomes a normal click.
                                if (spans.isNotEmpty())
                                    spans[0].onClick(view)
                                else view.performClick()
                            }
                        }
                    }
                }
                //拦截该事件
                true
            }
        }
    }
}
