package kia.india.kiauvolite

import android.widget.TextView
import kia.india.kiauvolite.utils.SessionManager
import org.robolectric.shadows.ShadowToast
import phone.Phone

/**
 * A phone whose app started as a user would (past the terms, Home after the splash), was connected
 * through Home's Bluetooth switch and the head unit's row, and has applied the unit's status frames.
 */
fun connectedPhone(): Phone {
    val phone = Phone()
    SessionManager.getInstance(phone.app).setIsFirstLogin(false)
    phone.launch()
    phone.elapse(1000)
    check(phone.top?.localClassName == "activities.HomeActivity") { "not Home: ${phone.top}" }
    phone.tap(phone.find("switch_bt_home")!!)
    phone.tap(phone.find("Car head unit")!!)
    check(phone.idleUntil {
        KiaApplicationClass.connectCommunicateObject.mEstablishedConnection != null &&
            Constants.receivedData!!.priorityReceivedACCStatus == 1
    }) { "status frames not applied" }
    return phone
}

/** The text shown by the view [name] (an id name or a shown text, as Phone.find takes). */
fun Phone.textOf(name: String): String = (find(name) as TextView).text.toString()

/** The text of the newest toast (the app's toasts carry a custom view), or null if none showed. */
fun latestToastText(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_textView)?.text?.toString()
