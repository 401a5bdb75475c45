/*
 * Shows four sound-mode buttons (natural, live, club, lounge) and keeps them in step with
 * Constants.receivedData.soundReceivedArkamysStatus. The button matching that status gets a circle
 * background, and a status of 0 dims every button and label. A click sends a ten-byte frame
 * through the established connection. Only byte 6 of that frame changes, set to the chosen mode.
 * onCreateView fills the fixed bytes, binds the buttons and stores this instance in the companion
 * field. onResume and refreshData redraw the buttons, and onDestroyView clears that field. The
 * view must exist before onClick or a refresh runs, because both use the lateinit buttons.
 */
package kia.india.kiauvolite.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import kia.india.kiauvolite.Constants
import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.R
import kia.india.kiauvolite.RefreshListener
import kia.india.kiauvolite.activities.CommonTasksActivity
import kia.india.kiauvolite.customUI.CustomTextView

/**
 * A simple [Fragment] subclass.
 */
class ArkamysFragment : Fragment(), RefreshListener, View.OnClickListener {

    companion object {
        /**
         * Holds the fragment instance from the most recent onCreateView until its view is destroyed,
         * so refreshData can be reached without a reference to the fragment.
         */
        var arkamysRefreshInterfaceImplementListener: RefreshListener? = null
    }

    private lateinit var arkamysFragmentView: View
    private lateinit var naturalButton: ImageButton
    private lateinit var liveButton: ImageButton
    private lateinit var clubButton: ImageButton
    private lateinit var loungeButton: ImageButton
    /**
     * The frame buffer is built once and reused. Indices 0–5 and 7–9 are written in onCreateView
     * and never change. Index 6 is overwritten on each click.
     */
    private val mArkamysTabsendByte = ByteArray(10)

    /**
     * The highlight moves to the clicked button at once, without waiting for a new received
     * status. A later refresh redraws the buttons from whatever status has been received by then.
     */
    override fun onClick(v: View?) {
        naturalButton.setBackgroundResource(0)
        liveButton.setBackgroundResource(0)
        clubButton.setBackgroundResource(0)
        loungeButton.setBackgroundResource(0)


        // When the received status is 0, only a toast is shown and nothing is sent. The highlights
        // above are still cleared first.
        if (Constants.receivedData!!.soundReceivedArkamysStatus == 0) {
            CommonTasksActivity.showToast(requireActivity().applicationContext, getString(R.string.toast_arkamys))
        } else {
            when (v!!.id) {
                R.id.arkamys_natural_imbt -> {
                    naturalButton.setBackgroundResource(R.drawable.shape_circle)
                    mArkamysTabsendByte[6] = Constants.ARKAMYS_NATURAL
                }
                R.id.arkamys_live_imbt -> {
                    liveButton.setBackgroundResource(R.drawable.shape_circle)
                    mArkamysTabsendByte[6] = Constants.ARKAMYS_LIVE
                }
                R.id.arkamys_club_imbt -> {
                    clubButton.setBackgroundResource(R.drawable.shape_circle)
                    mArkamysTabsendByte[6] = Constants.ARKAMYS_CLUB
                }
                R.id.arkamys_lounge_imbt -> {
                    loungeButton.setBackgroundResource(R.drawable.shape_circle)
                    mArkamysTabsendByte[6] = Constants.ARKAMYS_LOUNGE
                }

            }
            // The safe call means that when no connection is established, the click only changes
            // the highlight and nothing is sent.
            KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(mArkamysTabsendByte)
        }
    }

    /**
     * Other code can reach this through the companion field. It relies on onCreateView having run,
     * since the buttons are lateinit and requireView throws when there is no view.
     */
    override fun refreshData() {
        arkamysTabRefresh()
    }

    /**
     * Every button and label is first restored to full opacity, because disableArkamys dims them
     * and nothing else undims them. For example, status 0x03 gives a highlighted club button with
     * everything opaque. A status outside 0–4 leaves every button opaque and unhighlighted.
     */
    private fun arkamysTabRefresh() {
        naturalButton.setBackgroundResource(0)
        liveButton.setBackgroundResource(0)
        clubButton.setBackgroundResource(0)
        loungeButton.setBackgroundResource(0)

        naturalButton.imageAlpha = 255
        liveButton.imageAlpha = 255
        clubButton.imageAlpha = 255
        loungeButton.imageAlpha = 255

        requireView().findViewById<CustomTextView>(R.id.arkamys_natural_textview).alpha = 1F
        requireView().findViewById<CustomTextView>(R.id.arkamys_club_textview).alpha = 1F
        requireView().findViewById<CustomTextView>(R.id.arkamys_lounge_textview).alpha = 1F
        requireView().findViewById<CustomTextView>(R.id.arkamys_live_textview).alpha = 1F
        // The !! throws if no data has been received yet.
        when (Constants.receivedData!!.soundReceivedArkamysStatus) {
            0 -> disableArkamys()
            0x01 -> if (naturalButton.background != ResourcesCompat.getDrawable(resources, R.drawable.shape_circle, null)) {
                naturalButton.setBackgroundResource(R.drawable.shape_circle)
            }
            0x02 -> liveButton.setBackgroundResource(R.drawable.shape_circle)
            0x03 -> clubButton.setBackgroundResource(R.drawable.shape_circle)
            0x04 -> loungeButton.setBackgroundResource(R.drawable.shape_circle)
        }
    }

    /**
     * Buttons drop to an image alpha of 100 out of 255 and labels to half opacity. This is how
     * they look whenever the status is 0.
     */
    private fun disableArkamys() {
        naturalButton.setBackgroundResource(0)
        liveButton.setBackgroundResource(0)
        clubButton.setBackgroundResource(0)
        loungeButton.setBackgroundResource(0)
        naturalButton.imageAlpha = 100
        liveButton.imageAlpha = 100
        clubButton.imageAlpha = 100
        loungeButton.imageAlpha = 100
        requireView().findViewById<CustomTextView>(R.id.arkamys_natural_textview).alpha = 0.5F
        requireView().findViewById<CustomTextView>(R.id.arkamys_club_textview).alpha = 0.5F
        requireView().findViewById<CustomTextView>(R.id.arkamys_lounge_textview).alpha = 0.5F
        requireView().findViewById<CustomTextView>(R.id.arkamys_live_textview).alpha = 0.5F
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        arkamysFragmentView = inflater.inflate(R.layout.fragment_arkamys, container, false)


        // The companion field points to the newest view-creating instance until onDestroyView.
        arkamysRefreshInterfaceImplementListener = this

        naturalButton = arkamysFragmentView.findViewById(R.id.arkamys_natural_imbt)
        liveButton = arkamysFragmentView.findViewById(R.id.arkamys_live_imbt)
        clubButton = arkamysFragmentView.findViewById(R.id.arkamys_club_imbt)
        loungeButton = arkamysFragmentView.findViewById(R.id.arkamys_lounge_imbt)

        naturalButton.setOnClickListener(this)
        liveButton.setOnClickListener(this)
        clubButton.setOnClickListener(this)
        loungeButton.setOnClickListener(this)

        //PREPARE BYTE FOR ARKAMYS CLICKS//

        // Start of text 1
        mArkamysTabsendByte[0] = Constants.START

        // Src
        mArkamysTabsendByte[1] = 0
        // Source bytes 1 and 2 are both zero.
        mArkamysTabsendByte[2] = 0

        // Dst id
        mArkamysTabsendByte[3] = 0x05

        // Dst port
        mArkamysTabsendByte[4] = 0x00

        // Command group
        mArkamysTabsendByte[5] = Constants.SOUND_ARKAMYS

        // Command length
        mArkamysTabsendByte[7] = 255.toByte()
        // 255.toByte() stores the bit pattern 0xFF, which Kotlin's signed Byte reads back as -1.
        mArkamysTabsendByte[8] = 255.toByte()

        // End of text
        mArkamysTabsendByte[9] = Constants.END


        return arkamysFragmentView
    }

    /**
     * The buttons are redrawn each time the fragment resumes, so they match the latest received
     * status.
     */
    override fun onResume() {
        super.onResume()
        arkamysTabRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The field is cleared only when it still refers to this instance, so a newer instance's
        // registration is left alone.
        if (arkamysRefreshInterfaceImplementListener == this) arkamysRefreshInterfaceImplementListener = null
    }
}
