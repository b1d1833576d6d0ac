/*
 * Reads and writes tenant and user rows through MYSQLDBService and turns stored-procedure result
 * rows into Tenant objects. Onboarding and offboarding are two-step status updates: the row is
 * first saved with an intermediate status, and the final status is written only if that update
 * reports success. Lookups read the first returned row, map its columns by fixed position, and
 * return null or false when there is no usable row. Most methods turn DataAccessLayerException
 * into DATABASE_ERROR and any other exception into INTERNAL_ERROR; insertUserDetails is the
 * exception and passes failures through.
 */
package com.obnotec.stripe.dpa.adapter.tenant.repository;

import com.obnotec.stripe.dpa.adapter.tenant.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantDBException;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantErrorCode;
import com.obnotec.stripe.dpa.adapter.utility.TenantStatus;
import com.obnotec.stripe.dpa.adapter.utility.ValidateObjectUtility;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.infrastructure.datalayer.MYSQLDBService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class TenantRepository {

	@Autowired
	private MYSQLDBService mysqldbService;

	/**
	 * Saves the tenant as UNDERDELETION and then as OFFBOARDED; if the first update reports false,
	 * it returns false and never writes OFFBOARDED. The caller's object is changed in place, so
	 * its status is altered even when an exception follows.
	 */
	@Transactional
	public boolean deleteTenant(Tenant tenantInDb) {

		tenantInDb.setOnBoardingStatus(TenantStatus.UNDERDELETION.toString());
		try {

			boolean isBootup = mysqldbService.updateRow(tenantInDb);
			if (isBootup) {

				tenantInDb.setOnBoardingStatus(TenantStatus.OFFBOARDED.toString());

				return mysqldbService.updateRow(tenantInDb);

			} else {
				return false;
			}
		} catch (DataAccessLayerException ex) {

			// The specific catch must come before the generic one, which keeps database failures
			// coded DATABASE_ERROR instead of INTERNAL_ERROR.
			throw new TenantDBException(TenantErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE_MSG.format(), ex);
		} catch (Exception ex) {

			throw new TenantDBException(TenantErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_PROCESSING_REQUEST.format(),
					ex);

		}

	}

	/**
	 * Looks up one tenant by id through the finding_a_tenant procedure and returns null when there
	 * is no usable first row.
	 */
	@Transactional
	public Tenant readTenant(String tenantId) {

		try {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("tenantId", tenantId);

			List<Object[]> listTenant = mysqldbService.callStoredProcedure("finding_a_tenant", paramsMap);

			Tenant tenant = new Tenant();

			// A null list, an empty list, or a first row that ValidateObjectUtility rejects all
			// mean not found. Only the first row is read, even if more come back.
			if (Objects.isNull(listTenant) || listTenant.size() <= 0
					|| !ValidateObjectUtility.checkNotNullObject(listTenant.get(0))) {
				return null;
			}

			Object[] objects = listTenant.get(0);

			// Columns are mapped by position: 0 id, 1 tenant id, 2 plan, 3 subdomain, 4 status, 5
			// region. If the procedure's column order changes, these casts can throw
			// ClassCastException, which surfaces as INTERNAL_ERROR.
			tenant.setId((Integer) objects[0]);
			tenant.setTenantId((String) objects[1]);
			tenant.setTenantPlan((String) objects[2]);
			tenant.setTenantSubdomain((String) objects[3]);
			tenant.setOnBoardingStatus((String) objects[4]);
			tenant.setRegion((String) objects[5]);

			return tenant;

		} catch (DataAccessLayerException ex) {

			throw new TenantDBException(TenantErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE_MSG.format(), ex);
		} catch (Exception ex) {

			throw new TenantDBException(TenantErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_PROCESSING_REQUEST.format(),
					ex);
		}
	}

	/**
	 * Saves the tenant as INPROGRESS, then as ONBOARDED, but only if that first update reports
	 * success.
	 */
	@Transactional
	public boolean addTenant(Tenant tenant) {
		try {
			tenant.setOnBoardingStatus(TenantStatus.INPROGRESS.toString());
			boolean isBootup = mysqldbService.updateRow(tenant);

			if (isBootup) {
				// When the id is 0, the row is re-read by tenant id and the second update uses
				// that read object. If the read finds nothing, the null causes a
				// NullPointerException. A TenantDBException from readTenant is also caught below
				// and rewrapped as INTERNAL_ERROR.
				if (tenant.getId() == 0) {
					tenant = readTenant(tenant.getTenantId());
				}
				tenant.setOnBoardingStatus(TenantStatus.ONBOARDED.toString());
				return mysqldbService.updateRow(tenant);

			} else {
				return false;
			}
		} catch (DataAccessLayerException ex) {

			throw new TenantDBException(TenantErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_PROCESSING_REQUEST.format(),
					ex);
		} catch (Exception ex) {

			throw new TenantDBException(TenantErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_PROCESSING_REQUEST.format(),
					ex);
		}
	}

	/**
	 * Finds a tenant by subdomain and region through a different procedure. That procedure returns
	 * a wider row, so column 5 holds the creator and the region comes from column 9, unlike
	 * readTenant.
	 */
	public Tenant readTenantFromSubdomainAndRegion(String tenantSubdomain, String tenantRegion) {

		try {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("tenantSubdomain", tenantSubdomain);
			paramsMap.put("tenantRegion", tenantRegion);

			List<Object[]> listTenant = mysqldbService.callStoredProcedure("finding_tenant_from_subdomain_region",
					paramsMap);

			Tenant tenant = new Tenant();

			if (Objects.isNull(listTenant) || listTenant.size() <= 0
					|| !ValidateObjectUtility.checkNotNullObject(listTenant.get(0))) {
				return null;
			}

			Object[] objects = listTenant.get(0);

			tenant.setId((Integer) objects[0]);
			tenant.setTenantId((String) objects[1]);
			tenant.setTenantPlan((String) objects[2]);
			tenant.setTenantSubdomain((String) objects[3]);
			tenant.setOnBoardingStatus((String) objects[4]);
			tenant.setCreatedBy((String) objects[5]);
			tenant.setRegion((String) objects[9]);

			return tenant;

		} catch (DataAccessLayerException ex) {

			throw new TenantDBException(TenantErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE_MSG.format(), ex);
		} catch (Exception ex) {

			throw new TenantDBException(TenantErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_PROCESSING_REQUEST.format(),
					ex);
		}
	}

	/**
	 * Returns true when find_user gives a usable first row for the subdomain, region and user
	 * name. Note that the region parameter key here is "region", not "tenantRegion".
	 */
	public boolean checkUserExisting(String tenantSubdomain, String tenantRegion, String userName) {

		try {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("tenantSubdomain", tenantSubdomain);
			paramsMap.put("region", tenantRegion);
			paramsMap.put("user_name", userName);

			List<Object[]> listTenant = mysqldbService.callStoredProcedure("find_user", paramsMap);

			if (Objects.isNull(listTenant) || listTenant.size() <= 0
					|| !ValidateObjectUtility.checkNotNullObject(listTenant.get(0))) {
				return false;
			}

			Object[] objects = listTenant.get(0);

			if (Objects.isNull(objects)) {
				return false;
			}

			return true;

		} catch (DataAccessLayerException ex) {

			// Database failures here carry the DBMS_CONNC_ERR message.
			throw new TenantDBException(TenantErrorCode.DATABASE_ERROR, ErrorMessage.DBMS_CONNC_ERR.format(), ex);
		} catch (Exception ex) {

			throw new TenantDBException(TenantErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_PROCESSING_REQUEST.format(),
					ex);
		}

	}

	/**
	 * Unlike the other methods, this one passes DataAccessLayerException straight to the caller
	 * without wrapping it.
	 */
	@Transactional
	public boolean insertUserDetails(UserDetails user) throws DataAccessLayerException {

		return mysqldbService.insertRow(user);
	}

}
