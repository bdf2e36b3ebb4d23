/*
 * STAND-IN: the phone's Bluetooth adapter as a phone behaves: closing a profile proxy does not
 * call the listener's onServiceDisconnected (Robolectric's does). Registered in
 * robolectric.properties. Not part of the app; see README.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class StandInAdapterShadow extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
    }
}
