// Stand-in for greenrobot EventBus 2's EventBus: the real name of bus c; both names reach the same instance.
package de.greenrobot.event;

public class EventBus extends c {
    EventBus() {
    }

    public static EventBus getDefault() {
        return (EventBus) c.a();
    }
}
