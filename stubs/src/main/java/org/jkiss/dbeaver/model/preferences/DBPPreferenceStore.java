// Stand-in for the host platform's DBPPreferenceStore: only the members this project uses.
package org.jkiss.dbeaver.model.preferences;

import java.io.IOException;

/**
 * Named preference values over their defaults.
 */
public interface DBPPreferenceStore {

    boolean contains(String name);

    String getString(String name);

    String getDefaultString(String name);

    boolean isDefault(String name);

    boolean needsSaving();

    void setToDefault(String name);

    void setValue(String name, String value);

    void save() throws IOException;
}
