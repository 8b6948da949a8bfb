package com.meltavex.mobile.rmsdk.core.base;

/**
 * Base of the API's answers; JsonUtils builds them from JSON through their JsonCreator constructors.
 */
public abstract class ResponseBase {
}
