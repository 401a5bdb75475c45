/*
 * Shows a list of strings in a RecyclerView, either as plain text rows or as text rows paired with
 * an image resource, and reports row clicks by position to an optional listener. The
 * parameterCount given at construction picks the mode for every row: 2 selects the image layout
 * and image binding, any other value the text layout. onCreateViewHolder inflates a row,
 * onBindViewHolder fills it from the lists at the same position, and each ViewHolder sets its own
 * click handler when it is created.
 */
package kia.india.kiauvolite.customUI

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kia.india.kiauvolite.R

class CustomAdapter :
    RecyclerView.Adapter<CustomAdapter.ViewHolder> {
    private var userList: ArrayList<String>
    var listener: OnCustomItemClickListener? = null
    /**
     * Read only when parameterCount is 2, so that mode needs the three-argument constructor and an
     * array at least as long as userList.
     */
    private lateinit var imageList: IntArray
    private var parameterCount: Int

    constructor(
        userList: ArrayList<String>,
        imageList: IntArray,
        parameterCount: Int
    ) {
        this.userList = userList
        this.imageList = imageList
        this.parameterCount = parameterCount
    }

    constructor(userList: ArrayList<String>, parameterCount: Int) {
        this.userList = userList
        this.parameterCount = parameterCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        // The two layouts use different view IDs (textListView and imageListView versus
        // textViewUsername), so the layout chosen here must match the bindItems overload chosen in
        // onBindViewHolder.
        view = if (parameterCount == 2) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_layout_images, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_layout, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (parameterCount == 2) {
            holder.bindItems(userList[position], imageList[position])
        } else {
            holder.bindItems(userList[position])
        }
    }

    override fun getItemCount(): Int {
        // The row count comes from userList alone; imageList is indexed by the same positions.
        return userList.size
    }

    // Setter to set the click listener
    fun setItemClickListener(listener: OnCustomItemClickListener) {
        this.listener = listener
    }

    // Interface for handling item clicks
    interface OnCustomItemClickListener {
        fun onCustomItemClickListener(adapterPosition: Int)
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bindItems(user: String) {
            val textViewName =
                itemView.findViewById<TextView>(R.id.textViewUsername)
            textViewName.text = user
        }

        fun bindItems(user: String, images: Int) {
            val textViewName = itemView.findViewById<TextView>(R.id.textListView)
            textViewName.text = user
            if (parameterCount == 2) {
                val imageView = itemView.findViewById<ImageView>(R.id.imageListView)
                imageView.setImageResource(images)
            }
        }

        init {
            // A click with no listener set does nothing; adapterPosition can be
            // RecyclerView.NO_POSITION (-1) while a row is being removed.
            itemView.setOnClickListener { listener?.onCustomItemClickListener(adapterPosition) }
        }
    }
}
