/*
 * Stand-in for the AccessEnabler error (a pay-TV sign-in service, not served here).
 */
package com.adobe.adobepass.accessenabler.api;

public class AccessEnablerException extends Exception {

    public AccessEnablerException(String message) {
        super(message);
    }
}
