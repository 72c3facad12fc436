package com.hk.zenvenix.common.device.annotation;

import com.hk.zenvenix.common.service.annotation.IService;

/**
 * The device-data service, as ServiceManager holds it.
 */
public interface IDevicesService extends IService {
}
