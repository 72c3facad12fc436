package com.hk.zenvenix.common.service.annotation;

/**
 * Marker for every service that ServiceManager holds.
 */
public interface IService {
}
