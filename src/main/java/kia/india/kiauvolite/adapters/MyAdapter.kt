/*
 * Binds an array of strings to a RecyclerView, with each element shown in a TextView row.
 */
package kia.india.kiauvolite.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kia.india.kiauvolite.R

class MyAdapter(private val myDataset: Array<String>) :
    RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
    class MyViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAdapter.MyViewHolder {
        /**
         * The cast requires the root view of my_text_view to be a TextView, otherwise it throws
         * ClassCastException.
         */
        return MyViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.my_text_view, parent, false) as TextView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // RecyclerView passes positions from 0 to getItemCount() - 1, so indexing stays within the
        // array.
        holder.textView.text = myDataset[position]
    }

    override fun getItemCount(): Int {
        return myDataset.size
    }

}
