/*
 * Holds the string constants the scheduler adapter shares: JSON keys for fetch-advice payloads,
 * table and column names, query templates with %s placeholders, stored procedure names, schedule
 * pattern values, request paths and region codes. Nothing here is computed.
 * FetchAdviceSchedulerConfig reads ACCOUNT_ID to take the account id out of the parameter-store
 * JSON when it builds the target Lambda ARN.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.constants;

public class Constants {

	// FetchAdvice request header
	public static final String ADVICE_REQUEST_HEADER = "AdviceRequestHeader";
	/**
	 * These are keys of the fetch-advice JSON, next to ADVICE_REQUEST_HEADER above. JSON keys are
	 * case-sensitive, so each must match the payload exactly.
	 */
	public static final String ADVICE_RESPONSE_ITEMS = "AdviceResponseItems";
	public static final String ADVICE_HEADER = "AdviceHeader";
	public static final String FROM_DATE = "FromDate";
	public static final String TO_DATE = "ToDate";
	public static final String PAYMENT_METHOD = "PaymentMethod";
	public static final String TENANT_SUBDOMAIN = "TenantSubdomain";

	// merchant_details table column names
	public static final String MERCHANT_TABLE = "merchant_details";
	/**
	 * Column names of the merchant_details table named above. A renamed column must also be
	 * renamed here.
	 */
	public static final String PUBLISHABLE_KEY_COL = "publishable_api_key";
	public static final String CURRENCY_COLUMN = "currency";
	public static final String SECRET_KEY_COL = "secret_key";
	public static final String LEVEL_DATA_COLUMN = "level_data";
	public static final String STATE_COLUMN = "state";
	public static final String MERCHANT_ID = "merchant_id";
	public static final String CREATED_BY = "created_by";
	public static final String CREATION_DATE = "creation_date";
	public static final String LAST_MODIFIED_BY = "last_modified_by";
	public static final String LAST_MODIFIED_DATE = "last_modified_date";

	// Tenant table column names
	public static final String TENANT_TABLE = "tenant_details";
	/**
	 * Column names of tenant_details. TENANT_STATUS names the onboarding-status column, and
	 * TENANT_STATUS_ONBOARDED is one value it can hold.
	 */
	public static final String ID_COLUMN = "id";
	public static final String TENANT_ID_COLUMN = "tenant_id";
	public static final String TENANT_PLAN_COLUMN = "tenant_plan";
	public static final String TENANT_SUBDOMAIN_COLUMN = "tenant_subdomain";
	public static final String TENANT_STATUS = "on_boarding_status";
	public static final String TENANT_STATUS_ONBOARDED = "ONBOARDED";

	public static final String US10_REGION = "US10";
	// Find Merchant by Publishable key and tenant id
	public static final String FIND_MERCHANT_PUBLIC_KEY_QUERY = "select m.merchantId,m.publishableApiKey,"
			+ "m.tenantId,m.currency,m.secretApiKey,m.levelData,m.state from "
			+ "MerchantDetails m where m.publishableApiKey =%s and tenantId=%s";
	public static final String USER_SP_FINDING_MERCHANT_BY_PK_AND_TID = "find_merchant_from_tenantid_and_pk";

	// Find the tenant subdomain exists in tenant table or not
	public static final String FINDING_TENANT_SUBDOMAIN_QUERY = "select t.id,t.tenantId,t.tenantPlan,t.tenantSubdomain,"
			+ "t.onBoardingStatus,t.createdBy,t.creationDate,t.lastModifiedBy,t.lastModifiedDate from Tenant t where t.tenantSubdomain =%s";
	public static final String USER_SP_FINDING_TENANT_FROM_SUBDOMAIN = "finding_tenant_from_subdomain";

	/**
	 * Uses the same merchant projection as the publishable-key query, filtered only by tenant id
	 * through its one %s.
	 */
	public static final String FIND_ALL_MERCHANT_OF_TENANT_QUERY = "select m.merchantId,m.publishableApiKey,"
			+ "m.tenantId,m.currency,m.secretApiKey,m.levelData,m.state from "
			+ "MerchantDetails m where m.tenantId=%s";
	public static final String USER_SP_FIND_ALL_MERCHANT = "find_all_merchant";

		public static final String MERCHANTS = "Merchants";
	public static final String MERCHANT = "Merchant";
	public static final String PAYMENT_SERVICE_PROVIDER = "PaymentServiceProvider";
	public static final String ACCOUNT = "Account";
	
	/**
	 * Has no placeholder and no where clause, so it returns every tenant schedule row.
	 */
	public static final String RETRIEVE_TENANT_SCHEDULE_LIST = "select t.id,t.fromDate,t.toDate,"
			+ "t.tenantSubdomain,t.paymentMethod,t.creationDate from TenantSchedule t";
	
	/**
	 * Stored procedure names. Each string must equal the name of a procedure defined in the
	 * database.
	 */
	public static final String USER_SP_RETRIEVE_TENANT_SCHEDULE_LIST = "retrieve_tenant_schedule_list";
	public static final String USER_SP_RETRIEVE_TENANT_SCHEDULE_FROM_SUBDOMAIN_LIST = "retrieve_tenant_schedule_list_from_subdomain";
	public static final String USER_SP_GET_TENANTS = "get_tenants";
	public static final String USER_SP_GET_SPECIFIC_TENANT = "get_specific_tenant";
	public static final String USER_SP_FIND_TENANT_FROM_SUBDOMAIN = "finding_tenant_from_subdomain_region";
	public static final String USER_SP_FIND_TENANT_FROM_SUBDOMAIN_FETCHADVICE = "finding_tenant_from_subdomain_fetchadvice";
	public static final String USER_SP_TENANT_PRESENT_IN_SCHEDULE = "tenant_present_in_schedule";
	/**
	 * Stored-procedure parameter name, written in camelCase unlike the tenant_subdomain column.
	 */
	public static final String TENANT_SUBDOMAIN_STORED_PROC = "tenantSubdomain";
	public static final String USER_SP_RETRIEVE_SINGLE_TENANT_SCHEDULE_FROM_SUBDOMAIN = "retrieve_single_tenant_schedule_list_region";
			
	
	public static final String SUCCESS = "success";
	
	public static final String EXCEPTION = "exception";
	
	

	public static final String ruleName="eventbridgescheduler";
	/**
	 * Table and column names for stored schedule definitions. A row splits its timing across time,
	 * date, hour, minute, day of week, month, year and starting date.
	 */
	public static final String EVENTBRIDGESCHEDULER_TABLE="eventbridgeschedular_details";
	public static final String TIME_COLUMN="time";
	public static final String DATE_COLUMN="date";
	public static final String HOUR_COLUMN="hour";
	public static final String MINUTE_COLUMN="minute";
	public static final String DAYOFWEEK_COLUMN="dayofweek ";
	public static final String MONTH_COLUMN="month";
	public static final String STARTINGDATE_COLUMN="startingdate";
	public static final String YEAR_COLUMN="year";
	public static final String TENATID_COLUMN="tenatid";
	public static final String PATTERN_COLUMN="pattern";
	/**
	 * Values for the pattern column. They are lowercase, so "Weekly" is not equal to
	 * PATTERN_WEEKLY under String.equals.
	 */
	public static final String PATTERN_MONTHLY="monthly";
	public static final String DETAILS="test";
	public static final String DETAIL = "test";
	/**
	 * EventBridge names each account's built-in event bus "default".
	 */
	public static final String EVENTBUSNAME="default";
	public static final String PATTERN_WEEKLY="weekly";
	public static final String PATTERN_DAILY="daily";
	public static final String USER_SP_FINDING_SCHEDULE="finding_schedule_from_event";
	public static final String SP_FINDING_SCHEDULE_FROM_SUBDOMAIN_AND_REGION="finding_schedule_from_subdomain_and_region";
	public static final String  USER_SP_FINDING_SCHEDULE_FROM_EVENTBRIDGESCHEDULER="finding_schedule_from_eventbridgescheduler";
	/**
	 * Queries the table by name rather than through an entity. The first %s is the tenant
	 * subdomain and the second is the pattern, for example a subdomain followed by weekly.
	 */
	public static final String FINDING_EVENTBRIDGESCHEDULER_QUERY="select  e.date,e.dayofweek,e.hour,e.minute,e.month, "
			+ "e.pattern,e.startingdate,e.tenantSubdomain,e.time,e.year from eventbridgeschedular_details e  where e.tenantSubdomain =%s and e.pattern =%s";
	/**
	 * Placeholders are filled in order: tenant subdomain, pattern, then id. A row is removed only
	 * when all three match.
	 */
	public static final String DELETE_QUERY="delete from eventbridgeschedular_details where tenantSubdomain=%s and pattern=%s and id=%s";
	
	public static final String USER_SP_UPDATE_EVENTBRIDGESCHEDULER_QUERY="update_eventbridgescheduler_query";
	/**
	 * Request path templates. The braced tenantSubdomain and pattern are path variables, so
	 * /get/fetchadviceschedule/acme/weekly binds acme and weekly.
	 */
	public static final String GETFETCHADVICE="/get/fetchadviceschedule/{tenantSubdomain}/{pattern}";
	public static final String ADDFETCHADVICE="/add/fetchadviceschedule";
	public static final String UPDATEFETCHADVICE="/update/fetchadviceschedule";
	public static final String DELETEFETCHADVICE="/delete/fetchadviceschedule";
	public static final String DB_CONNECTION="/testDbConnection";
	/**
	 * Region codes. US holds the same value as US10_REGION above.
	 */
	public static final String US = "US10";
	public static final String EUR = "EU10";
	/**
	 * The snake_case and camelCase spellings of the tenant region name.
	 */
	public static final String TENANT_REGION="tenant_region";
	public static final String TENANTREGION="tenantRegion";
	public static final String ACCOUNT_ID="accountId";

}
