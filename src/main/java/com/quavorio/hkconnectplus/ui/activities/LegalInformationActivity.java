/*
 * Shows two agreement lines with tappable link text, a checkbox for each, and a next button that
 * stays dimmed and disabled until both boxes are checked. Both checkboxes share one change
 * listener, which reads both box states on every change, so toggling either box, directly or
 * through its row, re-evaluates the button. Tapping the link part of a line opens the matching
 * full-text screen. Tapping the enabled button stores the agreed flag, opens the dashboard and
 * finishes this screen. Every listener reads view fields that onCreate assigns.
 */
package com.quavorio.hkconnectplus.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.storage.HKConnectPreferences;
import com.quavorio.hkconnectplus.utils.Clickable;
import com.quavorio.hkconnectplus.utils.DisplayHelper;

public class LegalInformationActivity extends AppCompatActivity {
    private TextView mEULAText;
    private TextView mPrivacyText;
    private CheckBox mEULABox;
    private CheckBox mPrivacyBox;
    private TextView mNextBtn;
    private LinearLayout mEULALayout;
    private LinearLayout mPrivacyLayout;
    /**
     * Lets a tap anywhere on the EULA row flip its checkbox; setChecked fires
     * mOnCheckedChangeListener, so the next button updates as well.
     */
    private View.OnClickListener mEULALayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEULABox.isChecked()) {
                mEULABox.setChecked(false);
            } else {
                mEULABox.setChecked(true);
            }
        }
    };
    /**
     * Same row toggle for the privacy checkbox, which also goes through the shared change
     * listener.
     */
    private View.OnClickListener mPrivacyLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPrivacyBox.isChecked()) {
                mPrivacyBox.setChecked(false);
            } else {
                mPrivacyBox.setChecked(true);
            }
        }
    };
    /**
     * Ignores the isChecked argument and checks both boxes, so it gives the same answer whichever
     * box changed. An alpha of 105 out of 255 leaves the background and white text at about 41%
     * opacity, while 0xFF restores them fully.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mEULABox.isChecked() && mPrivacyBox.isChecked()) {
                mNextBtn.setEnabled(true);
                mNextBtn.getBackground().setAlpha(0xFF);
                mNextBtn.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));

            } else {
                mNextBtn.setEnabled(false);
                mNextBtn.getBackground().setAlpha(105);
                mNextBtn.setTextColor(Color.argb(105, 0xFF, 0xFF, 0xFF));
            }
        }
    };
    /**
     * Attached only to the link span of the EULA line, so plain text outside the span does not
     * open EulaActivity.
     */
    private View.OnClickListener eulaOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            startActivity(new Intent(LegalInformationActivity.this, EulaActivity.class));
        }
    };
    private View.OnClickListener privacyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            startActivity(new Intent(LegalInformationActivity.this, PrivacyPolicyActivity.class));
        }
    };
    /**
     * Reachable only while the button is enabled, which means both boxes are checked. The flag is
     * written before leaving, and finish() removes this screen, so going back from the dashboard
     * does not return here.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HKConnectPreferences.setBoolean("legal_info_agreed", true, LegalInformationActivity.this);
            goDiscovery(LegalInformationActivity.this);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_information);
        mEULAText = (TextView) findViewById(R.id.eula_text);
        String eulaStr = getResources().getString(R.string.eula_msg);
        SpannableString spannableString = new SpannableString(eulaStr);
        // The message must contain "End"; the span runs from its first occurrence to the end. For
        // example, with "End" at index 25 in a 40-character string, characters 25 to 39 become the
        // link.
        int indexFirst = eulaStr.indexOf("End");
        int indexLast = eulaStr.length();
        spannableString.setSpan(new Clickable(eulaOnClickListener, getResources().getColor(R.color.text_color_setting_screen)),
                indexFirst, indexLast, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the Clickable span; the transparent highlight hides
        // the tint shown while it is pressed.
        mEULAText.setMovementMethod(LinkMovementMethod.getInstance());
        mEULAText.setHighlightColor(Color.TRANSPARENT);
        mEULAText.setText(spannableString);

        mPrivacyText = (TextView) findViewById(R.id.privacy_text);
        String PrivacyStr = getResources().getString(R.string.privacy_msg);
        SpannableString PrivacyStrSS = new SpannableString(PrivacyStr);
        // The privacy link likewise starts at the first occurrence of the searched word and runs
        // to the end of the message.
        indexFirst = PrivacyStr.indexOf("Harman");
        indexLast = PrivacyStr.length();
        PrivacyStrSS.setSpan(new Clickable(privacyOnClickListener, getResources().getColor(R.color.text_color_setting_screen)),
                indexFirst, indexLast, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacyText.setHighlightColor(Color.TRANSPARENT);
        mPrivacyText.setText(PrivacyStrSS);

        mEULABox = (CheckBox) findViewById(R.id.eula_box);
        Drawable drawableEULA = getResources().getDrawable(R.drawable.eula_checkbox_style);
        // Both checkbox drawables are 30 dp square, converted to pixels; setCompoundDrawables
        // draws with the bounds set here.
        int width = DisplayHelper.dip2px(this, 30.0F);
        int height = DisplayHelper.dip2px(this, 30.0F);
        drawableEULA.setBounds(0, 0, width, height);
        mEULABox.setCompoundDrawables(drawableEULA, null, null, null);
        mEULABox.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mPrivacyBox = (CheckBox) findViewById(R.id.privacy_box);
        Drawable drawablePrivacy = getResources().getDrawable(R.drawable.eula_checkbox_style);
        // Reuses the width and height computed for the EULA box.
        drawablePrivacy.setBounds(0, 0, width, height);
        mPrivacyBox.setCompoundDrawables(drawablePrivacy, null, null, null);
        mPrivacyBox.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mNextBtn = (TextView) findViewById(R.id.next_action_button);
        mNextBtn.setOnClickListener(mClickListener);
        // Matches the disabled state the shared listener sets, because no change event fires until
        // a box is toggled.
        mNextBtn.setEnabled(false);
        mNextBtn.getBackground().setAlpha(105);
        mNextBtn.setTextColor(Color.argb(105, 0xFF, 0xFF, 0xFF));

        mEULALayout = (LinearLayout) findViewById(R.id.eula_layout);
        mEULALayout.setOnClickListener(mEULALayoutClickListener);

        mPrivacyLayout = (LinearLayout) findViewById(R.id.privacy_layout);
        mPrivacyLayout.setOnClickListener(mPrivacyLayoutClickListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling finishes the activity, the whole process is ended, so
        // backing out here closes the app.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * The context only builds the Intent; startActivity is called on this activity.
     */
    private void goDiscovery(Context context) {
        Intent intent = new Intent(context, DashboardActivity.class);
        startActivity(intent);
    }
}
