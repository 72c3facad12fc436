package com.hk.zenvenix.common.livedata;

import androidx.lifecycle.LiveData;

/**
 * Read-only view of a MutableResult: observers see its values, only the owner sets them.
 */
public class Result<T> extends LiveData<T> {
    /**
     * When false, a null value is dropped instead of reaching the observers.
     */
    protected boolean allowNullValue;
}
