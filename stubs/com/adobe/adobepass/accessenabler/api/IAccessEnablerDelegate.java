/*
 * Stand-in for the AccessEnabler delegate contract (a pay-TV sign-in service, not served here):
 * the callbacks through which AccessEnabler answers. A status of 1 means success, 0 failure.
 */
package com.adobe.adobepass.accessenabler.api;

import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;

public interface IAccessEnablerDelegate {

    void setRequestorComplete(int status);

    void setAuthenticationStatus(int status, String errorCode);

    void setToken(String token, String resourceId);

    void tokenRequestFailed(String resourceId, String errorCode, String errorDescription);

    /** The providers to choose from; each can be passed on as text with Mvpd.serialize. */
    void displayProviderDialog(ArrayList<Mvpd> mvpds);

    /** A page for the app to open: the provider's login page, or its logout page. */
    void navigateToUrl(String url);

    void sendTrackingData(String event, ArrayList<String> data);
}
