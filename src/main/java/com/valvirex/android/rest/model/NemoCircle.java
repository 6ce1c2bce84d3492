package com.valvirex.android.rest.model;

/**
 * A device circle the service lists for the call screen.
 */
public class NemoCircle {
}
