/*
 * Gives each device type a fixed number. The name and the number are two separate encodings, and
 * neither depends on the order of declaration.
 */
package com.valvirex.shared;

/**
 * The kinds of endpoint a call or a contact can be. The name is the suffix of a remote URI
 * ("1234@SOFT"); the value is the number the server and the stored records use (a soft client is
 * 1, as the scheduled meeting's own participant says).
 */
public enum DeviceType {
    SOFT(1),
    HARD(2),
    CONFNO(3),
    GROUP(4),
    H323(5),
    BRUCE(6),
    TVBOX(7),
    NEMONO(8),
    SHTL(9),
    PSTNGW(10),
    DESK(11);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    /**
     * The explicit number, not the ordinal: SOFT gives 1 while its ordinal is 0.
     */
    public int getValue() {
        return value;
    }

    /**
     * Whether a device type name, as the call-URL answer gives it, is a group conference.
     */
    public static boolean isGroup(String deviceType) {
        // Comparing from the constant's side makes a null argument give false. The match is exact
        // and case-sensitive, so "GROUP" is a group and "group" is not.
        return GROUP.name().equals(deviceType);
    }
}
