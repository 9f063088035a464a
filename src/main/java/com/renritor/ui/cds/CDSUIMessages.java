/*
 * Holds the localized UI strings for the CDS connection page, its configuration panel, its schema
 * tree and a federated database handler, as public static String fields. The static initializer
 * has NLS fill every field once, when the class is first loaded, from the bundle named by
 * BUNDLE_NAME. The binding is by field name, so each field must match a key in that bundle
 * exactly. Callers read the fields directly and pass the ones with placeholders, such as the
 * export-failed and connection-error messages, through NLS.bind.
 */
package com.renritor.ui.cds;

import org.eclipse.osgi.util.NLS;

public class CDSUIMessages extends NLS {
    /**
     * Base name of the properties bundle that initializeMessages reads; it must match where the
     * bundle file sits on the class path.
     */
    public static final String BUNDLE_NAME = "com.renritor.ui.cds.CDSUIMessages";

    /**
     * Private so the class stays a holder of static fields and is never instantiated.
     */
    private CDSUIMessages() {
    }

    /**
     * Strings for the connection page: its title, its info label, the export button and the export
     * dialogs.
     */
    public static String cds_connection_page_title;

    public static String cds_connection_page_info;

    public static String cds_connection_page_export_schema_button;

    public static String cds_connection_page_export_schema_button_tooltip;

    public static String cds_connection_page_choose_export_folder_title;

    public static String cds_connection_page_export_failed_title;

    public static String cds_connection_page_export_failed_message;

    public static String cds_connection_page_export_format_dialog_title;

    public static String cds_connection_page_export_format_dialog_message;


    /**
     * Strings for the configuration edit panel: its actions, confirmations and validation errors.
     */
    public static String cds_config_edit_panel_empty_message;

    public static String cds_config_edit_panel_add_database_tooltip;

    public static String cds_config_edit_panel_remove_database_tooltip;

    public static String cds_config_edit_panel_source_name_property;

    public static String cds_config_edit_panel_target_name_property;

    public static String cds_config_edit_panel_bad_project_title;

    public static String cds_config_edit_panel_bad_project_message;

    public static String cds_config_edit_panel_bad_connection_title;

    public static String cds_config_edit_panel_nested_federated_database_message;

    public static String cds_config_edit_panel_connection_already_added_message;

    public static String cds_config_edit_panel_remove_database_dialog_title;

    public static String cds_config_edit_panel_remove_database_dialog_message;

    public static String cds_config_edit_panel_enable_all_tables_action;

    public static String cds_config_edit_panel_disable_all_tables_action;

    public static String cds_config_edit_panel_enable_all_schemas_action;

    public static String cds_config_edit_panel_disable_all_schemas_action;

    public static String cds_config_edit_panel_add_database_action;

    public static String cds_config_edit_panel_remove_database_action;

    public static String cds_config_edit_panel_target_schema_name_empty_error;

    public static String cds_config_edit_panel_target_schema_name_in_use_error;


    /**
     * Progress task names and error texts used while the tree loads schemas and tables in the
     * background.
     */
    public static String cds_tree_data_source_connect_database_task;

    public static String cds_tree_data_source_connection_error_title;

    public static String cds_tree_data_source_connection_error_message;

    public static String cds_tree_data_source_read_schemas_task;

    public static String cds_tree_error_loading_nodes_title;

    public static String cds_tree_data_source_loading_schemas_error_message;

    public static String cds_tree_schema_loading_tables_error_message;


    public static String new_federated_database_handler_no_driver_title;

    public static String new_federated_database_handler_no_driver_message;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, CDSUIMessages.class);
    }
}
