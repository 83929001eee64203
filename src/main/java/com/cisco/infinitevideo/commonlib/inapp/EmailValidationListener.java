package com.cisco.infinitevideo.commonlib.inapp;

/**
 * Result of checking the e-mail address that purchases are linked to.
 */
public interface EmailValidationListener {
    void onEmailValidationPassed();

    void onEmailValidationFailed();
}
