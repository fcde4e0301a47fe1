/*
 * Stand-in for the oopsnointernet library, which no registry here serves: only the members that
 * the app calls.
 */
package org.imaginativeworld.oopsnointernet.callbacks;

/**
 * Told whether the device has a connection each time the dialog checks it.
 */
public interface ConnectionCallback {
    void hasActiveConnection(boolean hasActiveConnection);
}
