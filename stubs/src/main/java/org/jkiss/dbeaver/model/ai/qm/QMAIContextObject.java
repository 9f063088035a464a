// Stand-in for the host platform's QMAIContextObject: only the members this project uses.
package org.jkiss.dbeaver.model.ai.qm;

/**
 * A database object an AI conversation is about.
 */
public record QMAIContextObject(String objectType, String objectPath) {
}
