package com.cisco.infinitevideo.api;

import java.io.IOException;

/**
 * An error reported by the back end, or a reply that could not be used.
 */
public class OmsException extends IOException
{
    public OmsException(String message)
    {
        super(message);
    }
}
