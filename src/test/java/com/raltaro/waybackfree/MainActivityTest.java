package com.raltaro.waybackfree;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsMainAndMapFragments() {
        Host.bindableService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.main_fragment) instanceof Main_Fragment);
        assertTrue(fragments.findFragmentById(R.id.back_fragment) instanceof Map_Fragment);
    }
}
