/*
 * Resolves each preference through three layers: values the user set, then defaults pushed from
 * the server, then the inherited parent store. Writes keep only values that differ from the
 * effective default and set a changed flag. save() then sends the whole user map through the
 * SMController, so setSmController must be called before a pending save or it throws IOException.
 * Setting the force-local flag routes getString, getDefaultString, setUserPreference and save
 * straight to the parent store.
 */
package com.renritor.remote.workspace;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.impl.preferences.AbstractUserPreferenceStore;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.security.SMController;
import org.jkiss.utils.CommonUtils;

/**
 * RemoteUserPreferenceStore
 */
public class RemoteUserPreferenceStore extends AbstractUserPreferenceStore {

    private static final Log log = Log.getLog(RemoteUserPreferenceStore.class);

    /**
     * Middle default layer, consulted after user values and before the parent's defaults.
     */
    private final Map<String, Object> serverPreferences = new HashMap<>();
    private SMController smController;

    private  boolean changed = false;
    /**
     * When true, user and server layers are ignored for string reads, writes and save.
     */
    private boolean forceUseLocalPreferenceStore = false;

    public RemoteUserPreferenceStore(DBPPreferenceStore parentStore) {
        super(parentStore);
    }

    public void setForceUseLocalPreferenceStore(boolean forceUseLocalPreferenceStore) {
        this.forceUseLocalPreferenceStore = forceUseLocalPreferenceStore;
    }

    public void updateServerPreferences(Map<String, Object> newServerPreferences) {
        // Clearing first drops keys the server no longer sends; the changed flag is left alone
        // because these are defaults, not user edits.
        serverPreferences.clear();
        serverPreferences.putAll(newServerPreferences);
    }

    public void setSmController(SMController smController) {
        this.smController = smController;
    }

    @Override
    public boolean contains(String name) {
        return serverPreferences.containsKey(name) ||
                userPreferences.containsKey(name) ||
                parentStore.contains(name);
    }

    @Override
    public String getString(String name)
    {
        if (forceUseLocalPreferenceStore)
            return parentStore.getString(name);

        Object value = userPreferences.get(name);
        // A null entry left by a reset also falls through, e.g. user null and server "10" gives
        // "10".
        return value == null ? getDefaultString(name) : value.toString();
    }

    @Override
    public String getDefaultString(String name) {
        if (forceUseLocalPreferenceStore)
            return parentStore.getDefaultString(name);

        Object value = serverPreferences.get(name);
        if (value == null) {
            value = parentStore.getDefaultString(name);
        }
        // Yields "" instead of null when no layer has a default.
        return value == null ? "" : value.toString();
    }

    @Override
    public boolean isDefault(String name)
    {
        // A user value overrides both the server's and the parent's default.
        return
            userPreferences.get(name) == null && (serverPreferences.containsKey(name) ||
            parentStore.isDefault(name));
    }

    @Override
    public boolean needsSaving() {
        return changed;
    }

    @Override
    public void setToDefault(String name) {
        if (userPreferences.containsKey(name)) {
            // The key is kept with a null value so save still sends it, and getString falls back
            // to the default.
            userPreferences.put(name, null);
            changed = true;
        }
        parentStore.setToDefault(name);
    }

    @Override
    protected void setUserPreference(String name, Object value) {
        if (forceUseLocalPreferenceStore) {
            parentStore.setValue(name, CommonUtils.toString(value));
            return;
        }

        // Compares as strings: with default "10", setting 10 stores nothing, while setting 20
        // stores "20".
        if (!getDefaultString(name).equals(CommonUtils.toString(value))) {
            // Store only non default  values
            userPreferences.put(name, value == null ? null : String.valueOf(value));
            changed = true;
        } else if (userPreferences.containsKey(name)) {
            // Also we must store null value to clear any existing one
            userPreferences.put(name, null);
            changed = true;
        }
    }

    @Override
    public void save()
        throws IOException
    {
        if (forceUseLocalPreferenceStore) {
            log.warn("Local storage is forcible used preferences will be saved in local files.");
            parentStore.save();
            return;
        }

        // Nothing is sent unless a value was set or reset since the last successful save.
        if (!changed) {
            return;
        }
        if (smController == null) {
            throw new IOException("Not authorized to perform this action");
        }
        try {
            smController.setCurrentUserParameters(userPreferences);

            // Cleared only after the call succeeds, so a failed save stays pending and can be
            // retried.
            changed = false;
        } catch (DBException e) {
            throw new IOException("Error during saving preferences: " + e.getMessage(), e);
        }
    }

}
