package com.meltavex.mobile.rmsdk.core.base;

import android.os.Bundle;

import com.meltavex.mobile.rmsdk.core.annotations.NeedSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.OptionalSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.exception.RRException;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A call of the API answered by a T. The subclass names the method with RestMethodName, its parameters
 * with RequiredParam and OptionalParam fields, and its session need with NoSessionKey, OptionalSessionKey
 * or NeedSessionKey.
 */
public abstract class RequestBase<T> {

    /**
     * The parameters as sent: "method", "v" and each parameter field that is set, as a string.
     */
    public RequestEntity getRequestEntity() throws RRException {
        RestMethodName method = getClass().getAnnotation(RestMethodName.class);
        if (method == null) {
            throw new RRException(getClass().getName() + " names no RestMethodName");
        }
        Bundle params = new Bundle();
        params.putString("method", method.value());
        params.putString("v", "1.0");
        for (Class<?> c = getClass(); c != RequestBase.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                RequiredParam required = field.getAnnotation(RequiredParam.class);
                OptionalParam optional = field.getAnnotation(OptionalParam.class);
                if (required == null && optional == null) {
                    continue;
                }
                String name = required != null ? required.value() : optional.value();
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    throw new RRException(e.toString());
                }
                if (value != null) {
                    params.putString(name, String.valueOf(value));
                } else if (required != null) {
                    throw new RRException("Parameter " + name + " of " + method.value() + " MUST be set");
                }
            }
        }
        return new RequestEntity(params, "text/plain");
    }

    /**
     * 0: no access token; 1: the access token when there is one; 2: a logged-in user is needed.
     */
    public int getSessinConfig() {
        if (getClass().isAnnotationPresent(NeedSessionKey.class)) {
            return 2;
        }
        return getClass().isAnnotationPresent(OptionalSessionKey.class) ? 1 : 0;
    }

    /**
     * The T of the subclass's RequestBase<T>, which the answer is parsed into.
     */
    public Type getGenericType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != RequestBase.class) {
            c = c.getSuperclass();
        }
        return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
