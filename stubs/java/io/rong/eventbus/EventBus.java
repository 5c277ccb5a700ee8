package io.rong.eventbus;

/**
 * Stand-in for the event bus bundled with the chat SDK, which cannot be had here. It hands on to
 * greenrobot EventBus 2.4, whose convention it follows: subscribers declare
 * {@code public void onEventMainThread(T event)} and receive posted objects of type T on the
 * main thread.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final de.greenrobot.event.EventBus bus = new de.greenrobot.event.EventBus();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
