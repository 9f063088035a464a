/*
 * Starts and ends server-side singleton tasks of a given type with one request each to the "tasks"
 * endpoint and returns the server's boolean answer.
 */
package com.renritor.remote.client.dc;

import com.renritor.model.task.SMSingletonTaskController;
import com.renritor.model.task.SMSingletonTaskType;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.client.interceptor.DCUserAgentInterceptor;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.utils.MapUtils;

/**
 * Controls server-side singleton tasks through the "tasks" endpoint. Only the trusted-service
 * and user-agent interceptors are installed, so no auth interceptor runs on these requests.
 */
public class DCSingletonTaskControllerClient extends AbstractRemoteClient implements SMSingletonTaskController {

    public DCSingletonTaskControllerClient(
        DCClientConfiguration dcClientConfiguration
    ) {
        // Two zero arguments sit between the URL and the interceptor list, which selects a
        // different base constructor from the one the configuration client uses.
        super(
            dcClientConfiguration.getApiUrl(),
            0,
            0,
            List.of(
                new DCTrustedServiceInterceptor(
                    dcClientConfiguration.getDcCertificate()
                ),
                new DCUserAgentInterceptor()
            )
        );
    }

    @Override
    public boolean createSingletonTask(
        SMSingletonTaskType taskType,
        int timeoutBeforeExpired
    ) throws DBException {
        // Both values go in the parameter map: the task type as the enum object and the timeout as
        // the given int. For example, createSingletonTask(type, 30) sends type and timeout=30 to
        // "tasks".
        Map<String, Object> queryParams = MapUtils.of(
            "type", taskType,
            "timeout", timeoutBeforeExpired
        );
        return executePostRequestVal(
            "tasks",
            queryParams,
            Boolean.class
        );
    }

    @Override
    public boolean endTask(
        SMSingletonTaskType taskType
    ) throws DBException {
        // Ending a task sends DELETE on the same path with only the type entry, so no timeout is
        // sent.
        return executeDeleteRequestVal(
            "tasks",
            MapUtils.of(
                "type", taskType
            ),
            Boolean.class
        );
    }
}
