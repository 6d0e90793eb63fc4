package com.parse;

/**
 * Robolectric makes the Application again for each test, and Parse refuses a second set-up while
 * the first stands: this undoes it after each test.
 */
public final class ParseReset {

    private ParseReset() {
    }

    public static void destroy() {
        // Parse would unregister the queue's network-state receiver, which Robolectric never granted
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
