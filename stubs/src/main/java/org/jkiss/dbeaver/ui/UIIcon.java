// Stand-in for the host platform's UIIcon: only the members this project uses.
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBPImage;

/**
 * The host's icons.
 */
public class UIIcon {

    public static final DBPImage EXPORT = new DBPImage("icons/export.png");
    public static final DBPImage ADD = new DBPImage("icons/add.png");
    public static final DBPImage DELETE = new DBPImage("icons/delete.png");
}
