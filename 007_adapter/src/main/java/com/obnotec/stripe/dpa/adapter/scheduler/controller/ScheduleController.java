/*
 * Triggers advice scheduling through ScheduleService, either for all tenants or for one tenant
 * named by a subdomain query parameter. Both handlers first build a SchedulerRequest that carries
 * a transaction id (generated when absent) and a logger initialized with it. The tenant handler
 * also splits the subdomain into subdomain and region, falling back to the configured default
 * region. Results come back as JSON: {"success": bool} with 200, or {"exception": message} with
 * 500 on any exception.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.controller;

import com.obnotec.stripe.dpa.adapter.scheduler.config.SchedulerConfig;
import com.obnotec.stripe.dpa.adapter.scheduler.request.SchedulerRequest;
import com.obnotec.stripe.dpa.util.CommonUtils;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/schedule")
public class ScheduleController {

    @Autowired
    ScheduleService service;

    /**
     * Used only to supply the default region when the tenant subdomain carries none.
     */
    @Autowired
    private SchedulerConfig schedulerConfig;

    @GetMapping("/advice")
    public ResponseEntity<JSONObject> scheduleAdvice(@RequestParam(required = false) String transactionId) {

        JSONObject responseJSON = new JSONObject();
        SchedulerRequest request = prepareScheduleRequestWithTrxIdAndLogger(transactionId);
        // If the service throws, this stays false and is never sent; the catch builds its own
        // response.
        boolean isAdvice = false;
        try {
            isAdvice = service.scheduleAdvice(request);
            responseJSON.put("success", isAdvice);
            // The service's boolean is sent under "success" with status 200 even when it is false.
            return new ResponseEntity<>(responseJSON, HttpStatus.OK);
        } catch (Exception e) {
            request.getiLogger().error("Exception occurred while processing request", "scheduleTenantAdvice()", e);
            responseJSON.put("exception", e.getMessage());
            return new ResponseEntity<>(responseJSON, HttpStatus.INTERNAL_SERVER_ERROR);
        }

    }

    /**
     * Method to prepare {@link SchedulerRequest} with given transactionId and adds
     * {@link ILogger} into the request object.
     * 
     * @param transactionId
     * @return
     */
    private SchedulerRequest prepareScheduleRequestWithTrxIdAndLogger(String transactionId) {

        if (transactionId == null) {
            UUID uuid = UUID.randomUUID();
            transactionId = uuid.toString();
        }
        // The contract name is fixed, so both endpoints log under /schedule/advice.
        ILogger logger = getLogger(transactionId, "/schedule/advice");
        SchedulerRequest request = new SchedulerRequest();
        request.setiLogger(logger);
        request.setTrxId(transactionId);
        return request;
    }

    @GetMapping("/tenant/advice")
    public ResponseEntity<JSONObject> scheduleTenantAdvice(@RequestParam(required = true) String tenantSubdomain,
            @RequestParam(required = false) String username,
            @RequestParam(required = false) String transactionId) {

        JSONObject responseJSON = new JSONObject();
        // The request is built outside the try, so a failure while parsing the subdomain is not
        // turned into the JSON 500 response.
        SchedulerRequest request = prepareScheduleRequestForSpecificTenant(tenantSubdomain, username,
                transactionId);
        boolean isAdvice = false;
        try {
            isAdvice = service.scheduleTenantAdvice(request);
            responseJSON.put("success", isAdvice);
            return new ResponseEntity<>(responseJSON, HttpStatus.OK);
        } catch (Exception e) {
            request.getiLogger().error("Exception occurred while processing request", "scheduleTenantAdvice()", e);
            responseJSON.put("exception", e.getMessage());
            return new ResponseEntity<>(responseJSON, HttpStatus.INTERNAL_SERVER_ERROR);
        }

    }

    /**
     * Method to prepare {@link SchedulerRequest} for schedule a specific tenant
     * advice request
     * 
     * @param tenantSubdomain
     * @param username
     * @param transactionId
     * @return
     */
    private SchedulerRequest prepareScheduleRequestForSpecificTenant(String tenantSubdomain,
            String username,
            String transactionId) {
        SchedulerRequest request = prepareScheduleRequestWithTrxIdAndLogger(transactionId);
        // The query parameter is declared required, so Spring rejects a request without it before
        // this method runs; the null check only matters for direct calls.
        if (tenantSubdomain != null) {
            // Only US10 and EU10 are offered to the parser as recognizable region values.
            Set<String> regionSet = new HashSet<>();
            regionSet.add("US10");
            regionSet.add("EU10");
            Map<String, String> tenantSubdomainRegionMap = CommonUtils
                    .parseTenantSubdomain(tenantSubdomain, regionSet);
            // The subdomain stored in the request is the parsed one under key tenant_subdomain,
            // not the raw parameter.
            request.setTenantSubdomain(tenantSubdomainRegionMap.get("tenant_subdomain"));
            // A missing tenant_region key means no known region was found, so the configured
            // default region is used.
            if (tenantSubdomainRegionMap.containsKey("tenant_region")) {
                request.setRegion(tenantSubdomainRegionMap.get("tenant_region"));
            } else {
                request.setRegion(schedulerConfig.getDefaultRegion());
            }
        }
        // A null username leaves the request's username unset.
        if (username != null) {
            request.setUsername(username);
        }
        return request;
    }

    /**
     * Unlike the scheduler controller's getLogger, this one never generates an id, so callers must
     * pass a non-null transactionId; prepareScheduleRequestWithTrxIdAndLogger guarantees that.
     */
    private ILogger getLogger(String transactionId, String contractName) {
        ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
        logger.initialize(transactionId, "scheduler", contractName);
        return logger;
    }

}
