/*
 * Builds the three pages of a help pager by hand. Each page inflates the same pager_item layout
 * and then sets its header, info and footer text, its illustration and its gradient visibility by
 * position. The ViewPager creates and attaches pages through instantiateItem, matches them to keys
 * through isViewFromObject and detaches them through destroyItem. The inflated root view is itself
 * the key that links these calls.
 */
package com.quavorio.hkconnectplus.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;

public class HelpPagerAdapter extends PagerAdapter {

    Context mContext;

    public HelpPagerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Uses the PagerAdapter default, which reports every page as unchanged, so
     * notifyDataSetChanged does not rebuild pages already shown.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with attachToRoot false, so the view is added only once, below, after its
        // contents are set.
        View layout = inflater.inflate(R.layout.pager_item, container, false);

        TextView headertext = layout.findViewById(R.id.header_text);
        TextView headerinfotext = layout.findViewById(R.id.header_info_text);
        TextView footerinfotext = layout.findViewById(R.id.footer_info_text);

        ImageView helpimage = layout.findViewById(R.id.help_speaker_image);

        View gradientView = layout.findViewById(R.id.gradient_view);

        // Only the third page shows the gradient overlay. Any other position would keep the
        // layout's defaults, but getCount limits the pager to these three.
        switch (position) {
            case 0:
                headertext.setText(R.string.help_screen_1_header_text);
                headerinfotext.setText(R.string.help_screen_1_header_info_text);
                footerinfotext.setText(R.string.help_screen_1_footer_text);
                gradientView.setVisibility(View.GONE);
                helpimage.setImageResource(R.drawable.press_bluetooth_s_t_e_p_illustration_copy_2);
                break;
            case 1:
                headertext.setText(R.string.help_screen_2_header_text);
                headerinfotext.setText(R.string.help_screen_1_header_info_text);
                gradientView.setVisibility(View.GONE);
                footerinfotext.setText(R.string.help_screen_2_footer_text);
                helpimage.setImageResource(R.drawable.press_power_s_t_e_p_illustration);
                break;
            case 2:
                headertext.setText(R.string.help_screen_3_header_text);
                headerinfotext.setText(R.string.help_screen_1_header_info_text);
                gradientView.setVisibility(View.VISIBLE);
                footerinfotext.setText(R.string.help_screen_3_footer_text);
                helpimage.setImageResource(R.drawable.pair_bluetooth_s_t_e_p_illustration);
        }

        ((ViewPager) container).addView(layout);


        return layout;


    }


    @Override
    public int getCount() {
        return 3;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The cast requires the root of pager_item to be a RelativeLayout; otherwise a
        // ClassCastException is thrown when a page is removed.
        container.removeView((RelativeLayout) object);
    }

}
