// Stand-in for the host platform's GeneralUtils: only the members this project uses.
package org.jkiss.dbeaver.utils;

import org.jkiss.dbeaver.DBException;

public class GeneralUtils {

    /** Refuses an empty name and one with a path separator or a character file systems reject. */
    public static void validateResourceName(String name) throws DBException {
        if (name.isEmpty() || name.chars().anyMatch(c -> "/\\:*?\"<>|".indexOf(c) >= 0 || c < ' ')) {
            throw new DBException("Invalid resource name '" + name + "'");
        }
    }
}
