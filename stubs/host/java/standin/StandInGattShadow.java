/*
 * STAND-IN: hands each frame that the app writes to the stand-in speaker (StandInBluetooth).
 * Registered for Robolectric in robolectric.properties. Not part of the app; see README.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class StandInGattShadow extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean written = super.writeCharacteristic(characteristic);
        if (written) {
            StandInBluetooth.written(gatt, characteristic.getValue());
        }
        return written;
    }
}
