package com.jalrovik.app.base;

/**
 * A view that a presenter drives; screens implement the interfaces that extend it.
 */
public interface BaseView {
}
