/*
 * Fills one drawer screen from the string passed as the "for" extra, which is also shown as the
 * title. The extra is compared with three string resources. A match either makes the recycler view
 * visible and gives it an adapter, or makes the about text view visible and fills it. The up arrow
 * only finishes this activity, so the screen that started it shows again.
 */
package kia.india.kiauvolite.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kia.india.kiauvolite.BuildConfig
import kia.india.kiauvolite.Constants
import kia.india.kiauvolite.R
import kia.india.kiauvolite.adapters.MyAdapter
import kia.india.kiauvolite.customUI.CustomAdapter

/**
 * Shows the drawer screen named by the "for" extra: the control guide, the connection guide or
 * the about text. Any other value leaves only the title.
 */
class SideBarScreensActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_side_bar_screens)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is shown by titleTextView inside the toolbar.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // A missing extra gives null, which matches no branch and leaves the title empty.
        val screen = intent.getStringExtra("for")
        findViewById<TextView>(R.id.titleTextView).text = screen
        val recyclerView = findViewById<RecyclerView>(R.id.sideBarRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        when (screen) {
            // The branches compare against localized strings, so callers must pass the same
            // resource text; a fixed key would fall through every branch.
            getString(R.string.control_guide_text) -> {
                recyclerView.visibility = View.VISIBLE
                recyclerView.adapter = CustomAdapter(
                    Constants.controlGuideTextString,
                    Constants.controlGuideDrawableIds,
                    2
                )
            }
            getString(R.string.connection_guide_text) -> {
                recyclerView.visibility = View.VISIBLE
                recyclerView.adapter =
                    MyAdapter(resources.getStringArray(R.array.connection_guide_steps))
            }
            getString(R.string.about_text) -> {
                val aboutTextView = findViewById<TextView>(R.id.aboutTextView)
                aboutTextView.visibility = View.VISIBLE
                // The app's version name fills the format argument of the about text.
                aboutTextView.text = getString(R.string.about_content, BuildConfig.VERSION_NAME)
            }
        }
    }

    /**
     * Finishing, rather than starting a parent activity, leaves the back stack as it was below
     * this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
