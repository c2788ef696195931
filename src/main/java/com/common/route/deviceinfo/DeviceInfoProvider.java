/*
 * Route interface for device, SIM and network identifiers. Every getter returns a String except
 * roaming, which is a boolean, so callers parse or compare the text themselves.
 */
package com.common.route.deviceinfo;

/**
 * Route to the DeviceInfoProvider.
 */
public interface DeviceInfoProvider {
    String getAndroidId();

    String getBasicServiceSetID();

    String getDeviceId();

    String getHardwareSerialNumber();

    String getIpAddress();

    String getLine1Number();

    String getMac();

    String getNetworkOperatorName();

    String getOsCountryCode();

    String getReceivedSignalStrengthIndicator();

    String getServiceSetID();

    String getSimOperator();

    String getSimOperatorName();

    String getSimSerialNumber();

    String getSubscriberId();

    boolean isNetworkRoaming();
}
