/*
 * Looks up tenants and merchants through stored procedures on MYSQLDBService and maps the returned
 * Object[] rows by column position into Tenant, MerchantDetails and Merchant objects. Secret keys
 * pass through SKConverter.convertToEntityAttribute before they are stored on the result. Every
 * failure, including cast errors from unexpected column types, is rethrown as a
 * PostAdviceException with DATABASE_ERROR.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.repository;

import com.obnotec.stripe.dpa.adapter.postAdvice.entity.Merchant;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceErrorCode;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceException;
import com.obnotec.stripe.dpa.util.SKConverter;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.infrastructure.datalayer.MYSQLDBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Repository
public class MerchantRepository {
	
	@Autowired
	private MYSQLDBService mysqldbService;
	@Autowired
	private SKConverter skConverter;
		
	/**
	 * Maps columns 1 to 4 of the first row onto the tenant; column 0 is not read.
	 */
	@Transactional
	public Tenant findTenantFromSubdomain(String tenantSubdomain) {
		try {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("tenantSubdomain", tenantSubdomain);
			List<Object[]> tenantObjList = mysqldbService.callStoredProcedure("finding_tenant_from_subdomain", paramsMap);
			// A null or empty result gives null rather than an exception, so callers must check
			// for it.
			if(Objects.isNull(tenantObjList) || tenantObjList.size() <= 0)
				return null;
			
			Tenant tenant = new Tenant();
			tenant.setTenantId((String) tenantObjList.get(0)[1]);
			tenant.setTenantPlan((String) tenantObjList.get(0)[2]);
			tenant.setTenantSubdomain((String) tenantObjList.get(0)[3]);
			tenant.setOnBoardingStatus((String) tenantObjList.get(0)[4]);
			
			return tenant;
		} catch(DataAccessLayerException ex) {
			throw new PostAdviceException(PostAdviceErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}catch(Exception ex) {
			throw new PostAdviceException(PostAdviceErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
	}
	
	/**
	 * Reads only the first matching row. With no match it returns a MerchantDetails whose fields
	 * are all unset, not null.
	 */
	@Transactional
	public MerchantDetails findMerchantByPublishableKey(String publishableApiKey, String tenantId) {
		try {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("tid", tenantId);
			paramsMap.put("pk", publishableApiKey);
			List<Object[]> merchantInfoList = mysqldbService.callStoredProcedure("find_merchant_from_tenantid_and_pk", paramsMap);
			MerchantDetails merchant = new MerchantDetails();
			
			if(merchantInfoList.size() > 0) {
				merchant.setMerchantId((Integer) merchantInfoList.get(0)[0]);
				merchant.setPublishableApiKey((String) merchantInfoList.get(0)[1]);
				merchant.setTenantId((String) merchantInfoList.get(0)[2]);
				merchant.setCurrency((String) merchantInfoList.get(0)[3]);
				// Column 4 is converted by SKConverter before it is kept as the secret key.
				merchant.setSecretApiKey(skConverter.convertToEntityAttribute((String)merchantInfoList.get(0)[4]));
				merchant.setLevelData((Integer) merchantInfoList.get(0)[5]);
				merchant.setState((String) merchantInfoList.get(0)[6]);
			}
			return merchant;
		} catch(DataAccessLayerException ex){
			throw new PostAdviceException(PostAdviceErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}catch(Exception ex){
			throw new PostAdviceException(PostAdviceErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
	}
	
	//	searching for all merchant accounts under a tenant
	public List<Merchant> findAllMerchantsOfTenant(String tenantId) {
		// Builds a MerchantDetails from every row in the same way as findMerchantByPublishableKey,
		// then keeps only rows whose state is ACTIVE and copies their keys into a new Merchant;
		// for example, three rows with states ACTIVE, INACTIVE and ACTIVE give a list of two.
		try {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("tenantId", tenantId);
			List<Object[]> merchantInfoList = mysqldbService.callStoredProcedure("find_all_merchant", paramsMap);
			List<Merchant> listMerchant =  new ArrayList<Merchant>();
			for (int i = 0; i < merchantInfoList.size(); i++) {
				MerchantDetails merchantDetails = new MerchantDetails();
				Merchant merchant =  new Merchant();
				if (merchantInfoList.size() > 0) {
				merchantDetails.setMerchantId((Integer) merchantInfoList.get(i)[0]);
				merchantDetails.setPublishableApiKey((String) merchantInfoList.get(i)[1]);
				merchantDetails.setTenantId((String) merchantInfoList.get(i)[2]);
				merchantDetails.setCurrency((String) merchantInfoList.get(i)[3]);
				merchantDetails.setSecretApiKey(skConverter.convertToEntityAttribute((String) merchantInfoList.get(i)[4]));
				merchantDetails.setLevelData((Integer) merchantInfoList.get(i)[5]);
				merchantDetails.setState((String) merchantInfoList.get(i)[6]);
			}
				// A row with a null state makes equals throw, and that ends up as DATABASE_ERROR.
				if(merchantDetails.getState().equals("ACTIVE")) {
					merchant.setPublishableKey(merchantDetails.getPublishableApiKey());
					// The account field is filled with the publishable key as well.
					merchant.setAccount(merchantDetails.getPublishableApiKey());
					merchant.setSecretKey(merchantDetails.getSecretApiKey());
					listMerchant.add(merchant);
			}
}
			
			// An empty result gives an empty list, never null.
			return listMerchant;
		} catch (DataAccessLayerException ex) {
			throw new PostAdviceException(PostAdviceErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		} catch (Exception ex) {
			throw new PostAdviceException(PostAdviceErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
	}
}
