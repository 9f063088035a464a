/*
 * Shared URL segment names that FileControllerClient combines into its data-file endpoints.
 */
package com.renritor.remote.client.rm;

public interface DBFileControllerClient {
    String DATA_FILES_ENDPOINT_URL = "data-files";
    String DATA_FILES_CONTENT_SEGMENT_URL = "content";
    String DATA_FILES_ENCRYPTED_SEGMENT_URL = "encrypted";
    String DATA_FILES_LIST_ENDPOINT_URL = "list";

}
