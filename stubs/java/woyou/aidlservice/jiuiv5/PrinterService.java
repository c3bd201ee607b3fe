/*
 * Stand-in for the Sunmi printer service (package woyou.aidlservice.jiuiv5, bound with the action
 * "woyou.aidlservice.jiuiv5.IWoyouService"), which is a device's system app, not a library Maven
 * Central serves. Instead of printing it keeps every byte sent to it, so a print can be read back:
 * getPrintedBytes(), or getPrintedText() (the bytes decoded as GBK, the receipts' charset, with
 * the ESC/GS command bytes left in). Each sendRAWData answers the callback with onRunResult(true).
 */
package woyou.aidlservice.jiuiv5;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class PrinterService extends Service {
    public static final String ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

    private static final IWoyouService.Stub BINDER = new IWoyouService.Stub() {
        @Override
        public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
            if (data != null) {
                synchronized (PRINTED) {
                    PRINTED.write(data, 0, data.length);
                }
            }
            if (callback != null) {
                callback.onRunResult(true);
            }
        }
    };

    /** The service's binder; a run without a service manager can hand it to the binding directly. */
    public static IBinder binder() {
        return BINDER;
    }

    public static byte[] getPrintedBytes() {
        synchronized (PRINTED) {
            return PRINTED.toByteArray();
        }
    }

    public static String getPrintedText() {
        return new String(getPrintedBytes(), Charset.forName("GBK"));
    }

    public static void clearPrinted() {
        synchronized (PRINTED) {
            PRINTED.reset();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }
}
