/*
 * Answers each NFC card-emulation command by calling native processNfc with the APDU bytes, a
 * readers JSON path in the app's files directory and the device model; the array that processNfc
 * returns is the response.
 */
package app.shell;

import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Keep;

@Keep
public class LtHostApduService extends HostApduService
{
    @Override
    public void onDeactivated(int reason) {}
    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras)
    {
        return processNfc(commandApdu, commandApdu.length, this.getFilesDir().getAbsolutePath() + "/NFC-readers.json", Build.MODEL);

    }
    private static native byte[] processNfc(byte[] commandApdu, int nSize, String szReadersJson, String nfc_model);

    static
    {
        System.loadLibrary("shi3a");
    }
}
