package com.callalin.core.requestpostman.constants;

/**
 * HTTP method of a postman request.
 */
public enum NXToyRequestMethod {
    GET, POST
}
