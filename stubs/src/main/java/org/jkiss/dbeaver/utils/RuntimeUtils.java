// Stand-in for the host platform's RuntimeUtils: only the members this project uses.
package org.jkiss.dbeaver.utils;

public class RuntimeUtils {

    /** Sleeps for the given time; an interrupt ends the sleep early and stays set. */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
