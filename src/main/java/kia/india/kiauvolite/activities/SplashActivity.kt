/*
 * Shows a full-screen launch screen that either asks for acceptance of terms or opens HomeActivity
 * after one second, depending on the first-login flag in SessionManager. When the flag is true,
 * checkFirstLogin shows a dialog: accepting clears the flag and reveals an onboarding pager whose
 * nextTextView opens HomeActivity, while declining or pressing back closes the activity. When the
 * flag is false, onResume posts the delayed start on the shared handler, and onPause and
 * onBackPressed remove it.
 */
package kia.india.kiauvolite.activities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.ViewPager
import kia.india.kiauvolite.Constants
import kia.india.kiauvolite.R
import kia.india.kiauvolite.adapters.GuideAdapter
import kia.india.kiauvolite.utils.SessionManager
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : AppCompatActivity(), View.OnClickListener {
    // Holds the delayed HomeActivity start posted in onResume, so that onPause and onBackPressed
    // can cancel it.
    private var handler = Handler()
    lateinit var alertDialogButton: AlertDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        supportActionBar?.hide()
        // Runs after setContentView because the dialog's accept listener uses pager, indicator and
        // onBoarding from this layout.
        checkFirstLogin()
    }

    private fun checkFirstLogin() {
        // alertDialogButton is only initialized inside this branch, and when the flag is false
        // nothing happens here because onResume handles navigation.
        if (SessionManager.getInstance(applicationContext).getIsFirstLogin()) {
            alertDialogButton = AlertDialog.Builder(this).create()
            val inflater = layoutInflater
            val dialogLayout: View = inflater.inflate(R.layout.alert_dialog_terms, null)
            // The transparent window background leaves the inflated layout as the only visible
            // dialog background.
            alertDialogButton.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alertDialogButton.setView(dialogLayout)
            dialogLayout.findViewById<TextView>(R.id.alertTextButtons)?.let {
                // A flags value of 0 is HtmlCompat.FROM_HTML_MODE_LEGACY.
                it.text = HtmlCompat.fromHtml(
                    getString(R.string.terms_and_conditions_string),
                    0
                )
            }
            dialogLayout.findViewById<TextView>(R.id.yesButton)?.let {
                it.setOnClickListener {
                    alertDialogButton.dismiss()
                    // Once the flag is cleared, any later onResume schedules HomeActivity instead
                    // of showing the dialog again.
                    SessionManager.getInstance(applicationContext).setIsFirstLogin(false)
                    findViewById<View>(R.id.onBoarding).visibility = View.VISIBLE
                    pager.adapter = GuideAdapter(
                        applicationContext,
                        Constants.mResources,
                        Constants.mTextResources
                    )
                    pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {
                        }

                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {

                        }

                        override fun onPageSelected(position: Int) {
                            // Pages 0 to 2 show the skip label and page 3 shows next, while other
                            // positions leave the text unchanged; for example, swiping back from
                            // page 3 to page 2 restores skip.
                            when (position) {
                                0 -> nextTextView.text = getString(R.string.skip)
                                1 -> nextTextView.text = getString(R.string.skip)
                                2 -> nextTextView.text = getString(R.string.skip)
                                3 -> nextTextView.text = getString(R.string.next)
                            }
                        }

                    })
                    indicator.setViewPager(pager);
                    // Whichever label is showing, a tap goes to onClick and opens HomeActivity.
                    nextTextView.setOnClickListener(this)
                }
            }
            dialogLayout.findViewById<TextView>(R.id.noButton)?.let {
                it.setOnClickListener {
                    alertDialogButton.dismiss()
                    finish()
                    // finishAffinity also finishes the activities below this one that share its
                    // affinity in the task.
                    finishAffinity()
                }
            }
            alertDialogButton.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish()
                    alertDialogButton.dismiss()
                }
                // Returning true consumes every key, so the dialog's default handling never runs
                // and only back has an effect.
                return@OnKeyListener true
            })
            alertDialogButton.show()

        }
    }

    override fun onResume() {
        super.onResume()
        if (!SessionManager.getInstance(applicationContext).getIsFirstLogin()) {
            handler.postDelayed(Runnable {
                startActivity(Intent(applicationContext, HomeActivity::class.java))
                finish()
            }, 1000)
        }
    }

    override fun onPause() {
        super.onPause()
        // onResume posts the delayed start again, so a pending one must not also run.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.nextTextView -> {
                startActivity(Intent(applicationContext, HomeActivity::class.java))
                finish()
            }
        }
    }

    // Removing the pending start first keeps HomeActivity from opening after the user has backed
    // out.
    override fun onBackPressed() {
        handler.removeCallbacksAndMessages(null)
        finish()

    }

}
