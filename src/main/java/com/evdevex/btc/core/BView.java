package com.evdevex.btc.core;

/**
 * Marker for the views a BPresenter drives; every screen's view interface extends it.
 */
public interface BView {
}
