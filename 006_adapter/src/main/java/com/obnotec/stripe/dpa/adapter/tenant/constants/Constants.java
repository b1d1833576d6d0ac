/*
 * Collects the literals the tenant adapter shares: database table and column names, fallback
 * merchant values, request body keys, REST path templates, stored procedure names, query templates
 * and log or error labels. Every member is a public static final compile-time constant. Classes
 * that use these values copy them in at compile time, so changing one means rebuilding those
 * classes as well. The ASCII pattern "\\p{ASCII}*" matches any string made only of ASCII
 * characters, including the empty string.
 */
package com.obnotec.stripe.dpa.adapter.tenant.constants;

/**
 * <p>
 * Constants class holds the constant values used
 * across the tenant adapter
 * 
 *
 */
public class Constants {

	// Table Names
	public static final String TENANT_TABLE = "tenant_details";
	/**
	 * Table names are snake_case, unlike the Tenant and Merchant names that the query templates
	 * below select from.
	 */
	public static final String USER_DETAILS_TABLE = "user_details";

	// Columns in database
	public static final String ID_COLUMN = "id";
	public static final String USER_DETAILS_ID_COLUMN = "user_details_id";
	public static final String TENANT_ID_COLUMN = "tenant_id";
	public static final String TENANT_PLAN_COLUMN = "tenant_plan";
	public static final String TENANT_SUBDOMAIN_COLUMN = "tenant_subdomain";
	/**
	 * TENANT_STATUS names the on_boarding_status column, not a status value, though it lacks the
	 * _COLUMN suffix its neighbours use.
	 */
	public static final String TENANT_STATUS = "on_boarding_status";
	/**
	 * EMAIL_ID is camelCase, unlike the other snake_case column names in this group.
	 */
	public static final String EMAIL_ID = "emailId";
	public static final String MERCHANT_TABLE = "merchant_details";
	public static final String PUBLISHABLE_KEY = "publishable_api_key";
	public static final String CURRENCY_COLUMN = "currency";
	public static final String SECRET_KEY = "secret_key";
	public static final String LEVEL_DATA_COLUMN = "level_data";
	public static final String STATE_COLUMN = "state";
	public static final String MERCHANT_ID = "merchant_id";
	public static final String CREATED_BY = "created_by";
	public static final String CREATION_DATE = "creation_date";
	public static final String LAST_MODIFIED_BY = "last_modified_by";
	public static final String LAST_MODIFIED_DATE = "last_modified_date";

	// User details constants
	public static final String USERNAME = "user_name";
	public static final String USER_REGION = "region";

	/**
	 * Stored tenant states are lowercase, and the inactive one is the short literal "inact".
	 * ACTIVE_STATE and INACTIVE_STATE below are uppercase, so the two sets never compare equal as
	 * they stand.
	 */
	public static final String ACTIVE_TENANT_STATE = "active";
	public static final String INACTIVE_TENANT_STATE = "inact";
	/**
	 * DEFAULT_STATE holds the same value as ACTIVE_TENANT_STATE, so both names yield "active".
	 */
	public static final String DEFAULT_PUB_KEY = "default";
	public static final String DEFAULT_CURRENCY = "usd";
	public static final String DEFAULT_SECRET_KEY = "qw";
	public static final String DEFAULT_STATE = "active";

	public static final String TENANT_DB_EXCEPTION = "TenantDBException";
	public static final String MERCHANTS = "Merchants";
	public static final String TENANT_REQUEST_EXCEPTION = "TenantRequestValidatorException";

	// Constants for request body input
	public static final String SECRETKEY_INPUT = "secretKey";
	/**
	 * Key names are case-sensitive camelCase strings and must match the request body fields letter
	 * for letter.
	 */
	public static final String LEVELDATA_INPUT = "levelData";
	public static final String CURRENCY_INPUT = "currency";
	public static final String ACTIVE_STATE = "ACTIVE";
	public static final String INACTIVE_STATE = "INACTIVE";
	public static final String PUBLICKEY_INPUT = "publishableApiKey";
	public static final String TENANTID_INPUT = "tenantId";
	public static final String ONBOARDED = "ONBOARDED";
	public static final String MERCHANT = "Merchant";

	// Regex pattern for Ascii validation
	public static final String TENANTID_REGEX = "\\p{ASCII}*";

	// Constant String url Paths
	public static final String ADAPTER_URL = "/adapter";
	/**
	 * Braced segments such as {tenantId} are Spring path-variable templates. When a path is used
	 * in a mapping, the name inside the braces must match the handler's path variable name.
	 */
	public static final String TENANT_LIFECYCLE_REQUEST_CALL = "/core/v1/tenants/{tenantId}";
	public static final String REQUEST_TENANT_STATUS = "/tenants/{tenantId}";
	public static final String MERCHANT_DETAILS = "/list/merchants/{tenantId}";
	public static final String ADD_MERCHANT = "/add/merchant";
	public static final String DELETE_MERCHANT = "/delete/merchant/{publishableApiKey}";
	public static final String UPDATE_MERCHANT = "/update/merchant";
	public static final String CHECK_CONNECTION = "/core/v1/checkStripeConnection";
	public static final String GET_TENANT_INFO = "/gettenantinfo";
	public static final String CHECK_USER_EXISTANCE = "/checkUserExistance";
	public static final String SAVE_USER_DETAILS = "/saveUserDetails";

	public static final int MAX_STRING_LENGTH = 36;

	// Constants used in invoking adapter configuration
	public static final String URL = "adapterConfigurationUrl";
	/**
	 * Points at the local host on port 8082, so it reaches only a service running on the same
	 * machine.
	 */
	public static final String ADAPTER_CONFIGURATION_URL = "http://localhost:8082/index";
	public static final String ERROR_MESSAGE = "ErrorMessage";
	/**
	 * ERROR_CODE contains a space, unlike the other keys in this group.
	 */
	public static final String ERROR_CODE = "Error Code";
	public static final String TENANT_SUBDOMAIN = "tenantSubdomain";
	public static final String TENANT_PLAN = "tenantPlan";
	public static final String STATUS = "status";
	public static final String ONBOARDING_STATUS = "OnboardingStatus";
	/**
	 * HTTP method names are kept as plain uppercase strings rather than as a library enum.
	 */
	public static final String PUT_REQUEST = "PUT";
	public static final String DELETE_REQUEST = "DELETE";
	public static final String GET_REQUEST = "GET";
	public static final String RESPONSE = "Response";
	public static final String SUCCESS = "Success";
	public static final String FAILED = "Failed";
	public static final String TENANT_ONBOARDING_METHOD = "tenantOnboarding";

	public static final String CODE = "Code";
	public static final String RESPONSE_OBJ = "ResponseObject";

	// Constants for stored procedures
	public static final String USER_SP_FINDING_TENANT = "finding_a_tenant";
	/**
	 * Stored procedure names are plain strings, passed on as they stand to whatever invokes them.
	 */
	public static final String USER_SP_FINDING_TENANT_FROM_SUBDOMAIN_REGION = "finding_tenant_from_subdomain_region";

	// Queries to find the tenant and merchant details
	public static final String FINDING_TENANT_QUERY = "select t.id,t.tenantId,t.tenantPlan,t.tenantSubdomain,t.onBoardingStatus from Tenant t where t.tenantId =%s";
	/**
	 * Each %s is a String.format slot, and the formatted text lands right after the equals sign.
	 * The templates select camelCase fields such as tenantId and onBoardingStatus rather than the
	 * snake_case columns above. This query and FINDING_MERCHANT_QUERY both filter Merchant by
	 * tenantId and differ only in whether merchantId is selected.
	 */
	public static final String FINDING_TENANT_SECRET_QUERY = "select m.publishableApiKey,m.tenantId,m.currency,"
			+ "m.secretApiKey,m.levelData,m.state from Merchant m where m.tenantId =%s";
	public static final String FINDING_MERCHANT_QUERY = "select m.merchantId,m.publishableApiKey,m.tenantId,m.currency,m.secretApiKey,"
			+ "m.levelData,m.state from Merchant m where m.tenantId =%s";
	/**
	 * Selects the same fields as FINDING_MERCHANT_QUERY but filters on publishableApiKey instead
	 * of tenantId.
	 */
	public static final String FIND_MERCHANT_PUBLIC_KEY_QUERY = "select m.merchantId,m.publishableApiKey,m.tenantId,m.currency,m.secretApiKey,"
			+ "m.levelData,m.state from Merchant m where m.publishableApiKey =%s";
	/**
	 * Returns the same Tenant fields as FINDING_TENANT_QUERY, matched on tenantSubdomain instead
	 * of tenantId.
	 */
	public static final String FINDING_TENANT_SUBDOMAIN_QUERY = "select t.id,t.tenantId,t.tenantPlan,t.tenantSubdomain,t.onBoardingStatus from Tenant t where t.tenantSubdomain =%s";

	// Transaction ID
	public static final String TRANSACTION_ID = "transactionId";
	// Region
	public static final String REGION = "tenant_region";
	// DB connection constants
	public static final String DB_CONNECTION = "/testDbConnection";
	/**
	 * SELECT 1 FROM dual returns one row holding 1, and DummyQueryController treats a result of
	 * exactly 1 as a live connection.
	 */
	public static final String DUMMY_QUERY = "SELECT 1 FROM dual";
	public static final String TENANT_REGION = "tenantRegion";
	public static final String US = "US10";

	// Error constants
	public static final String MAPPING_ERROR = "User Already Exist";
	public static final String INTERNAL_ERROR = "Internal Error";
	
	public static final String SP_FIND_USER = "find_user";
	public static final String SP_FIND_USER_BY_MAIL_ID = "find_user_by_mailId";

}
