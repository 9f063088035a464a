/*
 * Fetches integrated deployment details and per-dimension price information from the remote DC
 * API, serving them through the deployment provider and metering interfaces. Both reads are GETs
 * on fixed paths under "deployment/", sent by the base client with the four interceptors set up in
 * the constructor.
 */
package com.renritor.remote.client.dc;

import com.renritor.model.deploy.DBPIntegratedDeployment;
import com.renritor.model.deploy.DBPIntegratedDeploymentProvider;
import com.renritor.model.deploy.DBPIntegratedDeploymentWithMetering;
import com.renritor.model.deploy.DBPProductDimensionPriceInfo;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.client.interceptor.DCUserAgentInterceptor;
import com.renritor.remote.model.dc.DCDeployInfoService;
import com.renritor.remote.model.dc.deploy.DCIntegratedDeployment;
import com.renritor.rest.client.interceptor.ApplicationInstanceInterceptor;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.jkiss.dbeaver.DBException;

public class DCDeployInfoClient extends AbstractRemoteClient implements DCDeployInfoService,
    DBPIntegratedDeploymentProvider,
    DBPIntegratedDeploymentWithMetering {

    public DCDeployInfoClient(
        DCClientConfiguration dcClientConfiguration
    ) {
        // Unlike the configuration client, this list puts the trusted-service interceptor first
        // and adds a user-agent interceptor before the application-instance one.
        super(
            dcClientConfiguration.getApiUrl(),
            List.of(
                new DCTrustedServiceInterceptor(
                    dcClientConfiguration.getDcCertificate()
                ),
                new DCAuthInterceptor(
                    dcClientConfiguration.getRefreshSMSessionFunction(),
                    dcClientConfiguration.getCredentialsProvider()
                ),
                new DCUserAgentInterceptor(),
                new ApplicationInstanceInterceptor(
                    dcClientConfiguration.getApplicationId()
                )
            )
        );
    }

    @Override
    public DBPIntegratedDeployment getIntegratedDeployment(
    ) throws DBException {
        // The reply is decoded as the concrete DCIntegratedDeployment and returned under the
        // interface type DBPIntegratedDeployment.
        return executeGetRequest(
            "deployment/info",
            DCIntegratedDeployment.class
        );
    }

    @Override
    public List<DBPProductDimensionPriceInfo> getDimensionPriceInfo(

    ) throws DBException {
        // TypeToken.getParameterized builds the type List<DBPProductDimensionPriceInfo> at
        // runtime, so the JSON reply is decoded into a list of that element type.
        return executeGetRequest(
            "deployment/dimensions",
            TypeToken.getParameterized(
                List.class,
                new Type[]{DBPProductDimensionPriceInfo.class}
            ).getType()
        );
    }
}
