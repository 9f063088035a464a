// Stand-in for the host platform's DBPImage: only the members this project uses.
package org.jkiss.dbeaver.model;

/**
 * An icon, by the location of its image.
 */
public record DBPImage(String location) {
}
