/*
 * Holds a single shared table of drawable resource ids, the frames named devicedetection_frame_01
 * to devicedetection_frame_69. Each frame appears exactly once. The array order is not the numeric
 * order of the names: it begins 01, 02, 13, 24, 35, 46, 57, 67, 68, 69 and then runs through the
 * remaining numbers in ascending order. Any code that steps through the array therefore shows the
 * frames in the listed order, not by file name.
 */
package com.quavorio.hkconnectplus.utils;

import com.quavorio.hkconnectplus.R;

public class Utility {

    /**
     * Holds 69 ids, so a valid index runs from 0 to 68, and wrapping with index %
     * SCANNING_IMAGE_RESOURCES.length keeps a counter in range. The field is public, static and
     * not final, and array elements can be changed anyway, so any class can replace or alter this
     * table for every caller. Adding or removing a frame changes the length, so code should use
     * the length field rather than a fixed count. The ids are resolved through R at compile time.
     */
    public static int[] SCANNING_IMAGE_RESOURCES = new int[]{R.drawable.devicedetection_frame_01,
            R.drawable.devicedetection_frame_02,
            R.drawable.devicedetection_frame_13,
            R.drawable.devicedetection_frame_24,
            R.drawable.devicedetection_frame_35,
            R.drawable.devicedetection_frame_46,
            R.drawable.devicedetection_frame_57,
            R.drawable.devicedetection_frame_67,
            R.drawable.devicedetection_frame_68,
            R.drawable.devicedetection_frame_69,
            R.drawable.devicedetection_frame_03,
            R.drawable.devicedetection_frame_04,
            R.drawable.devicedetection_frame_05,
            R.drawable.devicedetection_frame_06,
            R.drawable.devicedetection_frame_07,
            R.drawable.devicedetection_frame_08,
            R.drawable.devicedetection_frame_09,
            R.drawable.devicedetection_frame_10,
            R.drawable.devicedetection_frame_11,
            R.drawable.devicedetection_frame_12,
            R.drawable.devicedetection_frame_14,
            R.drawable.devicedetection_frame_15,
            R.drawable.devicedetection_frame_16,
            R.drawable.devicedetection_frame_17,
            R.drawable.devicedetection_frame_18,
            R.drawable.devicedetection_frame_19,
            R.drawable.devicedetection_frame_20,
            R.drawable.devicedetection_frame_21,
            R.drawable.devicedetection_frame_22,
            R.drawable.devicedetection_frame_23,
            R.drawable.devicedetection_frame_25,
            R.drawable.devicedetection_frame_26,
            R.drawable.devicedetection_frame_27,
            R.drawable.devicedetection_frame_28,
            R.drawable.devicedetection_frame_29,
            R.drawable.devicedetection_frame_30,
            R.drawable.devicedetection_frame_31,
            R.drawable.devicedetection_frame_32,
            R.drawable.devicedetection_frame_33,
            R.drawable.devicedetection_frame_34,
            R.drawable.devicedetection_frame_36,
            R.drawable.devicedetection_frame_37,
            R.drawable.devicedetection_frame_38,
            R.drawable.devicedetection_frame_39,
            R.drawable.devicedetection_frame_40,
            R.drawable.devicedetection_frame_41,
            R.drawable.devicedetection_frame_42,
            R.drawable.devicedetection_frame_43,
            R.drawable.devicedetection_frame_44,
            R.drawable.devicedetection_frame_45,
            R.drawable.devicedetection_frame_47,
            R.drawable.devicedetection_frame_48,
            R.drawable.devicedetection_frame_49,
            R.drawable.devicedetection_frame_50,
            R.drawable.devicedetection_frame_51,
            R.drawable.devicedetection_frame_52,
            R.drawable.devicedetection_frame_53,
            R.drawable.devicedetection_frame_54,
            R.drawable.devicedetection_frame_55,
            R.drawable.devicedetection_frame_56,
            R.drawable.devicedetection_frame_58,
            R.drawable.devicedetection_frame_59,
            R.drawable.devicedetection_frame_60,
            R.drawable.devicedetection_frame_61,
            R.drawable.devicedetection_frame_62,
            R.drawable.devicedetection_frame_63,
            R.drawable.devicedetection_frame_64,
            R.drawable.devicedetection_frame_65,
            R.drawable.devicedetection_frame_66
    };
}
