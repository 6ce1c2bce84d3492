/*
 * An immutable pair, set once by the constructor; toString prints both fields.
 */
package com.valvirex.shared.call;

/**
 * What the engine answers to a dial: whether the call was placed, and under which index.
 */
public class MakeCallResult {

    private final boolean succeed;

    private final int callIndex;

    public MakeCallResult(boolean succeed, int callIndex) {
        this.succeed = succeed;
        this.callIndex = callIndex;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public int getCallIndex() {
        return callIndex;
    }

    @Override
    public String toString() {
        return "MakeCallResult{succeed=" + succeed + ", callIndex=" + callIndex + "}";
    }
}
