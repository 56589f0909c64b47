/*
 * Shows a premium upgrade screen: onCreate reads a boolean launch flag from the intent and
 * attaches a single-page ViewPager2 adapter that hosts PremiumUpgradeFragment. The same flag later
 * decides whether pressing back also opens HomeActivity.
 */
package com.dallavan.vmaker21.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bstech.slideshow.videomaker.R
import app.fragment.PremiumUpgradeFragment

class PremiumActivity : AppCompatActivity() {
    private var startupWithIap: Boolean = false

    companion object {
        const val EXTRA_STARTUP_WITH_IAP = "startup-with-iap"
    }

    override fun onBackPressed() {
        // When launched with the flag set, back starts HomeActivity first and then still runs the
        // default back handling.
        if (startupWithIap) {
            startActivity(Intent(this, HomeActivity::class.java))
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)

        // The flag is false when the extra is absent.
        startupWithIap = intent.getBooleanExtra(EXTRA_STARTUP_WITH_IAP, false)

        findViewById<ViewPager2>(R.id.view_pager)!!.adapter = IapPagerAdapter(this, startupWithIap)
    }

    class IapPagerAdapter(fragmentActivity: FragmentActivity, private val startWithIap: Boolean) :
        FragmentStateAdapter(fragmentActivity) {
        override fun getItemCount(): Int {
            // Exactly one page; the startup flag stays with this activity's back handling.
            return 1
        }

        override fun createFragment(position: Int): Fragment {
            // Builds a new fragment instance on every call, whatever the position.
            return PremiumUpgradeFragment.newInstance()
        }
    }
}
