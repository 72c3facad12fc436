package com.hk.zenvenix.common.livedata;

/**
 * A Result whose owner sets the value (on the main thread). A null value is dropped unless the
 * Builder allowed it.
 */
public class MutableResult<T> extends Result<T> {

    @Override
    public void setValue(T value) {
        if (value == null && !allowNullValue) {
            return;
        }
        super.setValue(value);
    }

    public static class Builder<T> {
        private boolean allowNullValue;

        public Builder<T> setAllowNullValue(boolean allowNullValue) {
            this.allowNullValue = allowNullValue;
            return this;
        }

        public MutableResult<T> create() {
            MutableResult<T> result = new MutableResult<>();
            result.allowNullValue = allowNullValue;
            return result;
        }
    }
}
