/*
 * Base for parsers that turn a raw reply body into a License. The protected constants are JSON key
 * names for subclasses to read.
 */
package com.zendezo.slideit.rest;

import com.zendezo.slideit.access.License;

public abstract class  BaseResponseParser {
    protected final String responseCodeKey = "ResponseCode";
    protected final String errorMessageKey = "ErrorMessage";
    protected final String responseMessageKey = "ResponseMessage";
    protected final String licenseDataKey = "LicenseData";
    protected final String signatureKey = "Signature";
    protected final String isFirstActivationKey  = "IsFirstActivation";

    public BaseResponseParser() {}

    public abstract  License parseResponse(byte[] content);
}
