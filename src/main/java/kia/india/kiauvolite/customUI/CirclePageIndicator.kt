/*
 * Draws a centred row of dots, one per page of the bound ViewPager, and redraws when the pager
 * reports a selected page. Binding registers the indicator itself as the pager's page-change
 * listener. Each scroll and selection event is passed on to an optional second listener, after the
 * indicator has updated its own current page. Width and height follow from the page count and a
 * fixed radius, so notifyDataSetChanged must be called after the adapter's count changes for the
 * view to be measured again.
 */
package kia.india.kiauvolite.customUI

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

/**
 * One circle per page of the bound ViewPager, the current page drawn in the highlight colour.
 */
class CirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs), PageIndicator {

    /**
     * A radius of 4 dp in pixels: at density 2 that is 8 px, giving each page 24 px of width.
     */
    private val radius = 4 * resources.displayMetrics.density
    private val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#9E9E9E") }
    private val currentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E53935") }
    private var viewPager: ViewPager? = null
    private var listener: ViewPager.OnPageChangeListener? = null
    /**
     * Index of the highlighted dot; nothing checks it against the page count, so an index outside
     * the range highlights no dot.
     */
    private var currentPage = 0

    /**
     * Zero when no pager or adapter is bound, which shrinks the measured width to the padding and
     * makes onDraw return early.
     */
    private fun pageCount(): Int {
        return viewPager?.adapter?.count ?: 0
    }

    override fun setViewPager(view: ViewPager?) {
        // Detaches from a previously bound pager, so only the new one drives the indicator.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = view
        view?.addOnPageChangeListener(this)
        currentPage = view?.currentItem ?: 0
        requestLayout()
        invalidate()
    }

    override fun setViewPager(view: ViewPager?, initialPosition: Int) {
        setViewPager(view)
        // The pager's item is set after binding, replacing the index that setViewPager read from
        // the pager.
        setCurrentItem(initialPosition)
    }

    override fun setCurrentItem(item: Int) {
        // With no pager bound only the local index changes; with one, ViewPager can also call
        // onPageSelected, which stores the same index again.
        viewPager?.currentItem = item
        currentPage = item
        invalidate()
    }

    override fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        this.listener = listener
    }

    override fun notifyDataSetChanged() {
        requestLayout()
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {
        listener?.onPageScrollStateChanged(state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
        listener?.onPageSelected(position)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Circles are 3 radii apart; wrap_content gets exactly the room they need.
        val desiredWidth = paddingLeft + paddingRight + (pageCount() * 3 * radius).toInt()
        // Height is three radii, one dot's diameter plus half a radius of room above and below.
        val desiredHeight = paddingTop + paddingBottom + (3 * radius).toInt()
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount()
        if (count == 0) {
            return
        }
        // The row of circles is centred in the view.
        val startX = (width - count * 3 * radius) / 2 + 1.5f * radius
        val centerY = height / 2f
        // Example: width 100, radius 8, three pages: (100 - 72) / 2 + 12 gives 26, so the centres
        // fall at 26, 50 and 74.
        for (i in 0 until count) {
            canvas.drawCircle(
                startX + i * 3 * radius,
                centerY,
                radius,
                if (i == currentPage) currentPaint else pagePaint
            )
        }
    }
}
