// Stand-in for the host platform's QMTranslationHistoryItem: only the members this project uses.
package org.jkiss.dbeaver.model.qm;

/**
 * A natural-language request and the SQL it was turned into.
 */
public record QMTranslationHistoryItem(String naturalText, String sqlText) {
}
