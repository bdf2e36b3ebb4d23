/*
 * A device model that is rebuilt from a Parcel by handing the whole Parcel to the parent
 * constructor.
 */
package com.quavorio.hkconnectplus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;

public class DeviceModel extends HKDeviceModel
{
    private String modelName;

    protected DeviceModel(Parcel in)
    {
        super(in);
    }

    /**
     * Typed on the parent class, so code that unparcels HKDeviceModel through this creator gets
     * DeviceModel objects, while arrays keep the parent element type.
     */
    public static final Parcelable.Creator<HKDeviceModel> CREATOR = new Parcelable.Creator<HKDeviceModel>()
    {
        @Override
        public HKDeviceModel createFromParcel(Parcel in)
        {
            return new DeviceModel(in);
        }

        @Override
        public HKDeviceModel[] newArray(int size)
        {
            return new HKDeviceModel[size];
        }
    };
}
