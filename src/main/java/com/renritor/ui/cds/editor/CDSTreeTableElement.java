/*
 * A table leaf of the CDS tree, paired with its schema node.
 */
package com.renritor.ui.cds.editor;

import org.jkiss.dbeaver.model.struct.DBSObject;

public record CDSTreeTableElement(CDSTreeSchemaElement schema, DBSObject table) {

}
