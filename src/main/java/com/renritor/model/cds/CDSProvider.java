package com.renritor.model.cds;

import com.renritor.model.cds.config.CDSDataSourceExtension;

import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.rcp.RCPProject;

/**
 * An engine that runs federated databases, and writes their configuration in the formats it
 * reads.
 */
public interface CDSProvider {

    /** A format the configuration can be written in, and the name of the file it goes to. */
    record ExportFormat(String id, String displayName, String fileName) {
    }

    ExportFormat[] getSupportedExportFormats();

    /** Writes the federated database's configuration into the folder. */
    void exportSchema(RCPProject project, CDSDataSourceExtension cdsExtension, ExportFormat format, Path outputFolder) throws DBException;
}
