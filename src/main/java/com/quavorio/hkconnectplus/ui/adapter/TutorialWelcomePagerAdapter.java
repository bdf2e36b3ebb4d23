/*
 * Supplies the three tutorial welcome pages, inflating a separate layout for each position, while
 * the ViewPagerAdapter base attaches each view, adjusts its speaker image and removes it again.
 */
package com.quavorio.hkconnectplus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavorio.hkconnectplus.R;

public class TutorialWelcomePagerAdapter extends ViewPagerAdapter {

    public TutorialWelcomePagerAdapter(Context context) {
        super(context);

    }

    @Override
    protected View getView(int position, ViewGroup container) {

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = null;

        // The second layout must contain an ImageView with id device_speaker, because the base
        // adjusts it for position 1. Any position other than 0 to 2 returns null, and then no page
        // is added.
        switch (position) {
            case 0:
                view = inflater.inflate(R.layout.tutorial_pager_first, container, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.tutorials_pager_second, container, false);
                break;

            case 2:
                view = inflater.inflate(R.layout.tutorials_pager_third, container, false);
                break;
        }

        return view;
    }

    @Override
    public int getCount() {

        return 3;
    }

}
