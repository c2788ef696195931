/*
 * Starts log recording by getting the CryptoUtil instance for the given context and calling its
 * startRecord with a null argument.
 */
package app.provider;

import android.content.Context;

import com.common.route.log.LogRecordProvider;

import logrecord.CryptoUtil;

public class LogRecordProviderImp implements LogRecordProvider {
    @Override
    public void startRecord(Context context) {
        CryptoUtil cryptImp = CryptoUtil.getInstance(context);
        cryptImp.startRecord(null);
    }
}
