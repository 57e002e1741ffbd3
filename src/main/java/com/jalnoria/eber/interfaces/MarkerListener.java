/*
 * Empty interface with no methods for listeners to implement.
 */
package com.jalnoria.eber.interfaces;

public interface MarkerListener {

}
