// Stand-in for the start of a new app process, as far as the event bus goes: each test (and the
// launcher's run) begins with a new default EventBus. Robolectric keeps the app's classes, and so
// the bus's static default, for all tests of a sandbox, but it empties the main looper between
// tests: a main-thread delivery that a test leaves queued would otherwise keep the old bus's
// main-thread poster waiting for it, and hold back later tests' onEventMainThread deliveries.
// Registered in src/test/resources/META-INF/services.
package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

public class FreshEventBus implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // Found by name, so the static field in EventBus must be called defaultInstance or setup
        // fails. Clearing it makes the next getDefault() build a new bus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
}
