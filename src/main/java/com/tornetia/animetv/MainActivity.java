/*
 * Hosts the app's two-tab home screen: a ViewPager whose pages come from PagerAdapter, linked to a
 * TabLayout whose tabs carry custom icon-and-label views, with a banner ad below. Tabs and pager
 * stay in step both ways. Pager swipes select tabs through TabLayoutOnPageChangeListener, and tab
 * taps reach onTabSelected, which moves the pager. The selected tab is tinted with the accent
 * colour and unselected ones with the dark primary colour.
 */
package com.tornetia.animetv;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tornetia.animetv.adapters.PagerAdapter;

public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    private ViewPager pager;
    private Toolbar toolbar;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Starts the Mobile Ads SDK; the completion callback does nothing, so the banner request
        // below is sent without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        //admob
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        TabLayout.Tab home = tabLayout.newTab();
        tabLayout.addTab(home);
        TabLayout.Tab search = tabLayout.newTab();
        tabLayout.addTab(search);
        tabLayout.setupWithViewPager(pager);
        // The pager adapter receives the current tab count, two from the tabs added above.
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // This activity handles tab changes itself through the three callbacks below.
        tabLayout.setOnTabSelectedListener(this);

        // Tab 0 starts accent-tinted and selected, while tab 1 starts in the same colour
        // onTabUnselected would give it.
        tabLayout.getTabAt(0).setCustomView(newTab(R.drawable.ic_home, "Home", R.color.colorAccent)).select();
        tabLayout.getTabAt(1).setCustomView(newTab(R.drawable.ic_search, "Search", R.color.colorPrimaryDark));

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager on the tapped tab, then recolours that tab's icon and label to the
        // accent colour.
        pager.setCurrentItem(tab.getPosition());

        // Relies on custom_tab having the ImageView as child 0 and the TextView as child 1; a tab
        // without a custom view would throw here.
        LinearLayout customTabLayout = (LinearLayout) tab.getCustomView();
        ((ImageView)customTabLayout.getChildAt(0)).getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        ((TextView)customTabLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Reverses the tint set in onTabSelected, going back to the dark primary colour.
        LinearLayout customTabLayout = (LinearLayout) tab.getCustomView();
        ((ImageView)customTabLayout.getChildAt(0)).getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        ((TextView)customTabLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Reselecting a tab needs no action.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Builds a tab view from custom_tab with the given icon, label and tint; the null parent
     * leaves attaching to TabLayout, through setCustomView.
     */
    private LinearLayout newTab(int drawable, String title, int color){
        LinearLayout newTab = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_tab, null);
        ((ImageView)newTab.getChildAt(0)).setImageResource(drawable);
        ((ImageView)newTab.getChildAt(0)).getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), color), PorterDuff.Mode.SRC_IN);
        ((TextView)newTab.getChildAt(1)).setText(title);
        ((TextView)newTab.getChildAt(1)).setTextColor(getResources().getColor(color));
        return newTab;
    }
}
