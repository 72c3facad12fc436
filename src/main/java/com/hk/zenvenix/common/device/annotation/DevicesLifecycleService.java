package com.hk.zenvenix.common.device.annotation;

/**
 * The device-data service DeviceManager registers with ServiceManager.
 */
public class DevicesLifecycleService implements IDevicesService {
}
