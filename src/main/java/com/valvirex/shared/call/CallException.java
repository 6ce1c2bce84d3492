/*
 * Names the kinds of call failure, and each entry carries a string returned by getName.
 */
package com.valvirex.shared.call;

public enum CallException {
    exception_ExceedMaxCalls("exception_ExceedMaxCalls"),
    EXCEPTION_CALL_EXIST("EXCEPTION_CALL_EXIST"),
    exception_CallNotExist("exception_CallNotExist"),
    exception_HostUnknown("exception_HostUnknown"),
    exception_ConfigError("exception_ConfigError"),

    EXCEPTION_ALLOCATE_PORT("EXCEPTION_ALLOCATE_PORT"),
    exception_NetworkDisconnect("exception_NetworkDisconnect"),
    EXCEPTION_PARAM_ERROR("EXCEPTION_PARAM_ERROR"),

    EXCEPTION_TEL_INPUT_ILLEGAL("EXCEPTION_TEL_INPUT_ILLEGAL"),
    /**
     * Every entry's string equals its identifier except this one, whose string is
     * "SIGNAL_TIMEOUT", so name() and getName() differ only here.
     */
    EXCEPTION_SIGNAL_TIMEOUT("SIGNAL_TIMEOUT");

    private String name;

    CallException(String name) {
        this.name = name;
    }

    public String getName(){
        return this.name;
    }
}
