/*
 * Wraps one Android FragmentManager in a lazily created singleton and hands out fragments by
 * class-name string. init must be called first; until then getFragment returns null. Each lookup
 * first tries the FragmentManager by tag and builds a new fragment only when none is found, except
 * the scanning fragment, which is rebuilt every call.
 */
package com.quavorio.hkconnectplus.controllers;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.quavorio.hkconnectplus.ui.fragments.BluetoothDisabledFragment;
import com.quavorio.hkconnectplus.ui.fragments.ComingSoonFragment;
import com.quavorio.hkconnectplus.ui.fragments.DashboardHomeFragment;
import com.quavorio.hkconnectplus.ui.fragments.DifferentModeTutorialFragment;
import com.quavorio.hkconnectplus.ui.fragments.DownloadUpgradeFailedFragment;
import com.quavorio.hkconnectplus.ui.fragments.GetHelpFragment;
import com.quavorio.hkconnectplus.ui.fragments.HelpToConnectBLEDeviceFragment;
import com.quavorio.hkconnectplus.ui.fragments.NewSettingsMoreInfo;
import com.quavorio.hkconnectplus.ui.fragments.PartyModeTutorialPlayMusicFragment;
import com.quavorio.hkconnectplus.ui.fragments.PartyModeTutorialStartFragment;
import com.quavorio.hkconnectplus.ui.fragments.RestartFragment;
import com.quavorio.hkconnectplus.ui.fragments.ScanningBLEDeviceFragment;
import com.quavorio.hkconnectplus.ui.fragments.SettingRenameFragment;
import com.quavorio.hkconnectplus.ui.fragments.SpeakerDetailFragment;
import com.quavorio.hkconnectplus.ui.fragments.SpeakerRenameFragment;
import com.quavorio.hkconnectplus.ui.fragments.StereoModeTutorialFragment;
import com.quavorio.hkconnectplus.ui.fragments.StereoModeTutorialSetupChannelFragment;
import com.quavorio.hkconnectplus.ui.fragments.TransparentDashboardFragment;
import com.quavorio.hkconnectplus.ui.fragments.TutorialFragment;
import com.quavorio.hkconnectplus.ui.fragments.TutorialVoiceAssistantFragment;
import com.quavorio.hkconnectplus.ui.fragments.UpgradingSpeakerFragment;
import com.quavorio.hkconnectplus.ui.fragments.WhatsNewFragment;

public class HKFragmentManager {

    /**
     * Created on the first getInstance call and kept for the life of the process, so the
     * FragmentManager given to init is shared by every caller.
     */
    private static HKFragmentManager mInstance = null;

    private FragmentManager mFragmentManager;

    private HKFragmentManager() {}

    /**
     * Each call replaces the previous manager, so later lookups search only the most recently
     * supplied FragmentManager.
     */
    public void init(FragmentManager fragmentManager){
        mFragmentManager = fragmentManager;
    }


    public static HKFragmentManager getInstance(){
        if (mInstance == null){
            mInstance = new HKFragmentManager();
        }
        return mInstance;
    }


    /**
     * Returns the fragment already registered under the given tag, or a new one
     * when none exists. The scanning fragment is always created anew.
     */
    public Fragment getFragment(String fragmentClassName, Bundle argsBundle){
        // Both checks also keep the switch below safe, since switching on a null String would
        // throw a NullPointerException.
        if (mFragmentManager != null && fragmentClassName != null){
            // The class-name string doubles as the fragment tag, so reuse works only if the
            // fragment was added with its simple class name as the tag.
            Fragment fragment = mFragmentManager.findFragmentByTag(fragmentClassName);
            // This match ignores case but the switch below does not: "scanningbledevicefragment"
            // still yields a new scanning fragment, while "dashboardhomefragment" matches no case
            // and returns null. The scanning fragment also never receives argsBundle, because
            // setArguments is called only in the branch below.
            if (fragmentClassName.equalsIgnoreCase("ScanningBLEDeviceFragment")){
                fragment = new ScanningBLEDeviceFragment();
            }else if(fragment == null) {
                // A name with no matching case leaves fragment null, and null is returned.
                switch (fragmentClassName) {
                    case "DashboardHomeFragment":
                        fragment = new DashboardHomeFragment();
                        break;

                    case "SettingRenameFragment":
                        fragment = new SettingRenameFragment();
                        break;

                    case "BluetoothDisabledFragment":
                        fragment = new BluetoothDisabledFragment();
                        break;

                    case "HelpToConnectBLEDeviceFragment":
                        fragment = new HelpToConnectBLEDeviceFragment();
                        break;

                    case "SpeakerRenameFragment":
                        fragment = new SpeakerRenameFragment();
                        break;

                    case "TutorialVoiceAssistantFragment":
                        fragment = new TutorialVoiceAssistantFragment();
                        break;

                    case "ComingSoonFragment":
                        fragment = new ComingSoonFragment();
                        break;

                    case "GetHelpFragment":
                        fragment = new GetHelpFragment();
                        break;
                    case "SpeakerDetailFragment":
                        fragment = new SpeakerDetailFragment();
                        break;
                    case "TutorialFragment":
                        fragment = new TutorialFragment();
                        break;
                    case "NewSettingsMoreInfo":
                        fragment = new NewSettingsMoreInfo();
                        break;
                    case "DownloadUpgradeFailedFragment":
                        fragment = new DownloadUpgradeFailedFragment();
                        break;
                    case "UpgradingSpeakerFragment":
                        fragment = new UpgradingSpeakerFragment();
                        break;
                    case "RestartFragment":
                        fragment = new RestartFragment();
                        break;
                    case "WhatsNewFragment":
                        fragment = new WhatsNewFragment();
                        break;
                    case "DifferentModeTutorialFragment":
                        fragment = new DifferentModeTutorialFragment();
                        break;
                    case "StereoModeTutorialFragment":
                        fragment = new StereoModeTutorialFragment();
                        break;
                    case "StereoModeTutorialSetupChannelFragment":
                        fragment = new StereoModeTutorialSetupChannelFragment();
                        break;
                    case "TransparentDashboardFragment":
                        fragment = new TransparentDashboardFragment();
                        break;
                    case "PartyModeTutorialPlayMusicFragment":
                        fragment = new PartyModeTutorialPlayMusicFragment();
                        break;
                    case "PartyModeTutorialStartFragment":
                        fragment = new PartyModeTutorialStartFragment();
                        break;

                }
                // Arguments are applied only to a newly created fragment; a fragment found by tag
                // keeps its existing arguments, and the argsBundle passed in is ignored.
                if (argsBundle != null && fragment != null){
                    fragment.setArguments(argsBundle);
                }

            }
            // The result is either an existing fragment, a new one, or null; the method never adds
            // it to the manager, so the caller must commit a transaction with the same tag for
            // later lookups to find it.
            return fragment;
        }else {
            return null;
        }

    }
}
