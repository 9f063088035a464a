// Stand-in for the host platform's DBeaverIcons: only the members this project uses.
package org.jkiss.dbeaver.ui;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.jkiss.dbeaver.model.DBPImage;

/**
 * Loads the host's icons from the class path; outside the host none ship, and an icon that isn't
 * there is null.
 */
public class DBeaverIcons {

    public static ImageDescriptor getImageDescriptor(DBPImage image) {
        URL url = image == null ? null : DBeaverIcons.class.getClassLoader().getResource(image.location());
        return url == null ? null : ImageDescriptor.createFromURL(url);
    }

    public static Image getImage(DBPImage image) {
        ImageDescriptor descriptor = getImageDescriptor(image);
        return descriptor == null ? null : descriptor.createImage();
    }
}
