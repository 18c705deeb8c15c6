/*
 * Runs the screen shown during an active trip. onCreate reads the driver id from the launching
 * intent and clears every notification this app has posted. It then swaps a Fare fragment into the
 * frame container, with that id in the fragment's arguments. A tab-and-pager path also exists:
 * setupViewPager builds a ViewPagerAdapter around the same id, and createTabICon labels the first
 * tab, which needs tabLayout assigned and the pager filled first.
 */
package com.meldadex.Activity

import android.app.NotificationManager
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.meldadex.Fragment.Fare
import com.meldadex.Interface.sendData
import com.meldadex.R
import com.meldadex.Util.Pref_Master

class Current_Trip : AppCompatActivity(){
    var tabLayout : TabLayout?=null
    var viewPager: ViewPager?=null
    var adapter: Current_Trip.ViewPagerAdapter?=null
    var driversId: String?=null
    var sendData: sendData? =null
    var rr_cancel_ride: RelativeLayout? =null
    var pref_master: Pref_Master? =null
    var imagevozi:ImageView?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_current__trip)
        imagevozi= findViewById(R.id.imagevozi)
        pref_master = Pref_Master(this@Current_Trip)
        rr_cancel_ride= findViewById(R.id.rr_cancel_ride)
        // Missing extra leaves driversId null, and that null is then passed on unchanged in the
        // fragment arguments.
        driversId= intent.getStringExtra("driversId")
        val notificationManager=getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        showFragment("",Fare())
    }

    fun showFragment(string: String, fragment: Fragment) {
        val bundle = Bundle()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame, fragment)
        transaction.addToBackStack(null)
        bundle.putString("driversId", driversId)
        // Arguments are attached before commit, since a Fragment rejects new arguments once it is
        // added and its state is saved.
        fragment.arguments = bundle
        transaction.commit()
    }
    /**
     * Page count comes from mFragmentList, but position 0 is built fresh on each getItem call, so
     * with the single Fare added by setupViewPager, the stored instance is never returned.
     */
    class ViewPagerAdapter(manager:FragmentManager,val driversId: String):FragmentPagerAdapter(manager) {
        override fun getItem(i: Int): Fragment {
            // The first page is always a fresh Fare fragment bound to the driver
            if (i == 0  ) {
                val args = Bundle()
                val fareFragment =  Fare()
                args.putString("driversId", driversId)
                fareFragment.arguments = args
                return fareFragment

            }
            return mFragmentList[i]

        }
        override fun getCount(): Int {
            return mFragmentList.size
        }
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }
        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }

    fun createTabICon() {
        val tabOne = LayoutInflater.from(applicationContext).inflate(R.layout.custom_tab, null) as TextView
        tabOne.text = "Fare"
        // Assumes tabLayout is set and already has a tab at index 0; both are force-unwrapped.
        tabLayout!!.getTabAt(0)!!.customView = tabOne
    }

    fun setupViewPager(viewPager: ViewPager, driversId: String) {
        // A new adapter replaces any earlier one, so calling this again drops previously added
        // pages.
        adapter= Current_Trip.ViewPagerAdapter(supportFragmentManager,driversId)
        adapter!!.addFragment(Fare(),applicationContext.getString(R.string.Fare))
        viewPager.adapter=adapter
        viewPager.setCurrentItem(0)
    }


    // Back navigation is disabled while a trip is in progress
    override fun onBackPressed() {

    }

}
