/*
 * Callback pair that a host implements; each method receives one int flag from the sender.
 */
package au.com.pellelin;

/**
 * Host of the bottom sheets. sendInput(1) reports a chosen delivery location and sendInputs(1) a
 * chosen collection store.
 */
public interface MyResultReceiver {
    void sendInput(int lInput);

    void sendInputs(int sInput);
}
