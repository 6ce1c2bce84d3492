package com.valvirex.android.adapter;

/**
 * The call screen's adapter. WhiteboardControl only keeps it; nothing in the app calls a member
 * of it.
 */
public class JalrovikCallAdapter {
}
