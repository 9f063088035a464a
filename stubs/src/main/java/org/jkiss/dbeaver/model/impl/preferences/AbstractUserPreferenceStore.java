// Stand-in for the host platform's AbstractUserPreferenceStore: only the members this project uses.
package org.jkiss.dbeaver.model.impl.preferences;

import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

/**
 * The current user's preference values over a parent store that holds the defaults.
 */
public abstract class AbstractUserPreferenceStore implements DBPPreferenceStore {

    protected final DBPPreferenceStore parentStore;
    protected final Map<String, Object> userPreferences = new HashMap<>();

    protected AbstractUserPreferenceStore(DBPPreferenceStore parentStore) {
        this.parentStore = parentStore;
    }

    /** Replaces every user value with the given ones. */
    public void updateAllUserPreferences(Map<String, Object> newUserPreferences) {
        userPreferences.clear();
        userPreferences.putAll(newUserPreferences);
    }

    @Override
    public void setValue(String name, String value) {
        setUserPreference(name, value);
    }

    protected abstract void setUserPreference(String name, Object value);
}
