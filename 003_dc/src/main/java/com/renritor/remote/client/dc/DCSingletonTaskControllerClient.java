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
 * Client for singleton tasks on the "tasks" endpoint. Its requests carry only the trusted-service
 * and user-agent interceptors.
 */
public class DCSingletonTaskControllerClient extends AbstractRemoteClient implements SMSingletonTaskController {

    private static final String SINGLETON_TASK_URL = "tasks";

    public DCSingletonTaskControllerClient(DCClientConfiguration dcClientConfiguration) {
        super(dcClientConfiguration.getApiUrl(), 0, 0, List.of(new DCTrustedServiceInterceptor(dcClientConfiguration.getDcCertificate()), new DCUserAgentInterceptor()));
    }

    @Override
    public boolean createSingletonTask(SMSingletonTaskType type, int ttl) throws DBException {
        // The ttl is sent under the query name "timeout". The server decides whether a task of
        // this type can be created.
        Map<String, Object> queryParams = MapUtils.of("type", type, "timeout", ttl);
        return executePostRequestVal( SINGLETON_TASK_URL, queryParams, Boolean.class);
    }

    @Override
    public boolean endTask(SMSingletonTaskType type) throws DBException {
        // Ends a task by type alone. The returned Boolean is whatever the server reports.
        return executeDeleteRequestVal(SINGLETON_TASK_URL, MapUtils.of("type", type), Boolean.class);
    }
}
