package com.renritor.remote.client.dc;

import com.renritor.model.deploy.DBPIntegratedDeployment;
import com.renritor.model.deploy.DBPIntegratedDeploymentProvider;
import com.renritor.model.deploy.DBPIntegratedDeploymentWithMetering;
import com.renritor.model.deploy.DBPProductDimensionPriceInfo;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.dc.model.DCDeployInfoService;
import com.renritor.remote.client.dc.model.deploy.DCIntegratedDeployment;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.client.interceptor.DCUserAgentInterceptor;
import com.renritor.rest.client.interceptor.ApplicationInstanceInterceptor;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.jkiss.dbeaver.DBException;

/**
 * One client answers both the deployment info request and the dimension price request under the
 * deployment provider and metering interfaces.
 */
public class DCDeployInfoClient
    extends AbstractRemoteClient
    implements DCDeployInfoService, DBPIntegratedDeploymentProvider, DBPIntegratedDeploymentWithMetering {
    public DCDeployInfoClient(DCClientConfiguration dcClientConfiguration) {
        // Trusted service interceptor is listed first here, before auth. This client also adds
        // DCUserAgentInterceptor, which the configuration client does not.
        super(
            dcClientConfiguration.getApiUrl(),
            List.of(
                new DCTrustedServiceInterceptor(dcClientConfiguration.getDcCertificate()),
                new DCAuthInterceptor(dcClientConfiguration.getRefreshSMSessionFunction(), dcClientConfiguration.getCredentialsProvider()),
                new DCUserAgentInterceptor(),
                new ApplicationInstanceInterceptor(dcClientConfiguration.getApplicationId())
            )
        );
    }

    @Override
    public DBPIntegratedDeployment getIntegratedDeployment() throws DBException {
        // Paths in this class are literal strings, not built with buildEndpointUrl.
        return executeGetRequest("deployment/info", DCIntegratedDeployment.class);
    }

    @Override
    public List<DBPProductDimensionPriceInfo> getDimensionPriceInfo() throws DBException {
        // getParameterized builds the List<DBPProductDimensionPriceInfo> type at runtime, because
        // List.class alone carries no element type.
        return executeGetRequest(
            "deployment/dimensions",
            TypeToken.getParameterized(List.class, DBPProductDimensionPriceInfo.class).getType()
        );
    }
}
