/*
 * Lets the user rename the main connected speaker. The name field starts with the device's current
 * name. On the keyboard's Done action the text is trimmed; an empty name puts the old one back,
 * and a long name is cut to 16 bytes by getLimitedString. The name is then sent through
 * RenameDeviceOperation on the main device model, and onEngineResult shows an alert on success or
 * a toast on failure. The isonSaveInstance flag is set in onSaveInstanceState and onStop and
 * cleared in onResume, so a fragment that comes back after being stopped pops itself off the back
 * stack.
 */
package com.quavorio.hkconnectplus.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavorio.hkconnectplus.HKConnectBaseApplication;
import com.quavorio.hkconnectplus.R;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.operations.RenameDeviceOperation;
import com.quavorio.hkconnectplus.engine.parser.ProductColourIconParser;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity;
import com.quavorio.hkconnectplus.ui.activities.HKBaseActivity;

/**
 * One listener instance serves the clear, info and down-arrow views, and onClick tells them apart
 * by view id.
 */
public class SettingRenameFragment extends HKBaseFragment implements View.OnClickListener {

    public static final String TAG = SettingRenameFragment.class.getSimpleName();

    private ImageView infoIconImageView;

    private ImageView mDownArrowImageView;

    private ImageView speakerImageView;

    private EditText speakerName;
    private RenameDeviceOperation renameDeviceOperation;
    /**
     * Linked both ways with renameDeviceOperation in onCreateView, so onEngineResult can recognise
     * the operation through getCurrentOperation.
     */
    private BaseResult renameDeviceResult;
    /**
     * True from onSaveInstanceState or onStop until the end of onResume.
     */
    private boolean isonSaveInstance;
    private TextView mInputSpeakerHelp;
    /**
     * Created in onCreate, which runs before onCreateView, so it posts to the thread that created
     * the fragment.
     */
    private Handler mHandler;
    /**
     * Captured once in onCreateView for the prefill and the icon lookup; the Done handler reads
     * the main model from HKDeviceManager again instead.
     */
    HKDeviceModel HKDeviceModel;
    private ImageButton crossImageButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.updateCurrentView(this);
        HKDeviceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
        View speakerRenamingView = inflater.inflate(R.layout.setting_rename_layout, container, false);

        speakerName = speakerRenamingView.findViewById(R.id.speaker_name_edit_text);
        // The font is loaded from the assets again each time the view is built.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
        speakerName.setTypeface(font);
        mInputSpeakerHelp = speakerRenamingView.findViewById(R.id.speaker_input_help);
        crossImageButton = speakerRenamingView.findViewById(R.id.small_cross_view);
        infoIconImageView = speakerRenamingView.findViewById(R.id.info_icon_image_view);
        infoIconImageView.setOnClickListener(this);
        speakerImageView = speakerRenamingView.findViewById(R.id.speaker_foreground_imageView);
        // Focus and selection are set before showSoftKeyboard so typing goes straight into the
        // name field.
        speakerName.requestFocus();
        speakerName.setSelected(true);

        showSoftKeyboard(speakerName);

        renameDeviceOperation = new RenameDeviceOperation();

        // The result only stores whatever code it is given; onEngineResult reads it back through
        // getResultCode.
        renameDeviceResult = new BaseResult() {

            @Override
            public void setResultCode(ResultCode resultCode) {
                this.resultCode = resultCode;
            }

        };
        renameDeviceOperation.setResult(renameDeviceResult);

        renameDeviceResult.setCurrentOperation(renameDeviceOperation);
        // Prefills only a non-empty name and puts the cursor after its last character.
        if(HKDeviceModel.getDeviceName() != null && !HKDeviceModel.getDeviceName().isEmpty()){
            speakerName.setText(HKDeviceModel.getDeviceName());
            speakerName.setSelection(speakerName.length());
        }

        // With no icon model for this product and model id, the layout's own image stays;
        // getIdentifier returns 0 when no drawable has that name.
        if(ProductColourIconParser.getProductColourIconModel(HKDeviceModel.getProductId(), HKDeviceModel.getModelId()) != null) {
            String resourceName = ProductColourIconParser.getProductColourIconModel(HKDeviceModel.getProductId(), HKDeviceModel.getModelId()).getSpeakerIconResourceFileName();
            speakerImageView.setImageResource(getResources().getIdentifier(resourceName, "drawable", HKConnectBaseApplication.getAppContext().getPackageName()));
        }

        speakerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every path returns false, so the Done action is never reported as consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Without a write characteristic on the main model, pressing Done sends
                    // nothing.
                    if (HKDeviceManager.getInstance().getMainDeviceEngineModel().getmWriteCharacteristic() != null) {
                        if (speakerName.getText().toString() != null) {
                            String newName = speakerName.getText().toString().trim();
                            // A name of only spaces trims to "", so the current device name is
                            // restored and no rename is sent.
                            if(newName != null && newName.equals("")){
                                speakerName.setText(HKDeviceManager.getInstance().getMainDeviceEngineModel().getDeviceName());
                                speakerName.setSelection(speakerName.length());
                                return false;
                            }
                            // The device name may hold at most 16 bytes
                            if(newName != null && newName.getBytes().length > 16){
                                newName = getLimitedString(newName);
                                speakerName.setText(newName);
                                speakerName.setSelection(speakerName.length());
                            }
                            // The name is set before performOperation runs, and the operation is
                            // then recorded as the model's current one.
                            renameDeviceOperation.setDeviceName(newName);
                            Logger.d("Rename to " + newName);
                            renameDeviceOperation.performOperation(SettingRenameFragment.this, renameDeviceOperation, HKDeviceManager.getInstance().getMainDeviceEngineModel());
                            HKDeviceManager.getInstance().getMainDeviceEngineModel().setCurrentOperation(renameDeviceOperation);
                            // The cursor is hidden once the rename has been sent.
                            speakerName.setCursorVisible(false);
                        }
                    }
                }
                return false;
            }
        });

        mDownArrowImageView = speakerRenamingView.findViewById(R.id.down_arrow_image_view);
        mDownArrowImageView.setOnClickListener(this);
        crossImageButton.setOnClickListener(this);

        analyticsTracking();

        return speakerRenamingView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is set before super so a pending delayed pop will skip itself.
        isonSaveInstance = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Pops the screen 5000 ms later unless the state has been saved by then, because
     * FragmentManager throws IllegalStateException on that action after onSaveInstanceState.
     */
    private void popScreenAfter5Sec() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isonSaveInstance) {
                    getFragmentManager().popBackStack();
                    mHandler = null;
                }
            }
        }, 5000);

    }

    public void analyticsTracking() {
        HKBaseActivity.getBaseActivity().setScreenName("SpeakerRename Screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((DashboardActivity) getActivity()).getSupportActionBar().hide();
        // A resume after a stop pops this screen instead of showing it again; the flag is then
        // cleared.
        if (isonSaveInstance) {
            getFragmentManager().popBackStack();
        }
        isonSaveInstance = false;
    }

    public void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) HKConnectBaseApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) HKConnectBaseApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED is passed to a toggle, so a keyboard that is already showing gets
            // hidden; the view is only checked for null.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.small_cross_view:
                // Clearing sends nothing; pressing Done on the empty field restores the current
                // name.
                speakerName.setText("");
                break;
            case R.id.info_icon_image_view:
                HKBaseActivity.getBaseActivity().replaceFragmentNoAnimation("NewSettingsMoreInfo", null, true);
                HKBaseActivity.getBaseActivity().eventTracking("JBL BoomBox SpeakerDetail Screen", "JBL_BoomBox_Settings_More_Info_Button_Clicked", " ");
                break;
            case R.id.down_arrow_image_view:
                // The keyboard is hidden before the pop so it does not stay over the previous
                // screen.
                hideSoftKeyboard(v);
                HKBaseActivity.getBaseActivity().eventTracking("SpeakerRename Screen", getResources().getString(R.string.down_arrow_pop_back_stack),
                        getResources().getString(R.string.down_arrow_pop_back_stack));
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With a hardware keyboard attached the cursor shows, with one hidden it is hidden, and
        // any other value leaves it as it is.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            speakerName.setCursorVisible(true);
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            speakerName.setCursorVisible(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the fragment so that onResume pops it when the user comes back.
        isonSaveInstance = true;
        hideSoftKeyboard(speakerName);
    }

    @Override
    public void onEngineResult(BaseResult result) {
        super.onEngineResult(result);
        // Results can arrive after the fragment is detached, and then getResources would fail, so
        // they are ignored.
        if (!this.isAdded()) {
            return;
        }

        // Only SUCCESS and FAIL for a RenameDeviceOperation act; any other code or operation is
        // ignored.
        switch (result.getResultCode()) {
            case SUCCESS:
                if (result.getCurrentOperation() instanceof RenameDeviceOperation) {
                    // The UI work is posted with runOnUiThread, so it runs on the UI thread
                    // whatever thread delivered the result.
                    HKBaseActivity.getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HKBaseActivity.getBaseActivity().showAlertDialog("SettingRenameFragment", null);
                            // The fragment may have been left since the check above.
                            if (isAdded()) {
                                HKBaseActivity.getBaseActivity().eventTracking("SpeakerRename Screen", getResources().getString(R.string.speaker_rename_success));
                                HKBaseActivity.getBaseActivity().customEventTracking("SpeakerRename Screen", 5, getResources().getString(R.string.event_rename));
                            }
                        }
                    });
                }
                break;
            case FAIL:
                if (result.getCurrentOperation() instanceof RenameDeviceOperation) {
                    HKBaseActivity.getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HKBaseActivity.getBaseActivity().eventTracking("SpeakerRename Screen", getResources().getString(R.string.speaker_rename_failed));
                            // The toast uses the application context, so it does not depend on
                            // this activity.
                            Toast.makeText(HKConnectBaseApplication.getAppContext(), getString(R.string.rename_operation_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    /**
     * Keeps whole chars while the default-charset encoding stays within 16 bytes and drops the
     * char that would overflow it, with its high surrogate when it is the second half of a pair.
     * With UTF-8, 15 ASCII chars plus "é" is 17 bytes, so "é" is dropped and 15 bytes are kept.
     * A name already within the limit is returned unchanged.
     */
    private String getLimitedString(String newName) {
        StringBuilder resultTemp = new StringBuilder();
        // Each step re-encodes the whole prefix, so the byte count covers every character added so
        // far.
        for(int i=0; i<newName.length(); i++){
            resultTemp.append(newName.charAt(i));
            if(resultTemp.toString().getBytes().length > 16){
                int end = resultTemp.length()-1;
                // An emoji is two chars. If its low half is what overflows, end steps back over
                // the high half too, and no lone surrogate is kept.
                if (Character.isLowSurrogate(resultTemp.charAt(end)) && end > 0 && Character.isHighSurrogate(resultTemp.charAt(end-1))) {
                    end--;
                }
                return resultTemp.substring(0, end);
            }
        }
        // The whole name fit within 16 bytes, so it comes back unchanged.
        return resultTemp.toString();
    }
}
