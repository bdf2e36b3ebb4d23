/*
 * Help screen shown while connecting a device. It shows a ViewPager of help pages from
 * HelpPagerAdapter, a page indicator and a button that closes the screen. Each page change swaps
 * the indicator image. On the page at index 2, the indicator is hidden and the button shown.
 * Clicking the button records an analytics event and pops this fragment off the back stack.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;
import com.quavorio.hkconnectplus.ui.adapter.HelpPagerAdapter;

public class HelpToConnectBLEDeviceFragment extends HKBaseFragment implements
        View.OnClickListener {


    public static final String TAG = HelpToConnectBLEDeviceFragment.class
            .getSimpleName();
    private ViewPager viewPager;
    private ImageView indicatorImageView;
    private LinearLayout mLayoutIndicator;
    TextView gotItTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registers itself directly because this override does not call super.onCreateView.
        super.updateCurrentView(this);
        final View view = inflater.inflate(
                R.layout.fragment_help_to_connect_bledevice, container, false);

        viewPager = view.findViewById(R.id.speaker_view_pager);
        gotItTextView = view.findViewById(R.id.got_it_text_view);
        mLayoutIndicator = view.findViewById(R.id.layoutIndicator);
        indicatorImageView = view.findViewById(R.id.iv_indicator0);
        gotItTextView.setOnClickListener(this);

        HelpPagerAdapter mAdapter = new HelpPagerAdapter(getActivity());
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive, so swiping back and forth
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        // The listener is added after setCurrentItem(0), so the starting state of the indicator
        // and the button comes from the layout, not from this code.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {


                // The indicator is made visible first, and changePageIndicator may hide it again.
                // For position 2 the net result is a hidden indicator and a visible button. For
                // any other position it is a visible indicator and a gone button.
                mLayoutIndicator.setVisibility(View.VISIBLE);
                changePageIndicator(pos);

                if(pos==2) {
                    gotItTextView.setVisibility(View.VISIBLE);
                }
                else
                    gotItTextView.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        analyticsTracking();

        return view;
    }

    public void analyticsTracking() {
        HKBaseActivity.getBaseActivity().setScreenName("BLE Help Screen");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.got_it_text_view) {
            HKBaseActivity.getBaseActivity().eventTracking("HelpToConnectBLEDeviceFragment", getResources().getString(R.string.help_screen_got_it_text) + " clicked", getResources().getString(R.string.help_screen_got_it_text) + " clicked");

            // The pop is skipped when DeviceDiscoveryManager is missing or reports the app not
            // running, so the screen then stays open.
            if (DeviceDiscoveryManager.getInstance() != null  && DeviceDiscoveryManager.getInstance().isAppRunning)
            {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Positions 0 and 1 select the indicator drawable. Position 2 hides the whole indicator
     * layout. Any other position leaves it unchanged.
     */
    private void changePageIndicator(int position) {
        switch (position) {
            case 0:
                indicatorImageView.setImageResource(R.drawable.switch_indicator_1);
                break;
            case 1:
                indicatorImageView.setImageResource(R.drawable.switch_indicator_2);

                break;
            case 2:
                mLayoutIndicator.setVisibility(View.INVISIBLE);

                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
