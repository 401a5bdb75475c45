package kia.india.kiauvolite.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import kia.india.kiauvolite.R

/**
 * Pages of the splash guide: one page per image, with the text of the same index under it.
 * texts holds string resource IDs and must have at least images.size entries.
 */
class GuideAdapter(
    private val context: Context,
    private val images: IntArray,
    private val texts: IntArray
) : PagerAdapter() {

    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = LayoutInflater.from(context).inflate(R.layout.guide_item, container, false)
        itemView.findViewById<ImageView>(R.id.guideImageView).setImageResource(images[position])
        itemView.findViewById<TextView>(R.id.guideTextView).setText(texts[position])
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
