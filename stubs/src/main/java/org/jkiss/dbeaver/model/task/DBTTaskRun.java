// Stand-in for the host platform's DBTTaskRun: only the members this project uses.
package org.jkiss.dbeaver.model.task;

import java.util.Date;

public interface DBTTaskRun {

    String getId();

    Date getStartTime();

    String getStartUser();

    String getStartedBy();

    long getRunDuration();

    String getErrorMessage();

    String getErrorStackTrace();

    String getExtraMessage();
}
