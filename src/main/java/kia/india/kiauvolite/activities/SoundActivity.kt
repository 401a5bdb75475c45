/*
 * Builds a tabbed sound settings screen whose tabs depend on flags in Constants.receivedData, and
 * keeps a quiet mode switch in step with the connection in both directions. onCreate decides which
 * tabs exist and fixes the pager's page count from the final tab count. SectionsPagerAdapter then
 * maps each page position to a fragment by re-reading the same flags. A user tap on the quiet
 * switch writes the inherited dataPacketSentByte array through the shared connection. refreshData,
 * run from onResume or through the static listener, copies received quiet status back into the
 * switch.
 */
package kia.india.kiauvolite.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kia.india.kiauvolite.Constants
import kia.india.kiauvolite.KiaApplicationClass
import kia.india.kiauvolite.R
import kia.india.kiauvolite.ReceivedData
import kia.india.kiauvolite.RefreshListener
import kia.india.kiauvolite.fragments.ArkamysFragment
import kia.india.kiauvolite.fragments.EqualiserFragment
import kia.india.kiauvolite.fragments.PositionFragment
import kia.india.kiauvolite.fragments.SoundOptimisationFragment

class SoundActivity : CommonTasksActivity(), RefreshListener, CompoundButton.OnCheckedChangeListener {

    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    companion object {
        /**
         * Set to the current instance in onCreate so other code can call refreshData on it;
         * reading it before any SoundActivity has been created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var soundRefreshInterfaceImplementListener: RefreshListener
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Byte 5 selects the command and byte 6 carries on or off. Only a finger tap sends a
        // packet: when refreshData sets isChecked in code the listener still fires, but the switch
        // is not pressed, so nothing is written back.
        dataPacketSentByte[5] = Constants.QUIET_MODE
        if (findViewById<SwitchCompat>(R.id.quietSwitch).isPressed) {
            if (isChecked) {
                dataPacketSentByte[6] = 0x01
            } else {
                dataPacketSentByte[6] = 0x00
            }
            // With no established connection the safe call skips the write and the switch simply
            // changes state locally.
            KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(dataPacketSentByte)
        }
    }

    override fun refreshData() {

        if (Constants.receivedData != null) {
            // The switch is updated only when the system reported a quiet status, matching
            // onCreate, which shows the quiet row and attaches the listener only in that case.
            if (Constants.receivedData!!.systemReceivedQuietStatus == 1) {
                findViewById<SwitchCompat>(R.id.quietSwitch).isChecked = Constants.receivedData!!.quietModeStatus == 1
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sound)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        soundRefreshInterfaceImplementListener = this

        if (Constants.receivedData != null && Constants.receivedData!!.systemReceivedQuietStatus == 1) {
            findViewById<LinearLayout>(R.id.quietLayout).visibility = View.VISIBLE
            findViewById<SwitchCompat>(R.id.quietSwitch).setOnCheckedChangeListener(this)
        } else {
            findViewById<LinearLayout>(R.id.quietLayout).visibility = View.GONE
        }

        // Power and mute clicks go to this activity as the click listener; onClick is inherited
        // from the base class.
        findViewById<ImageButton>(R.id.powerButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.muteButton).setOnClickListener(this)

        // Tab order defines page positions: Position and Equaliser are always 0 and 1, and Arkamys
        // and the sound tab are appended only when their status flags are 1, giving two to four
        // tabs.
        findViewById<TabLayout>(R.id.sound_tabLayout).addTab(findViewById<TabLayout>(R.id.sound_tabLayout).newTab().setText(getString(R.string.sound_Position)))
        findViewById<TabLayout>(R.id.sound_tabLayout).addTab(findViewById<TabLayout>(R.id.sound_tabLayout).newTab().setText(getString(R.string.sound_Equaliser)))

        if (Constants.receivedData != null && Constants.receivedData!!.systemReceivedArkamysStatus == 1) {
            findViewById<TabLayout>(R.id.sound_tabLayout).addTab(findViewById<TabLayout>(R.id.sound_tabLayout).newTab().setText(getString(R.string.sound_Arkamys)))
        }

        if (Constants.receivedData != null && Constants.receivedData!!.systemReceivedSoundExperienceStatus == 1) {
            // Either label leads to the same page, because getItem returns
            // SoundOptimisationFragment for this tab.
            if (Constants.receivedData?.audioPlatform == ReceivedData.InfotainmentPlatform.VALUE) {
                findViewById<TabLayout>(R.id.sound_tabLayout).addTab(findViewById<TabLayout>(R.id.sound_tabLayout).newTab().setText(getString(R.string.sound_Experience)))
            } else {
                findViewById<TabLayout>(R.id.sound_tabLayout).addTab(findViewById<TabLayout>(R.id.sound_tabLayout).newTab().setText(getString(R.string.sound_Optimisation)))
            }
        }

        // The page count is read once from the finished tab list, so the adapter has to be built
        // after every addTab call.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, findViewById<TabLayout>(R.id.sound_tabLayout).tabCount)
        findViewById<ViewPager>(R.id.sound_viewpager).adapter = mSectionsPagerAdapter

        // These two listeners link tabs and pages both ways: a swipe selects the matching tab and
        // a tab tap moves the pager.
        findViewById<ViewPager>(R.id.sound_viewpager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.sound_tabLayout)))
        findViewById<TabLayout>(R.id.sound_tabLayout).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(findViewById<ViewPager>(R.id.sound_viewpager)))
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed state,
     * while neighbouring pages stay started.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager, private var mTabCount: Int) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> PositionFragment()
                1 -> EqualiserFragment()
                // Position 2 is Arkamys when that tab was added; otherwise the sound tab has moved
                // up into this slot. For example, Arkamys status 0 and sound experience status 1
                // give three tabs, so position 2 returns SoundOptimisationFragment; with both
                // flags 1 there are four tabs and position 3 takes that fragment.
                2 -> if (Constants.receivedData != null && Constants.receivedData!!.systemReceivedArkamysStatus == 1) {
                    ArkamysFragment()
                } else {
                    SoundOptimisationFragment()
                }
                // fourth tab only exists when both the Arkamys and the sound optimisation tabs are shown
                3 -> SoundOptimisationFragment()
                else -> PositionFragment()
            }

        }

        override fun getCount(): Int {
            return mTabCount
        }
    }

    class PlaceholderFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_sound_position, container, false)
        }

        companion object
    }

    override fun onResume() {
        super.onResume()
        // The base class refresh and UI update run before refreshData, so the quiet switch shows
        // the latest received data each time the screen returns.
        commonTasksRefresh()
        commonUIUpdate()
        refreshData()
    }

}
