/*
 * Common reply envelope with success flag, string error code, message and exception text; the
 * error code is parsed to an int once and cached, and every predicate builds on that number.
 */
package com.quatenix.office.gcs.server;

public class ServerResponse
{
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_CLIENT = -1000000;
    public static final int ERROR_CODE_LOGIN_CLOSED = 100;
    public static final int ERROR_CODE_LOGIN = 100;
    public static final int ERROR_CODE_DOMAIN = 101;
    public static final int ERROR_CODE_UNAUTHORIZED = 2002;
    public static final int ERROR_CODE_DUPLICATED_FOLDER_EXIST = 8;
    public static final int ERROR_CODE_DUPLICATED_FILE_EXIST = 9;
    public static final int ERROR_CODE_SHARED_URL_EXPIRED = 40003;

    public boolean success;
    public String errorCode;
    public String message;
    public String exception;


    /**
     * Integer.MIN_VALUE means not yet parsed; after the first call, later changes to errorCode are
     * not picked up.
     */
    private int _errorCodeInt = Integer.MIN_VALUE;
    public final int getErrorCodeInt()
    {
        if (_errorCodeInt == Integer.MIN_VALUE)
        {
            try
            {
                // Example: "101" parses to 101, making isDomainError true; null or "abc" throws
                // NumberFormatException and caches ERROR_CODE_CLIENT.
                _errorCodeInt = Integer.parseInt(errorCode);
            }
            catch (NumberFormatException e)
            {
                _errorCodeInt = ERROR_CODE_CLIENT;
            }
        }

        return _errorCodeInt;
    }


    public final boolean isLoginError()
    {
        return getErrorCodeInt() == ERROR_CODE_LOGIN;
    }


    public final boolean isDomainError()
    {
        return getErrorCodeInt() == ERROR_CODE_DOMAIN;
    }

    public final boolean isSuccess()
    {
        // Looks only at errorCode, not the success field: success false with errorCode "0" still
        // counts as success.
        return getErrorCodeInt() == ERROR_CODE_SUCCESS;
    }


    public final boolean isError()
    {
        return !isSuccess();
    }


}
