package io.rong.imkit.manager;

/**
 * Stand-in for the chat kit's unread-count observer (io.rong.imkit.manager.IUnReadMessageObserver),
 * which cannot be had here. Called on the main thread with the unread count of the observed
 * conversation types.
 */
public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
