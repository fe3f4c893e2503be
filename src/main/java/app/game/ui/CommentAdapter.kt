/*
 * Shows game comments in a RecyclerView. Each row has the author, time, text, like and reply
 * counts, and a list of reply previews built during binding. onBindViewHolder fills a cached
 * CommentViewHolder and attaches listeners that capture the bound position. The like and
 * reply-preview listeners read the comment back from items when clicked and forward it to
 * onLikeClick or onReplyPreviewClick, and do nothing while those are null. Row taps and reply-icon
 * taps go to AdapterItemClickListener with codes 0 and 1.
 */
package app.game.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordaro.install.R
import com.tordaro.install.data.CommentReplyData
import com.tordaro.install.data.GameCommentData

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import unnamed.AdapterItemClickListener

import app.util.FileArchiveUtils
import base.list.adapter.BaseDataAdapter

class CommentAdapter(context: Context) : BaseDataAdapter<GameCommentData, RecyclerView.ViewHolder>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CommentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false))
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    /**
     * Formats comment timestamps in the device's default locale; one instance is reused for every
     * row.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    /**
     * 12dp converted to pixels once, then used as both the top margin and the padding of each
     * reply preview.
     */
    val gapPx = FileArchiveUtils.dpToPx(context, 12f).toInt()


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CommentViewHolder).nicknameView.text = items[position].userInfo.nickname
        // The stored time is treated as seconds and multiplied into milliseconds for Date.
        holder.timeView.text = dateFormat.format(Date(items[position].time * 1000))
        holder.contentView.text = items[position].content
        holder.likeIcon.setImageResource(if (items[position].isLiked) R.mipmap.ic_liked else R.mipmap.ic_like)
        holder.likeCountView.text = items[position].likeCount.toString()
        holder.replyCountView.text = items[position].replyCount.toString()
        // Holders are recycled, so previews left by the previously bound comment must be cleared
        // before this one's are added. A null preview list leaves the area empty.
        holder.replyPreviewLayout.removeAllViews()
        items[position].replyPreview?.let {
            for (reply in it) {
                holder.replyPreviewLayout.addView(TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = gapPx
                    }
                    textSize = 12f
                    setPadding(gapPx, gapPx, gapPx, gapPx)
                    setBackgroundResource(R.color.bk_reply)
                    val replyTo = reply.replyTo
                    // With a target, the text reads author, the reply marker, target and content.
                    // Without one, it is the author followed by two spaces and the content.
                    text = SpannableString(
                        "${reply.userInfo.nickname}${if (replyTo != null) {
                            " 回复 " + replyTo.nickname
                        } else " "} ${reply.content}"
                    ).apply {
                        // Bolds the author name and colours it black, from 0 to its length.
                        var start = 0
                        var end = reply.userInfo.nickname.length
                        setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        setSpan(ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        replyTo?.let {
                            // Skips the four-character separator after the author. For example,
                            // with author "Ann" (3 chars) and target "Bo", the target span runs
                            // from 7 to 9.
                            start = end + 4
                            end = start + it.nickname.length
                            setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            setSpan(ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                    }
                    // Passes the bound position, so the click resolves whichever comment sits at
                    // that index in items when tapped.
                    setOnClickListener(CommentReplyClickListener(reply, holder, this@CommentAdapter, position))
                })
            }
        }
        holder.itemView.setOnClickListener(AdapterItemClickListener(0, position, this))
        holder.likeIcon.setOnClickListener(CommentLikeClickListener(holder, this, position))
        holder.replyIcon.setOnClickListener(AdapterItemClickListener(1, position, this))
    }

    var onCommentClick: ((GameCommentData, Int) -> Unit)? = null
    var onCommentReplyClick: ((GameCommentData, Int) -> Unit)? = null
    var onReplyPreviewClick: ((GameCommentData, CommentReplyData) -> Unit)? = null
    var onLikeClick: ((GameCommentData, ImageView) -> Unit)? = null

    /**
     * Looks each child view up once per inflated row, so binding does not repeat findViewById.
     */
    class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nicknameView: TextView = view.findViewById(R.id.tv_name)
        val timeView: TextView = view.findViewById(R.id.tv_time)
        val contentView: TextView = view.findViewById(R.id.tv_content)
        val likeCountView: TextView = view.findViewById(R.id.tv_like_count)
        val likeIcon: ImageView = view.findViewById(R.id.iv_like)
        val replyCountView: TextView = view.findViewById(R.id.tv_reply_count)
        val replyIcon: ImageView = view.findViewById(R.id.iv_reply)
        val replyPreviewLayout: LinearLayout = view.findViewById(R.id.ll_reply_preview)
    }
}
