/*
 * Shows a mood lamp screen with two pages, colour theme and glow, plus a switch that turns the
 * lamp on and off through the shared connection. onCreate fills the fixed bytes of a ten-byte
 * packet once, and each user tap on the switch sets byte 6 and writes the whole array.
 * refreshData, run from onResume or through the static listener, sets the switch from
 * Constants.receivedData. It then swaps between the pager and a disabled notice.
 */
package kia.india.kiauvolite.activities

import android.os.Bundle
import android.view.View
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
import kia.india.kiauvolite.RefreshListener
import kia.india.kiauvolite.fragments.ColorThemeFragment
import kia.india.kiauvolite.fragments.GlowFragment

class SoundMoodActivity : CommonTasksActivity(), RefreshListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Indices 7 and 8 are never assigned and keep the zero the array starts with; index 6 is
     * rewritten before each send.
     */
    private val moodLampSendByte = ByteArray(10)

    companion object {
        // Assigned in onCreate so other code can trigger refreshData on the live instance.
        lateinit var soundMoodRefreshInterfaceImplementListener: RefreshListener
    }

    override fun refreshData() {
        // The base class refresh runs here rather than in onResume, so callers that go through the
        // static listener also get it.
        commonTasksRefresh()
        commonUIUpdate()
        // Setting isChecked in code fires onCheckedChanged, but the isPressed check there stops
        // this from sending a packet.
        findViewById<SwitchCompat>(R.id.moodSwitch).isChecked = Constants.receivedData!!.moodLampStatus == 1

        // The pager is visible only while the lamp is on; when it is off, the disable layout takes
        // its place.
        if (findViewById<SwitchCompat>(R.id.moodSwitch).isChecked) {
            findViewById<LinearLayout>(R.id.sound_mood_disable).visibility = View.GONE
            findViewById<ViewPager>(R.id.view_pager).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.sound_mood_disable).visibility = View.VISIBLE
            findViewById<ViewPager>(R.id.view_pager).visibility = View.GONE
        }

    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (findViewById<SwitchCompat>(R.id.moodSwitch).isPressed) {
            if (isChecked) {
                // turn mood lamp on
                moodLampSendByte[6] = 0x01
            } else {
                // turn mood lamp off
                moodLampSendByte[6] = 0x00
            }
            // With no established connection nothing is sent, and the next refreshData resets the
            // switch from received data.
            KiaApplicationClass.connectCommunicateObject.mEstablishedConnection?.write(moodLampSendByte)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sound_mood)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        soundMoodRefreshInterfaceImplementListener = this

        // Bytes 0 to 5 and 9 are the same for every send, so they are filled here once, before the
        // switch listener is attached and can fire.
        moodLampSendByte[0] = Constants.START
        moodLampSendByte[1] = 0x00
        moodLampSendByte[2] = 0x00
        moodLampSendByte[3] = 0x05
        moodLampSendByte[4] = 0x00
        moodLampSendByte[5] = Constants.SOUND_MOOD
        moodLampSendByte[9] = Constants.END

        findViewById<ImageButton>(R.id.powerButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.muteButton).setOnClickListener(this)
        // The listener is attached before onResume runs refreshData; the isPressed guard keeps
        // that first update made in code from writing a packet.
        findViewById<SwitchCompat>(R.id.moodSwitch).setOnCheckedChangeListener(this)

        findViewById<TabLayout>(R.id.mood_tabLayout).addTab(findViewById<TabLayout>(R.id.mood_tabLayout).newTab().setText(getString(R.string.color_theme)))
        findViewById<TabLayout>(R.id.mood_tabLayout).addTab(findViewById<TabLayout>(R.id.mood_tabLayout).newTab().setText(R.string.glow_only))

        // The page count comes from the two tabs just added.
        val mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, findViewById<TabLayout>(R.id.mood_tabLayout).tabCount)

        // Set up the ViewPager with the sections adapter.
        val mViewPager = findViewById<ViewPager>(R.id.view_pager)
        mViewPager.adapter = mSectionsPagerAdapter
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.mood_tabLayout)))
        findViewById<TabLayout>(R.id.mood_tabLayout).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(mViewPager))

    }

    inner class SectionsPagerAdapter(fm: FragmentManager, private var mTabCount: Int) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Any position above 1 falls back to ColorThemeFragment, though with two tabs getCount
         * never asks for one.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> ColorThemeFragment()
                1 -> GlowFragment()
                else -> ColorThemeFragment()
            }

        }

        override fun getCount(): Int {
            return mTabCount
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume relies on refreshData to also run the base class refresh and UI update.
        refreshData()
    }
}
