/*
 * Reads and writes tenant and tenant-schedule data through MYSQLDBService, mostly by calling named
 * stored procedures and mapping each returned Object[] row by column position into TenantSchedule
 * or Tenant objects. Schedule rows use column 0 for id, 1 and 2 for from and to dates stored as
 * numeric strings, 3 for the subdomain and 5 for the creation date. Tenant rows use columns 0 to 4
 * for id, plan, tenant id, subdomain and onboarding status, with column 5 for region and column 6
 * for the created date where they are read. Apart from getTenantSchedule, every method wraps
 * DataAccessLayerException in a SchedulerException with DATABASE_ERROR. The class-level
 * @Transactional puts every public method in a transaction.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.controller;

import com.obnotec.stripe.dpa.adapter.postAdvice.repository.Tenant;
import com.obnotec.stripe.dpa.adapter.scheduler.request.SchedulerRequest;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.infrastructure.datalayer.MYSQLDBService;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.SchedulerErrorCode;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.SchedulerException;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

@Transactional
@Repository
public class ScheduleRepository {

    @Autowired
    private MYSQLDBService mysqldbService;

    /**
     * Returns an empty list, never null, when the procedure yields no rows.
     * DataAccessLayerException escapes unwrapped here, unlike every other method in this class.
     */
    public List<TenantSchedule> getTenantSchedule() throws DataAccessLayerException {
        List<TenantSchedule> tenantList = new ArrayList<>();
        List<Object[]> tenantScheduleList = mysqldbService.callStoredProcedure("retrieve_tenant_schedule_list", null);
        if (!Objects.isNull(tenantScheduleList) && tenantScheduleList.size() > 0) {
            for (int i = 0; i < tenantScheduleList.size(); i++) {
                TenantSchedule tenantSchedule = new TenantSchedule();
                Object[] objects = tenantScheduleList.get(i);
                tenantSchedule.setId((Integer) objects[0]);
                // Long.parseLong throws NumberFormatException if the column is null or not a plain
                // integer string, for example "1700000000000" parses but "1.5" fails.
                tenantSchedule.setFromDate(Long.parseLong((String) objects[1]));
                tenantSchedule.setToDate(Long.parseLong((String) objects[2]));
                tenantSchedule.setTenantSubdomain((String) objects[3]);
                // Column 4 is skipped; the creation date comes from column 5.
                tenantSchedule.setCreationDate((Date) objects[5]);
                tenantList.add(tenantSchedule);
            }
        }

        return tenantList;
    }

    /**
     * Method to get tenant schedule details for specific tenant and region
     * 
     * @param request
     * @return
     */
    public TenantSchedule getTenantScheduleforSpecificTenantSubdomain(SchedulerRequest request) {
        TenantSchedule tenantSchedule = new TenantSchedule();
        Map<String, Object> inputParams = new HashMap<>();
        inputParams.put("tenantSubdomain", request.getTenantSubdomain());
        inputParams.put("tenantRegion", request.getRegion());
        try {
            List<Object[]> tenantScheduleList = mysqldbService
                    .callStoredProcedure("retrieve_single_tenant_schedule_list_region", inputParams);
            if (!Objects.isNull(tenantScheduleList) && tenantScheduleList.size() > 0) {
                Object[] objects = tenantScheduleList.get(0);
                tenantSchedule.setId((Integer) objects[0]);
                tenantSchedule.setFromDate(Long.parseLong((String) objects[1]));
                tenantSchedule.setToDate(Long.parseLong((String) objects[2]));
                tenantSchedule.setTenantSubdomain((String) objects[3]);
                tenantSchedule.setCreationDate((Date) objects[5]);
                // The region is copied from the request, not read from the row.
                tenantSchedule.setRegion(request.getRegion());
            }
            return tenantSchedule;
        } catch (DataAccessLayerException dEx) {
            // The request must carry a logger, which the controller's prepare methods always set.
            request.getiLogger().error(
                    "DataAccessLayerException occurred while getting tenant schedule "
                            + "details for tenant subdomain",
                    "getTenantScheduleforTenantSubdomain()", dEx);
            // Unlike the other methods, the original exception is logged but not attached as the
            // cause.
            throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR,
                    ErrorMessage.ERROR_DATABASE.format());
        }
    }

    /**
     * Method to fetch the created date for tenant and region
     *
     * @param tenantSubdomain
     * @param tenantRegion
     * @return
     */

    public Instant getTenantCreatedDateFromSubdomainAndRegion(String tenantSubdomain,String tenantRegion) {
         try {
             Instant tenantCrDate= null;
             Map<String, Object> paramsMap = new HashMap<String, Object>();
             paramsMap.put("tenantSubdomain", tenantSubdomain);
             paramsMap.put("tenantRegion",tenantRegion);
             List<Object> tenantCreatedDateObject = mysqldbService
                     .callStoredProcedure("finding_tenant_from_subdomain_region", paramsMap);
             if (null != tenantCreatedDateObject && !ObjectUtils.isEmpty(tenantCreatedDateObject)) {
                 Object[] objects = (Object[]) tenantCreatedDateObject.get(0);
                 Object tenantCreatedDate = objects[6];
                 // The cast assumes column 6 holds a java.util.Date; a null value there makes
                 // toInstant throw a NullPointerException.
                 Date tenantDate = (Date) tenantCreatedDate;
                 tenantCrDate= tenantDate.toInstant();
             }
             return tenantCrDate;
         } catch (DataAccessLayerException dEx) {
             throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR,ErrorMessage.ERROR_DATABASE.format(), dEx);
         }
     }

    /**
     * This uses the same procedure as the method above but passes no tenantRegion key, so only the
     * subdomain reaches it.
     */
    public Instant getTenantCreatedDate(String tenantSubdomain) {
        try {
            Instant tenantCrDate= null;
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("tenantSubdomain", tenantSubdomain);
            List<Object> tenantCreatedDateObject = mysqldbService
                    .callStoredProcedure("finding_tenant_from_subdomain_region", paramsMap);
            if (null != tenantCreatedDateObject && !ObjectUtils.isEmpty(tenantCreatedDateObject)) {
                Object[] objects = (Object[]) tenantCreatedDateObject.get(0);
                Object tenantCreatedDate = objects[6];
                Date tenantDate = (Date) tenantCreatedDate;
                tenantCrDate= tenantDate.toInstant();
            }
            return tenantCrDate;
        } catch (DataAccessLayerException dEx) {
            throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR,ErrorMessage.ERROR_DATABASE.format(), dEx);
        }
    }
    
    @Transactional
    public boolean updateTenantSchedule(TenantSchedule tenantSchedule) {
        try {
            return mysqldbService.updateRow(tenantSchedule);
        } catch (DataAccessLayerException dEx) {
            throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR,
                    ErrorMessage.ERROR_DATABASE.format(), dEx);
        }
    }

    @Transactional
    public boolean insertTenantSchedule(TenantSchedule tenantSchedule) {
        // Only subdomain, from date and to date are copied, so any id, creation date or region on
        // the argument is not passed to insertRow.
        TenantSchedule ts = new TenantSchedule();
        ts.setTenantSubdomain(tenantSchedule.getTenantSubdomain());
        ts.setFromDate(tenantSchedule.getFromDate());
        ts.setToDate(tenantSchedule.getToDate());
        try {
            return mysqldbService.insertRow(ts);
        } catch (DataAccessLayerException dEx) {
            throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR,
                    ErrorMessage.ERROR_DATABASE.format(), dEx);
        }
    }

    /**
     * Method to get all onboarded tenants from the database
     *
     * @return List of {@link Tenant}
     */
    public List<Tenant> getTenants() {
        try {
            List<Tenant> tenantList = new ArrayList<>();
            List<Object> tenantListObj = mysqldbService.callStoredProcedure("get_tenants", null);
            if (!Objects.isNull(tenantListObj) && tenantListObj.size() > 0) {
                for (int i = 0; i < tenantListObj.size(); i++) {
                    Tenant tenant = new Tenant();
                    Object[] objects = (Object[]) tenantListObj.get(i);
                    tenant.setId((Integer) objects[0]);
                    tenant.setTenantPlan((String) objects[1]);
                    tenant.setTenantId((String) objects[2]);
                    tenant.setTenantSubdomain((String) objects[3]);
                    tenant.setOnBoardingStatus((String) objects[4]);
                    // Region is read from column 5 here but not in getSpecificTenant or
                    // getTenantFromTenantSubdomain.
                    tenant.setRegion((String) objects[5]);
                    if (tenant.getOnBoardingStatus().equals("ONBOARDED")) {
                        tenantList.add(tenant);
                    }

                }

            }
            return tenantList;
        } catch (DataAccessLayerException dEx) {
            throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), dEx);
        }
    }

    /**
     * Method to get specific tenant for given tenantSubdomain from database
     *
     * @param request
     * @return
     */
    public Tenant getSpecificTenant(SchedulerRequest request) {
        try {
            Tenant tenant = new Tenant();
            Map<String, Object> inputParams = new HashMap<>();
            inputParams.put("tenantSubdomain", request.getTenantSubdomain());
            List<Object> tenantListObj = mysqldbService.callStoredProcedure("get_specific_tenant", inputParams);
            if (!Objects.isNull(tenantListObj) && tenantListObj.size() > 0) {
                Object[] objects = (Object[]) tenantListObj.get(0);
                tenant.setId((Integer) objects[0]);
                tenant.setTenantPlan((String) objects[1]);
                tenant.setTenantId((String) objects[2]);
                tenant.setTenantSubdomain((String) objects[3]);
                tenant.setOnBoardingStatus((String) objects[4]);
            }
            return tenant;
        } catch (DataAccessLayerException dEx) {
            throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), dEx);
        }

    }

    /**
     * Method to get tenants details for given tenant subdomain
     * 
     * @param tenantSubdomain
     * @return
     */
    public List<Tenant> getTenantFromTenantSubdomain(String tenantSubdomain) {
        try {
            List<Tenant> tenantList = new ArrayList<>();
            Map<String, Object> inputParams = new HashMap<>();
            inputParams.put("tenantSubdomain", tenantSubdomain);
            List<Object> tenantListObj = mysqldbService
                    .callStoredProcedure("finding_tenant_from_subdomain_region", inputParams);
            if (!Objects.isNull(tenantListObj) && tenantListObj.size() > 0) {
                Tenant tenant = new Tenant();
                Object[] objects = (Object[]) tenantListObj.get(0);
                tenant.setId((Integer) objects[0]);
                tenant.setTenantPlan((String) objects[1]);
                tenant.setTenantId((String) objects[2]);
                tenant.setTenantSubdomain((String) objects[3]);
                tenant.setOnBoardingStatus((String) objects[4]);
                tenantList.add(tenant);
            }
            return tenantList;
        } catch (DataAccessLayerException dEx) {
            throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR,
                    ErrorMessage.ERROR_DATABASE.format(), dEx);
        }
    }

    /**
     * Method to check whether the tenant is present in schedule table
     *
     * @param tenantSubdomain
     * @return
     */
    public boolean isTenantPresentInSchedule(String tenantSubdomain) {
        try {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("tenantSubdomain", tenantSubdomain);
            List<Object> tenantListObj = mysqldbService.callStoredProcedure("tenant_present_in_schedule", paramsMap);
            if (Objects.isNull(tenantListObj) || tenantListObj.size() <= 0) {
                return false;
            }
            return true;
        } catch (DataAccessLayerException dEx) {
            throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), dEx);
        }

    }

    /**
     * Unlike insertTenantSchedule, the object is inserted exactly as passed, with all of its
     * fields.
     */
    public boolean saveTenantSchedule(TenantSchedule tenantScheduleToBeInserted) {
        try {
            return mysqldbService.insertRow(tenantScheduleToBeInserted);
        } catch (DataAccessLayerException dEx) {
            throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), dEx);
        }
    }
}
