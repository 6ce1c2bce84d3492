/*
 * Maps operation settings to the numbers stored for them, and each constant holds its number
 * behind getValue. No lookup from a number back to a constant exists here, so callers compare
 * getValue() with the stored int.
 */
package com.valvirex.android.rest.model;

/**
 * The settings an operation (a welcome image, a promotion layer) carries as numbers.
 */
public class OperationActivity {

    /**
     * How often an operation is shown.
     */
    public enum OperationActivityFrequency {
        /**
         * The values equal the ordinals today, but comparing through getValue keeps a reorder of
         * the constants from changing meaning.
         */
        EVERY_TIME(0),
        ONE_TIMES_ONE_DAY(1);

        private final int value;

        OperationActivityFrequency(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Whether an operation's image opens its link when tapped.
     */
    public enum OperationActivityClickable {
        FALSE(0),
        TRUE(1);

        private final int value;

        OperationActivityClickable(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
