/*
 * Gives the service framework its user service for the Tap channel, building a fresh
 * TapUserService on each create call.
 */
package com.hk.zenvenix.channel.tap;

import com.hk.zenvenix.common.service.annotation.IServiceConfig;
import com.hk.zenvenix.service.annotation.IUserService;

public class TapUserServiceConfig implements IServiceConfig<IUserService> {
    @Override
    public IUserService create() {
        return new TapUserService();
    }
}
