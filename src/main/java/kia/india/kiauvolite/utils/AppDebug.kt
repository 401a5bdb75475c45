/*
 * Shows a message in a custom toast layout, but only while KiaApplicationClass reports the app in
 * the foreground; otherwise the call does nothing. Each call builds a fresh Toast and stores it in
 * the companion's single slot, replacing the earlier reference.
 */
package kia.india.kiauvolite.utils

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.R

class AppDebug
{
    companion object {
        private var toast: Toast? = null

        fun showToast(cont:Context, msg:String)
        {
            if(KiaApplicationClass.isAppForeground)
            {
                toast= Toast(cont)
                val inflater = cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.toast_layout, null)
                view.findViewById<TextView>(R.id.toast_textView).text=msg
                toast!!.view=view
                toast?.show()
            }
        }
    }
}
