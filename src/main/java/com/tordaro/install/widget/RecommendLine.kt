/*
 * A titled row that shows GameItemData in a horizontal RecyclerView. Construction inflates the
 * layout, then reads title text, size, padding, bottom margin, item type, spacing and corner
 * radius from XML attributes and applies them. The inner adapter reads data, itemType and
 * itemCornerRadius from the outer view. It picks the circle item layout for type 1, loads each
 * icon with Glide and attaches a click listener. Assigning data redraws the whole list, while the
 * title and spacing setters change views at once.
 */
package com.tordaro.install.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.widget.DividerItemDecoration
import app.widget.RecommendImageTarget
import app.widget.RecommendItemClickListener
import app.util.FileArchiveUtils
import com.bumptech.glide.Glide
import com.tordaro.install.R
import com.tordaro.install.data.GameItemData

/**
 * 推荐行
 */
class RecommendLine @JvmOverloads constructor(
  context: Context,
  attr: AttributeSet? = null,
  defStyle: Int = 0,
) : RelativeLayout(context, attr, defStyle) {
  /**
   * The initial null is stored directly and does not run the setter; null shows as zero items.
   */
  var data: List<GameItemData>? = null
    set(data) {
      field = data
      this.adapter.notifyDataSetChanged()
    }
  private val adapter = RecommendAdapter()//适配器
  private var itemCornerRadius = FileArchiveUtils.dpToPx(context, 18F).toInt()//item的圆角半径
  /**
   * The layout is chosen only in onCreateViewHolder, so a change affects only holders created
   * afterwards.
   */
  var itemType = 0//item的类型(0或1)
    set(type) {
      // Any other value is ignored and the previous type is kept, including values coming from
      // XML.
      if (type == 0 || type == 1) {
        field = type
      }
    }
  private var itemDecoration: DividerItemDecoration? = null//item的分隔物
  var itemClickListener: ((info: GameItemData, index: Int, itemType: Int) -> Unit)? = null// item的点击事件
  /**
   * 设置标题
   */
  var title: String
    get() = this.findViewById<TextView>(R.id.tv_title).text.toString()
    set(title) {
    this.findViewById<TextView>(R.id.tv_title).text = title
  }
  init {
    var title = ""
    // Defaults are converted to pixels here, and only attributes actually present in XML replace
    // them.
    var titleSize = FileArchiveUtils.spToPx(context, 16F).toInt()//标题文本大小
    var titlePadding = FileArchiveUtils.spToPx(context, 18F).toInt()//标题的内边距
    var titleMarginBottom = 0//标题的下边距
    var itemSpace = FileArchiveUtils.dpToPx(context, 18F).toInt()//Item间隔
    // Attaching to this view must happen before any findViewById below, because tv_title, tv_more
    // and rv_recommend come from this layout.
    LayoutInflater.from(context).inflate(R.layout.widget_recommend_line, this, true)
    val array = context.obtainStyledAttributes(attr, R.styleable.RecommendLine, defStyle, 0)//获取自定义属性
    // indexCount counts only attributes that were set, so unset ones keep the defaults above.
    val count = array.indexCount//因为自定义属性可能有多个,需要遍历去获取每个属性值
    for (i in 0 until count) {
      when (val attrValue = array.getIndex(i)) {
        //region 获取自定义的属性
        R.styleable.RecommendLine_titleText -> {
          // A null string keeps the empty default title.
          title = array.getString(attrValue) ?: title
        }
        R.styleable.RecommendLine_titleSize -> {
          titleSize = array.getDimensionPixelSize(attrValue, titleSize)
        }
        R.styleable.RecommendLine_titlePadding -> {
          titlePadding = array.getDimensionPixelSize(attrValue, titlePadding)
        }
        R.styleable.RecommendLine_titleMarginBottom -> {
          titleMarginBottom = array.getDimensionPixelSize(attrValue, titleMarginBottom)
        }
        R.styleable.RecommendLine_type -> {
          // Goes through the itemType setter, so an XML value other than 0 or 1 leaves type 0.
          itemType = array.getInt(attrValue, itemType)
        }
        R.styleable.RecommendLine_space -> {
          itemSpace = array.getDimensionPixelSize(attrValue, itemSpace)
        }
        R.styleable.RecommendLine_radius -> {
          itemCornerRadius = array.getDimensionPixelSize(attrValue, itemCornerRadius)
        }
        //endregion
      }
    }
    array.recycle()//使用完后,将该对象所占资源释放,让其可以被重用
    // tv_title and tv_more get the same side padding, and the bottom margin is applied as bottom
    // padding.
    this.title = title
    this.setTitleSize(titleSize.toFloat())
    this.findViewById<TextView>(R.id.tv_title).setPadding(titlePadding,0, titlePadding, titleMarginBottom)
    this.findViewById<TextView>(R.id.tv_more).setPadding(titlePadding,0, titlePadding, titleMarginBottom)
    // Must run after the padding above, because setItemSpace checks the title's left padding.
    this.setItemSpace(itemSpace)
    this.findViewById<RecyclerView>(R.id.rv_recommend).adapter = this.adapter
    this.findViewById<RecyclerView>(R.id.rv_recommend).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
  }

  /**
   * 设置标题的文本大小
   * @param size Float
   */
  fun setTitleSize(size: Float) {
    // The size is already in pixels, so the unit is set to PX to avoid scaling it again.
    this.findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
  }

  /**
   * 设置Item中ImageView圆角半径
   * @param cornerRadius 圆角半径
   */
  fun setItemCornerRadius(cornerRadius: Int) {
    // Only rebinding applies the new radius, so items already on screen keep the old one.
    this.itemCornerRadius = cornerRadius
  }

  /**
   * Item的间隔
   * @param space Int
   */
  fun setItemSpace(space: Int) {
    // Removing the previous decoration keeps repeated calls from stacking spacing.
    if (this.itemDecoration != null) {
      this.findViewById<RecyclerView>(R.id.rv_recommend).removeItemDecoration(this.itemDecoration!!)
    }
    // A title padding of 0 gives false.
    val hasLeftMargin = this.findViewById<TextView>(R.id.tv_title).paddingLeft != 0
    this.itemDecoration = DividerItemDecoration(space, 1, hasLeftMargin)
    this.findViewById<RecyclerView>(R.id.rv_recommend).addItemDecoration(this.itemDecoration!!)
  }

  /**
   * 设置列表项点击函数
   * @param listener ((info: GameItemData, index: Int, itemType: Int) -> Unit)
   */
  var onItemClickListener: ((info: GameItemData, index: Int, itemType: Int) -> Unit)?
    get() = this.itemClickListener
    set(listener) {
    this.itemClickListener = listener
  }
  inner class RecommendAdapter:RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val recommendLine get() = this@RecommendLine
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return ItemViewHolder(LayoutInflater.from(parent.context).inflate(if (this@RecommendLine.itemType == 1) R.layout.item_recommend_line_circle else R.layout.item_recommend_line, parent, false))
    }
    override fun getItemCount(): Int {
      // A null list gives 0, so no item is bound until data is set.
      return this@RecommendLine.data?.size ?: 0
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      holder as ItemViewHolder
      // The radius is read at bind time, so the current itemCornerRadius is used.
      holder.image.setRoundCorner(this@RecommendLine.itemCornerRadius)
      // data!! holds here because binding only happens while getItemCount reports items from a
      // non-null list.
      Glide.with(holder.itemView.context).load(this@RecommendLine.data!![position].icon).into(RecommendImageTarget(this, holder, holder.image))
      holder.nameView.text = this@RecommendLine.data!![position].name
      // Each bind attaches a fresh listener holding the current position.
      holder.itemView.setOnClickListener(RecommendItemClickListener(this, position))
    }
  }

  /**
   * ItemViewHolder
   * @property image CornerImageView
   * @property nameView TextView
   */
  class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val image = itemView.findViewById<CornerImageView>(R.id.iv_recommend_item_image)
    val nameView = itemView.findViewById<TextView>(R.id.tv_recommend_item_name)
  }
}
