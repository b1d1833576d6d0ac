/*
 * Looks up tenants and merchants through MYSQLDBService stored procedures and maps positional
 * result columns into Tenant, MerchantDetails and Merchant objects. Tenant lookups return null
 * when no row comes back, the single-merchant lookup returns an empty MerchantDetails, and the
 * merchant list keeps only ACTIVE rows. Each stored secret key value, and the publishable key in
 * the single-merchant lookup, passes through SKConverter.convertToEntityAttribute before it is
 * set. Every method wraps any exception in a SchedulerException with DATABASE_ERROR; no method
 * declares it, so it is an unchecked exception.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.repository;

import com.obnotec.stripe.dpa.adapter.postAdvice.repository.Tenant;
import com.obnotec.stripe.dpa.adapter.postAdvice.entity.Merchant;
import com.obnotec.stripe.dpa.adapter.scheduler.controller.TenantSchedule;
import com.obnotec.stripe.dpa.util.SKConverter;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.infrastructure.datalayer.MYSQLDBService;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.SchedulerErrorCode;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.SchedulerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class-level annotation covers every public method, including findAllMerchantsOfTenant,
 * which has no annotation of its own.
 */
@Transactional
@Repository
public class MerchantRepository {

	@Autowired
    private MYSQLDBService mysqldbService;

    @Autowired
	private SKConverter skConverter;

	
	/**
	 * Maps only the first row, skipping column 0: columns 1 to 4 become tenant ID, plan, subdomain
	 * and onboarding status, and no region is set. A null or empty result gives null, which
	 * FetchAdviceSchedulerRepository treats as no tenant and answers with an empty list or false.
	 */
	@Transactional
	public Tenant  findTenantFromSubdomain(String tenantSubdomain) {
		Tenant tenant = null;
		List<Object[]> tenantObj = null;
		try {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("tenantSubdomain", tenantSubdomain);
			tenantObj = mysqldbService.callStoredProcedure("finding_tenant_from_subdomain_region",paramsMap);
			if(Objects.isNull(tenantObj)|| tenantObj.size()<=0) {
				return null;
			}
			tenant = new Tenant();
			tenant.setTenantId((String)tenantObj.get(0)[1]);
			tenant.setTenantPlan((String)tenantObj.get(0)[2]);
			tenant.setTenantSubdomain((String)tenantObj.get(0)[3]);
			tenant.setOnBoardingStatus((String)tenantObj.get(0)[4]);
			return tenant;
		}
		catch(DataAccessLayerException ex) {
			throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
		catch(Exception ex) {
			throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
		
	}
	
	/**
	 * Same mapping as findTenantFromSubdomain, but it also sends the region and takes the result's
	 * region from tenantSchedule, not from the row.
	 */
	@Transactional
	public Tenant  findTenantFromSubdomainAndRegion(TenantSchedule tenantSchedule) {
		Tenant tenant = null;
		List<Object[]> tenantObj = null;
		try {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("tenantSubdomain", tenantSchedule.getTenantSubdomain());
			paramsMap.put("tenantRegion", tenantSchedule.getRegion());
			tenantObj = mysqldbService.callStoredProcedure("finding_tenant_from_subdomain_region",paramsMap);
			if(Objects.isNull(tenantObj)|| tenantObj.size()<=0) {
				return null;
			}
			tenant = new Tenant();
			tenant.setTenantId((String)tenantObj.get(0)[1]);
			tenant.setTenantPlan((String)tenantObj.get(0)[2]);
			tenant.setTenantSubdomain((String)tenantObj.get(0)[3]);
			tenant.setOnBoardingStatus((String)tenantObj.get(0)[4]);
			tenant.setRegion(tenantSchedule.getRegion());
			return tenant;
		}
		catch(DataAccessLayerException ex) {
			throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
		catch(Exception ex) {
			throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
		
	}

	/**
	 * The result is never null. With no row, every field keeps its default, so callers must check
	 * the fields rather than test for null. Columns 0 and 5 are cast to Integer, and both keys are
	 * passed through skConverter before they are set.
	 */
	@Transactional
	public MerchantDetails findMerchantByPublishableKey(String publishableApiKey,String tenantId) {

		try {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("publishableApiKey",publishableApiKey);
			paramsMap.put("tenantId",tenantId);
			List<Object[]> merchantInfo = mysqldbService.callStoredProcedure("find_merchant_from_tenantid_and_pk",paramsMap);
			MerchantDetails merchant = new MerchantDetails();
			if(merchantInfo.size()>0) {
			merchant.setMerchantId((Integer)merchantInfo.get(0)[0]);
			merchant.setPublishableApiKey(skConverter.convertToEntityAttribute((String)merchantInfo.get(0)[1]));
			merchant.setTenantId((String)merchantInfo.get(0)[2]);
			merchant.setCurrency((String)merchantInfo.get(0)[3]);
			merchant.setSecretApiKey(skConverter.convertToEntityAttribute((String)merchantInfo.get(0)[4]));
			merchant.setLevelData((Integer)merchantInfo.get(0)[5]);
			merchant.setState((String)merchantInfo.get(0)[6]);
			}
			return merchant;
		}
		catch (DataAccessLayerException ex) {
			throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
		catch(Exception ex) {
			throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
		
	}
	
	/**
	 * Returns Merchant objects whose account is the publishable key exactly as stored, not passed
	 * through skConverter. For example, rows with states ACTIVE, SUSPENDED and ACTIVE give a
	 * two-element list in row order.
	 */
	public List<Merchant> findAllMerchantsOfTenant(String tenantId) {
		try {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("tenantId",tenantId);
			List<Object[]> merchantInfo = mysqldbService.callStoredProcedure("find_all_merchant",paramsMap);
             
			List<Merchant> listMerchant = new ArrayList<Merchant>();
			for(int i=0;i<merchantInfo.size();i++) {
			MerchantDetails merchantDetails = new MerchantDetails();
			Merchant merchant = new Merchant();
			if(merchantInfo.size()>0) {
			merchantDetails.setMerchantId((Integer)merchantInfo.get(i)[0]);
			merchantDetails.setPublishableApiKey((String)merchantInfo.get(i)[1]);
			merchantDetails.setTenantId((String)merchantInfo.get(i)[2]);
			merchantDetails.setCurrency((String)merchantInfo.get(i)[3]);
			merchantDetails.setSecretApiKey((skConverter.convertToEntityAttribute((String)merchantInfo.get(i)[4])));
			merchantDetails.setLevelData((Integer)merchantInfo.get(i)[5]);
			// The ACTIVE match below is exact and case-sensitive; a null state throws
			// NullPointerException, which surfaces as a SchedulerException.
			merchantDetails.setState((String)merchantInfo.get(i)[6]);
			}
			// only active merchants are returned
			if(merchantDetails.getState().equals("ACTIVE")) {
			merchant.setAccount(merchantDetails.getPublishableApiKey());
			listMerchant.add(merchant);
			}
		}
			return listMerchant;
		}
		catch (DataAccessLayerException ex) {
			throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
		catch(Exception ex) {
			throw new SchedulerException(SchedulerErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}

	}

	

}
