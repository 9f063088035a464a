// Stand-in for the host platform's DBUtils: only the members this project uses.
package org.jkiss.dbeaver.model;

import org.eclipse.core.runtime.IAdaptable;

public class DBUtils {

    /**
     * The object itself when it is of the type, else what it adapts to, else null.
     */
    public static <T> T getAdapter(Class<T> type, Object object) {
        if (type.isInstance(object)) {
            return type.cast(object);
        }
        return object instanceof IAdaptable adaptable ? adaptable.getAdapter(type) : null;
    }
}
