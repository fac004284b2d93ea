// Stand-in for greenrobot EventBus 2 under its obfuscated name c: one bus that keeps sticky events and delivers events by reflection to onEvent/onEventMainThread.
package de.greenrobot.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {
    private static final String TAG = "EventBus";
    private static c defaultInstance;

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<Class<?>, Object>();

    c() {
    }

    /** getDefault: the one bus shared with {@link EventBus#getDefault()}. */
    public static synchronized c a() {
        if (defaultInstance == null) {
            defaultInstance = new EventBus();
        }
        return defaultInstance;
    }

    /** registerSticky: subscribes the object's public onEvent* methods and hands it the sticky events they take. */
    public void a(Object subscriber) {
        if (isRegistered(subscriber)) {
            return;
        }
        for (Method method : subscriber.getClass().getMethods()) {
            String name = method.getName();
            if (!name.startsWith("onEvent") || method.getParameterTypes().length != 1
                    || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            boolean mainThread;
            if (name.equals("onEvent")) {
                mainThread = false;
            } else if (name.equals("onEventMainThread")) {
                mainThread = true;
            } else {
                continue;
            }
            Subscription subscription = new Subscription(subscriber, method, mainThread);
            subscriptions.add(subscription);
            for (Object sticky : stickyEvents.values()) {
                if (subscription.eventType.isInstance(sticky)) {
                    deliver(subscription, sticky);
                }
            }
        }
    }

    /** unregister: no event reaches the object afterwards, not even one already queued for the main thread. */
    public void b(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                subscription.active = false;
                subscriptions.remove(subscription);
            }
        }
    }

    /** postSticky: keeps the event as the latest of its class, then posts it. */
    public void d(Object event) {
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    /** removeStickyEvent(Class): drops and returns the sticky event of that class. */
    public <T> T a(Class<T> eventType) {
        return eventType.cast(stickyEvents.remove(eventType));
    }

    /** removeStickyEvent(Object): drops the event if it is still the sticky one of its class. */
    public boolean e(Object event) {
        return stickyEvents.remove(event.getClass(), event);
    }

    /** removeAllStickyEvents. */
    public void b() {
        stickyEvents.clear();
    }

    private boolean isRegistered(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                return true;
            }
        }
        return false;
    }

    private void post(Object event) {
        for (Subscription subscription : subscriptions) {
            if (subscription.eventType.isInstance(event)) {
                deliver(subscription, event);
            }
        }
    }

    private void deliver(final Subscription subscription, final Object event) {
        if (!subscription.mainThread || Looper.myLooper() == Looper.getMainLooper()) {
            invoke(subscription, event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (subscription.active) {
                        invoke(subscription, event);
                    }
                }
            });
        }
    }

    private static void invoke(Subscription subscription, Object event) {
        try {
            subscription.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Could not dispatch event " + event.getClass() + " to " + subscription.method, e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;
        final boolean mainThread;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method, boolean mainThread) {
            this.subscriber = subscriber;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
            this.mainThread = mainThread;
        }
    }
}
