// Stand-in for the host's local preference store, which keeps the desktop's own settings: values
// kept in memory for the life of the program, with no defaults of its own.
package stubs.workspace;

import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public class LocalPreferenceStore implements DBPPreferenceStore {

    private final Map<String, String> values = new HashMap<>();
    private boolean changed;

    @Override
    public boolean contains(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return values.getOrDefault(name, getDefaultString(name));
    }

    @Override
    public String getDefaultString(String name) {
        return "";
    }

    @Override
    public boolean isDefault(String name) {
        return !values.containsKey(name);
    }

    @Override
    public boolean needsSaving() {
        return changed;
    }

    @Override
    public void setToDefault(String name) {
        changed |= values.remove(name) != null;
    }

    @Override
    public void setValue(String name, String value) {
        changed |= !value.equals(values.put(name, value));
    }

    @Override
    public void save() {
        changed = false;
    }
}
