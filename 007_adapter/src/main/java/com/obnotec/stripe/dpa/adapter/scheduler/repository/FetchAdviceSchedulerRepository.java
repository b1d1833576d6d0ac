/*
 * Reads, writes and deletes one fetch-advice schedule row per tenant, and only acts when the
 * tenant's onboarding status is ONBOARDED. Reads call stored procedures through MYSQLDBService and
 * map only the first returned row, by column position, into a FetchAdviceScheduler. The update and
 * delete methods first run such a read. Updates then insert a new entity when nothing is found, or
 * copy the caller's schedule fields onto the stored entity before calling updateRow; deletes pass
 * the stored entity to deleteRows. Overloads taking only a subdomain resolve the tenant
 * themselves, through MerchantRepository or a stored procedure, and every method logs and rethrows
 * any exception unchanged.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.repository;

import com.obnotec.stripe.dpa.adapter.postAdvice.repository.Tenant;
import com.obnotec.stripe.dpa.adapter.eventbridge.entity.FetchAdviceScheduler;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.infrastructure.datalayer.MYSQLDBService;
import com.common.logging.ILogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class FetchAdviceSchedulerRepository {
	
	@Autowired
	MYSQLDBService mysqldbService;
	
	@Autowired
	MerchantRepository merchantRepo;
	/**
	 * Returns a list holding at most one schedule: the first row from
	 * finding_schedule_from_subdomain_and_region, looked up by the tenant's subdomain and region.
	 * The status check here is an exact, case-sensitive match, unlike the equalsIgnoreCase checks
	 * in the other methods, so a status of "onboarded" yields an empty list.
	 */
	@Transactional
	public List<FetchAdviceScheduler> readFetchAdviceScheduler(Tenant tenant,ILogger logger) throws DataAccessLayerException {
		List<FetchAdviceScheduler> listadviceschedular = null;
		Object[] fetchadvicescheduler =null;
		try {
			if(!"ONBOARDED".equals(tenant.getOnBoardingStatus())) {
				return new LinkedList<>();
			}
			Map<String, Object> paramsMapforscheduler = new LinkedHashMap<>();
			paramsMapforscheduler.put("tenantSubdomain", tenant.getTenantSubdomain());
			paramsMapforscheduler.put("tenant_region", tenant.getTenantRegion());
			logger.info("into FetchAdviceSchedulerRepository-readFetchAdviceScheduler "+paramsMapforscheduler, "readFetchAdviceScheduler");
			List<Object[]> listFetchAdviceScheduler = mysqldbService.callStoredProcedure("finding_schedule_from_subdomain_and_region",paramsMapforscheduler);
			logger.info("into FetchAdviceSchedulerRepository ,readFetchAdviceScheduler "+listFetchAdviceScheduler, "readFetchAdviceScheduler");
			if(!listFetchAdviceScheduler.isEmpty()) {
				listadviceschedular = new ArrayList<FetchAdviceScheduler>();
				fetchadvicescheduler = listFetchAdviceScheduler.get(0);
				FetchAdviceScheduler fetchScheduler = new FetchAdviceScheduler();
					// Columns are read by position: 0 is an Integer ID and 1 to 13 are Strings. A
					// procedure returning another order or type raises ClassCastException, which
					// the catch below logs and rethrows.
					fetchScheduler.setID((Integer)fetchadvicescheduler[0]);
					fetchScheduler.setDate((String)fetchadvicescheduler[1]);
					fetchScheduler.setDayofweek((String)fetchadvicescheduler[2]);
					fetchScheduler.setHour((String)fetchadvicescheduler[3]);
					fetchScheduler.setMinute((String)fetchadvicescheduler[4]);
					fetchScheduler.setMonth((String)fetchadvicescheduler[5]);
					fetchScheduler.setPattern((String)fetchadvicescheduler[6]);
					fetchScheduler.setStartingdate((String)fetchadvicescheduler[7]);
					fetchScheduler.setTenantSubdomain((String)fetchadvicescheduler[8]);
					fetchScheduler.setTime((String)fetchadvicescheduler[9]);
					fetchScheduler.setYear((String)fetchadvicescheduler[10]);
					fetchScheduler.setTenanRegion((String)fetchadvicescheduler[11]);
					fetchScheduler.setCreatedBy((String)fetchadvicescheduler[12]);
					fetchScheduler.setLastModifiedBy((String)fetchadvicescheduler[13]);
					listadviceschedular.add(fetchScheduler);
					return listadviceschedular;
			}
			return new LinkedList<>();
		}
		catch(Exception ex) {
			logger.error("readFetchAdviceScheduler", "into FetchAdviceSchedulerRepository", ex);
			throw ex;
		}
	}
	/**
	 * Same lookup keyed only by subdomain. The tenant comes from MerchantRepository, with an empty
	 * list if there is none, and the schedule comes from finding_schedule_from_event. Only columns
	 * 0 to 10 are mapped, so region, createdBy and lastModifiedBy stay unset on the result.
	 */
	@Transactional
	public List<FetchAdviceScheduler> readFetchAdviceScheduler(String tenantSubdomain,ILogger logger) throws DataAccessLayerException {
		List<FetchAdviceScheduler> listadviceschedular = null;
		Object[] fetchadvicescheduler =null;
		Tenant tenantObj;
		String onBoardingStatus ="";
		try {
			 tenantObj =  merchantRepo.findTenantFromSubdomain(tenantSubdomain);
			 if(Objects.isNull(tenantObj)) {
				 return new LinkedList<>();
			 }
			 onBoardingStatus = tenantObj.getOnBoardingStatus();
			// This status match ignores case; a tenant with a null status throws
			// NullPointerException here, which is logged and rethrown.
			if(onBoardingStatus.equalsIgnoreCase("ONBOARDED")) {
			Map<String, Object> paramsMapforscheduler = new LinkedHashMap<>();
			paramsMapforscheduler.put("tenantSubdomain", tenantSubdomain);
			logger.info("into FetchAdviceSchedulerRepository-readFetchAdviceScheduler "+paramsMapforscheduler, "readFetchAdviceScheduler");
			List<Object[]> listFetchAdviceScheduler = mysqldbService.callStoredProcedure("finding_schedule_from_event",paramsMapforscheduler);
			logger.info("into FetchAdviceSchedulerRepository ,readFetchAdviceScheduler "+listFetchAdviceScheduler, "readFetchAdviceScheduler");
			if(!listFetchAdviceScheduler.isEmpty()) {
				listadviceschedular = new ArrayList<FetchAdviceScheduler>();
				fetchadvicescheduler = listFetchAdviceScheduler.get(0);
				FetchAdviceScheduler fetchScheduler = new FetchAdviceScheduler();
					fetchScheduler.setID((Integer)fetchadvicescheduler[0]);
					fetchScheduler.setDate((String)fetchadvicescheduler[1]);
					fetchScheduler.setDayofweek((String)fetchadvicescheduler[2]);
					fetchScheduler.setHour((String)fetchadvicescheduler[3]);
					fetchScheduler.setMinute((String)fetchadvicescheduler[4]);
					fetchScheduler.setMonth((String)fetchadvicescheduler[5]);
					fetchScheduler.setPattern((String)fetchadvicescheduler[6]);
					fetchScheduler.setStartingdate((String)fetchadvicescheduler[7]);
					fetchScheduler.setTenantSubdomain((String)fetchadvicescheduler[8]);
					fetchScheduler.setTime((String)fetchadvicescheduler[9]);
					fetchScheduler.setYear((String)fetchadvicescheduler[10]);
					listadviceschedular.add(fetchScheduler);
					return listadviceschedular;
			}
			return new LinkedList<>();
			}
			else {
				return new LinkedList<>();
			}
		}
		catch(Exception ex) {
			logger.error("readFetchAdviceScheduler", "into FetchAdviceSchedulerRepository", ex);
			throw ex;
		}
	}
	
	/**
	 * Upserts the tenant's schedule from the caller's values. Returns false for a null tenant, a
	 * status other than ONBOARDED in any case, or a null tenant ID; otherwise returns the
	 * insertRow or updateRow result. Subdomain and region always come from tenantObj, never from
	 * the passed schedule.
	 */
	@Transactional
	public boolean updateFetchAdviceScheduler(FetchAdviceScheduler fetchadvicescheduler, Tenant tenantObj,ILogger logger) throws Exception {
		FetchAdviceScheduler fetchadvice = null;
		List<FetchAdviceScheduler> listadviceschedular=null;
		String tenatid="";
		String onBoardingStatus ="";
		try {
			if(Objects.isNull(tenantObj)) {
				return false;
			}
			tenatid = tenantObj.getTenantId();
			onBoardingStatus = tenantObj.getOnBoardingStatus();
			if(onBoardingStatus.equalsIgnoreCase("ONBOARDED") && !Objects.isNull(tenatid)) {
		// This call on this does not pass through the Spring proxy, so it runs inside this
		// method's transaction. The read repeats the status check with an exact match, so a status
		// matching ONBOARDED only when case is ignored gives an empty list and takes the insert
		// branch.
		listadviceschedular = readFetchAdviceScheduler(tenantObj,logger);
		if(listadviceschedular==null || listadviceschedular.isEmpty()) {
			logger.info("under repository class,since there is no row inserting the row in databse with the details ",tenatid);
			// The new entity gets no ID and no createdBy value; every other schedule field, plus
			// lastModifiedBy, is copied across.
			FetchAdviceScheduler fetchadvice1 = new FetchAdviceScheduler();
			fetchadvice1.setDate(fetchadvicescheduler.getDate());
			fetchadvice1.setDayofweek(fetchadvicescheduler.getDayofweek());
			fetchadvice1.setHour(fetchadvicescheduler.getHour());
			fetchadvice1.setMinute(fetchadvicescheduler.getMinute());
			fetchadvice1.setMonth(fetchadvicescheduler.getMonth());
			fetchadvice1.setPattern(fetchadvicescheduler.getPattern());
			fetchadvice1.setStartingdate(fetchadvicescheduler.getStartingdate());
			fetchadvice1.setTenantSubdomain(tenantObj.getTenantSubdomain());
			fetchadvice1.setTime(fetchadvicescheduler.getTime());
			fetchadvice1.setYear(fetchadvicescheduler.getYear());
			fetchadvice1.setTenanRegion(tenantObj.getTenantRegion());
			fetchadvice1.setLastModifiedBy(fetchadvicescheduler.getLastModifiedBy());
			return mysqldbService.insertRow(fetchadvice1);
		}
		// The update path mutates the entity returned by the read, so it keeps the stored ID from
		// column 0 and createdBy, and overwrites the other mapped fields before updateRow.
		fetchadvice = listadviceschedular.get(0);
		
		fetchadvice.setID(listadviceschedular.get(0).getID());
		fetchadvice.setDate(fetchadvicescheduler.getDate());
		fetchadvice.setDayofweek(fetchadvicescheduler.getDayofweek());
		fetchadvice.setHour(fetchadvicescheduler.getHour());
		fetchadvice.setMinute(fetchadvicescheduler.getMinute());
		fetchadvice.setMonth(fetchadvicescheduler.getMonth());
		fetchadvice.setPattern(fetchadvicescheduler.getPattern());
		fetchadvice.setStartingdate(fetchadvicescheduler.getStartingdate());
		fetchadvice.setTenantSubdomain(tenantObj.getTenantSubdomain());
		fetchadvice.setTime(fetchadvicescheduler.getTime());
		fetchadvice.setYear(fetchadvicescheduler.getYear());
		fetchadvice.setTenanRegion(tenantObj.getTenantRegion());
		fetchadvice.setLastModifiedBy(fetchadvicescheduler.getLastModifiedBy());
		logger.info("updateFetchAdviceScheduler "+fetchadvicescheduler.getTenantSubdomain(), "updateFetchAdviceScheduler");
		return mysqldbService.updateRow(fetchadvice);
		}
			return false;
		}
		catch(Exception ex) {
			logger.error("updateFetchAdviceScheduler", "into FetchAdviceSchedulerRepository", ex);
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Resolves the tenant from the schedule's own subdomain via MerchantRepository. On the insert
	 * path the caller's object is stored exactly as given. On the update path only the date and
	 * time fields are copied, so the stored subdomain, region and audit fields are kept.
	 */
	@Transactional
	public boolean updateFetchAdviceScheduler(FetchAdviceScheduler fetchadvicescheduler,ILogger logger) throws Exception {
		FetchAdviceScheduler fetchadvice = null;
		List<FetchAdviceScheduler> listadviceschedular=null;
		Tenant tenantObj;
		String tenatid="";
		String onBoardingStatus ="";
		try {
			 tenantObj =  merchantRepo.findTenantFromSubdomain(fetchadvicescheduler.getTenantSubdomain());
			 if(Objects.isNull(tenantObj)) {
				 return false;
			 }
			tenatid = tenantObj.getTenantId();
			onBoardingStatus = tenantObj.getOnBoardingStatus();
			if(onBoardingStatus.equalsIgnoreCase("ONBOARDED") && !Objects.isNull(tenatid)) {
		listadviceschedular = readFetchAdviceScheduler(tenantObj,logger);
		if(listadviceschedular==null || listadviceschedular.isEmpty()) {
			logger.info("under repository class,since there is no row inserting the row in databse with the details ",tenatid);
			return mysqldbService.insertRow(fetchadvicescheduler);
		}
		fetchadvice = listadviceschedular.get(0);
		fetchadvice.setDate(fetchadvicescheduler.getDate());
		fetchadvice.setDayofweek(fetchadvicescheduler.getDayofweek());
		fetchadvice.setHour(fetchadvicescheduler.getHour());
		fetchadvice.setMinute(fetchadvicescheduler.getMinute());
		fetchadvice.setMonth(fetchadvicescheduler.getMonth());
		fetchadvice.setPattern(fetchadvicescheduler.getPattern());
		fetchadvice.setStartingdate(fetchadvicescheduler.getStartingdate());
		fetchadvice.setTime(fetchadvicescheduler.getTime());
		fetchadvice.setYear(fetchadvicescheduler.getYear());
		logger.info("updateFetchAdviceScheduler "+fetchadvicescheduler.getTenantSubdomain(), "updateFetchAdviceScheduler");
		return mysqldbService.updateRow(fetchadvice);
		}
			return false;
		}
		catch(Exception ex) {
			logger.error("updateFetchAdviceScheduler", "into FetchAdviceSchedulerRepository", ex);
			ex.printStackTrace();
			throw ex;
		}
	}
	/**
	 * Inserts with no tenant or onboarding check and returns insertRow's result.
	 */
	@Transactional
	public boolean addFetchAdviceScheduler(FetchAdviceScheduler fetchadvicescheduler,ILogger logger) throws Exception {
		try {
			return mysqldbService.insertRow(fetchadvicescheduler);
		} catch (Exception e) {
			logger.error("into FetchAdviceSchedulerRepository", "addFetchAdviceScheduler", e);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Deletes the tenant's stored schedule; the passed schedule object plays no part. Returns
	 * false for a null tenant, a status other than ONBOARDED, or no stored row. Once deleteRows
	 * runs, the method returns true whatever deleteRows returned; that value only reaches the log.
	 */
	@Transactional
	public boolean deleteFetchAdviceScheduler(FetchAdviceScheduler fetchadvicescheduler, Tenant tenant,ILogger logger) throws Exception {
		FetchAdviceScheduler fetchadvice = null;
		List<FetchAdviceScheduler> listadviceschedular=null;
		String tenatid="";
		String OnBoardingStatus="";
		Boolean rows = false;
		try {
			if(!Objects.isNull(tenant)) {
			tenatid = tenant.getTenantId();
			OnBoardingStatus = tenant.getOnBoardingStatus();
			// equalsIgnoreCase(null) is false for every string, so this condition holds for any
			// non-null ID; a null ID throws NullPointerException, which is logged and rethrown.
			if(OnBoardingStatus.equalsIgnoreCase("ONBOARDED") && !tenatid.equalsIgnoreCase(null)) {
		listadviceschedular = readFetchAdviceScheduler(tenant,logger);
		if(listadviceschedular.isEmpty()) {
			return false;
		}
		fetchadvice = listadviceschedular.get(0);
		
			rows = mysqldbService.deleteRows(fetchadvice);
			logger.info("row successfully delete-deleteFetchAdviceScheduler "+rows, "deleteFetchAdviceScheduler");
			return true;
			
		}}
			return rows;
		}
		catch(Exception e) {
			logger.error("into FetchAdviceSchedulerRepository", "deleteFetchAdviceScheduler", e);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * The tenant ID and status come from columns 1 and 4 of
	 * finding_tenant_from_subdomain_fetchadvice. The schedule is then read through the subdomain
	 * overload, which looks the tenant up a second time via MerchantRepository.
	 */
	@Transactional
	public boolean deleteFetchAdviceScheduler(FetchAdviceScheduler fetchadvicescheduler, ILogger logger) throws Exception {
		FetchAdviceScheduler fetchadvice = null;
		List<FetchAdviceScheduler> listadviceschedular=null;
		String tenatid="";
		String OnBoardingStatus="";
		Boolean rows = false;
		try {
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("tenantSubdomain", fetchadvicescheduler.getTenantSubdomain());
			List<Object[]> tenantObj =mysqldbService.callStoredProcedure("finding_tenant_from_subdomain_fetchadvice", paramsMap);
			if(!Objects.isNull(tenantObj) && !tenantObj.isEmpty()) {
				tenatid = (String)tenantObj.get(0)[1];
				OnBoardingStatus = (String)tenantObj.get(0)[4];
			if(OnBoardingStatus.equalsIgnoreCase("ONBOARDED") && !tenatid.equalsIgnoreCase(null)) {

		listadviceschedular = readFetchAdviceScheduler(fetchadvicescheduler.getTenantSubdomain(),logger);
		if(listadviceschedular.isEmpty()) {
			return false;
		}
		fetchadvice = listadviceschedular.get(0);
		// The stored row keeps its ID, while its schedule fields and subdomain are overwritten
		// with the caller's values, so deleteRows receives that merged entity. As in the other
		// overload, true is returned whatever deleteRows returned.
		fetchadvice.setID(listadviceschedular.get(0).getID());
		fetchadvice.setDate(fetchadvicescheduler.getDate());
		fetchadvice.setDayofweek(fetchadvicescheduler.getDayofweek());
		fetchadvice.setHour(fetchadvicescheduler.getHour());
		fetchadvice.setMinute(fetchadvicescheduler.getMinute());
		fetchadvice.setMonth(fetchadvicescheduler.getMonth());
		fetchadvice.setPattern(fetchadvicescheduler.getPattern());
		fetchadvice.setStartingdate(fetchadvicescheduler.getStartingdate());
		fetchadvice.setTenantSubdomain(fetchadvicescheduler.getTenantSubdomain());
		fetchadvice.setTime(fetchadvicescheduler.getTime());
		fetchadvice.setYear(fetchadvicescheduler.getYear());
			
			rows =mysqldbService.deleteRows(fetchadvice);
			logger.info("row successfully delete-deleteFetchAdviceScheduler "+rows, "deleteFetchAdviceScheduler");
			return true;
		}}
			return rows;
		}
		catch(Exception e)
		{
			logger.error("into FetchAdviceSchedulerRepository", "deleteFetchAdviceScheduler", e);
			e.printStackTrace();
			throw e;
		}
	}
	}
