/*
 * Shows the tutorial as a fixed set of pages in a ViewPager, each a new TutorialPageFragment told
 * its index through the "num" argument. lastFragment jumps to the final page and needs onCreate to
 * have set up the pager first.
 */
package com.brinodex.instafusion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

/**
 * The multi frame tutorial: its pages (TutorialPageFragment, "num" 0 to 6) swiped in a pager.
 */
public class BlendTutorialActivity extends ActionBarActivity {

    /**
     * Page count; it sizes the adapter and also gives the last index, 6, that lastFragment jumps
     * to.
     */
    private static final int PAGES = 7;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blend_tutorial);
        pager = (ViewPager) findViewById(R.id.tutorial_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // Positions 0 to 6 become the page's "num" argument.
                args.putInt("num", position);
                TutorialPageFragment page = new TutorialPageFragment();
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return PAGES;
            }
        });
    }

    /** Skip: shows the last page. */
    public void lastFragment() {
        pager.setCurrentItem(PAGES - 1);
    }
}
