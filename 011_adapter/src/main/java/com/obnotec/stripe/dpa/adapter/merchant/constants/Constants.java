/*
 * Holds the fixed values shared across the merchant adapter: table and column names, query
 * prefixes, REST path templates, HTTP method and header names, response keys and message texts.
 * Nothing here is computed. Each field is a compile-time constant, so classes that use it get the
 * value inlined and must be recompiled when it changes. Several pairs differ only in case or
 * spelling, so code must use the one that matches what it compares against.
 */
package com.obnotec.stripe.dpa.adapter.merchant.constants;

public class Constants {

	// TENANT
	public static final String TENANT_TABLE = "tenant_details";
	/**
	 * The snake_case names are database columns, while the query constants below use camelCase
	 * entity field names for the same data.
	 */
	public static final String ID_COLUMN = "id";
	public static final String TENANT_ID_COLUMN = "tenant_id";
	public static final String TENANT_PLAN_COLUMN = "tenant_plan";
	public static final String TENANT_SUBDOMAIN_COLUMN = "tenant_subdomain";
	public static final String TENANT_STATUS = "on_boarding_status";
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
	/**
	 * "active" and "inact" differ from ACTIVE_STATE and INACTIVE_STATE further down, and String
	 * equals is case-sensitive, so "active" never equals "ACTIVE".
	 */
	public static final String ACTIVE_TENANT_STATE = "active";
	public static final String INACTIVE_TENANT_STATE = "inact";
	public static final String USER_SP_FINDING_MERCHANT="finding_merchant";
	public static final String USER_SP_FIND_MERCHANT_FROM_TENANT_PK="find_merchant_from_tenantid_and_pk";
	public static final String USER_SP_FIND_TENANT_FROM_SUBDDOMAIN="finding_tenant_from_subdomain";
	public static final String USER_SP_FIND_MERCHANT_PUBLIC_KEY="find_merchant_public_key";
	
	
	
	
	/**
	 * DEFAULT_STATE has the lowercase value of ACTIVE_TENANT_STATE, not the uppercase ACTIVE_STATE
	 * that FINDING_MERCHANT_QUERY filters on.
	 */
	public static final String DEFAULT_PUB_KEY="default";
	public static final String DEFAULT_CURRENCY="usd";
	public static final String DEFAULT_SECRET_KEY="qw";
	public static final String DEFAULT_STATE="active";
	
	
	// QUERY CONSTANT
	public static final String FINDING_TENANT_QUERY = "select t.id,t.tenantId,t.tenantPlan,t.tenantSubdomain,t.onBoardingStatus from Tenant t where t.tenantId = ";
	/**
	 * This query and FINDING_TENANT_QUERY above end in "= " with no value, so the caller must
	 * append the compared value, quoted if it is a string. The select order fixes each field's
	 * index in a returned row; here secretApiKey is at index 3.
	 */
	public static final String FINDING_TENANT_SECRET_QUERY = "select m.publishableApiKey,m.tenantId,m.currency,m.secretApiKey,m.levelData,m.state from Merchant m where m.tenantId = ";
	public static final String TENANT_DB_EXCEPTION = "TenantDBException";
	public static final String MERCHANT_DB_EXCEPTION = "MerchantDBException";
	public static final String MERCHANTS = "Merchants";
	public static final String TENANT_REQUEST_EXCEPTION = "TenantRequestValidatorException";
	/**
	 * Only rows whose state is the uppercase ACTIVE are matched. merchantId is at index 0, which
	 * moves every other field up one place compared with FINDING_TENANT_SECRET_QUERY, so
	 * secretApiKey is at index 4 here.
	 */
	public static final String FINDING_MERCHANT_QUERY = "select m.merchantId,m.publishableApiKey,m.tenantId,m.currency,m.secretApiKey,m.levelData,m.state from Merchant m where m.state = 'ACTIVE' and m.tenantId = ";
	public static final String FIND_MERCHANT_PUBLIC_KEY_QUERY = "select m.merchantId,m.publishableApiKey,m.tenantId,m.currency,m.secretApiKey,m.levelData,m.state from Merchant m where m.publishableApiKey = ";
	/**
	 * Unlike the prefixes above, this is a String.format template with the quotes already in
	 * place. The first %s takes the tenant id and the second the publishable key, so both are
	 * passed unquoted and in that order.
	 */
	public static final String FIND_MERCHANT_FROM_TENANT_ID_AND_PK_QUERY = "select m.merchantId,m.publishableApiKey,m.tenantId,m.currency,m.secretApiKey,m.levelData,m.state from Merchant m where m.tenantId = '%s' and m.publishableApiKey = '%s'";

	/**
	 * Request input keys. "secretKey" differs from the secretApiKey field named in the queries.
	 */
	public static final String SECRETKEY_INPUT = "secretKey";
	public static final String LEVELDATA_INPUT = "levelData";
	public static final String CURRENCY_INPUT = "currency";
	public static final String ACTIVE_STATE = "ACTIVE";
	public static final String INACTIVE_STATE = "INACTIVE";
	public static final String PUBLICKEY_INPUT = "publishableApiKey";
	public static final String TENANTID_INPUT = "tenantId";
	public static final String ONBOARDED = "ONBOARDED";
	public static final String MERCHANT = "Merchant";
	
	//Connect Method responses
	public static final String CONNECTION_RESULT_STRING = "ConnectionResult";
	/**
	 * The result code is a String, "1" or "0", not a number. It goes under
	 * CONNECTION_RESULT_STRING, with its matching description under CONNECTION_RESULT_DESC_STRING.
	 */
	public static final String CONNECTION_RESULT_DESC_STRING = "ConnectionResultDescription";
	public static final String SUCCESS_CONNECTION_RESULT = "1";
	public static final String SUCCESS_CONNECTION_RESULT_DESC = "Connection established successfully";
	public static final String FAIL_CONNECTION_RESULT = "0";
	public static final String FAIL_CONNECTION_RESULT_DESC = "Connection failed";
	/**
	 * Selects nine fields, the five of FINDING_TENANT_QUERY plus the four audit fields, and like
	 * it ends in "= " for the subdomain value to be appended.
	 */
	public static final String FINDING_TENANT_SUBDOMAIN_QUERY = "select t.id,t.tenantId,t.tenantPlan,t.tenantSubdomain,t.onBoardingStatus,t.createdBy,t.creationDate,t.lastModifiedBy,t.lastModifiedDate from Tenant t where t.tenantSubdomain = ";

	// CONTROLLER ROOT PATH
	public static final String FIXED_SECRET_KEY = "******";
	public static final String MERCHANT_URL = "/merchant";

	// TENANT LIFECYCLE
	public static final String TENANT_LIFECYCLE_REQUEST_CALL = "/core/v1/tenants/{tenantId}";
	/**
	 * Equals the tail of TENANT_LIFECYCLE_REQUEST_CALL after its "/core/v1" prefix.
	 */
	public static final String REQUEST_TENANT_STATUS = "/tenants/{tenantId}";

	// MERCHANT PATH
	public static final String MERCHANT_DETAILS = "/list/{tenantSubdomain}";
	/**
	 * Names in braces are Spring URI template variables. A handler mapped to one binds it by a
	 * path variable of the same name, such as tenantId or publishableApiKey.
	 */
	public static final String MERCHANT_DETAILS_FROM_TENANT = "/list/merchantsfromtenant/{tenantId}";
	public static final String MERCHANT_DETAILS_FROM_TENANT_AND_PUBLISHABLE_KEY = "/getmerchant";
	public static final String ADD_MERCHANT = "/add";
	public static final String DELETE_MERCHANT = "/delete/{publishableApiKey}";
	public static final String DELETE_MERCHANT_FROM_TENANT = "/delete/merchantfromtenantid/{tenantId}";
	
	public static final String UPDATE_MERCHANT = "/update";
	public static final String CHECK_CONNECTION = "/checkStripeConnection";

	// HANDLING EXCEPTIONS
	public static final String NULL_TENANT_ID_MSG = "TENANT ID IS NULL";
	/**
	 * The limit of 36 in this text repeats MAX_STRING_LENGTH below, so the two must change
	 * together.
	 */
	public static final String INVALID_TENANT_ID_MSG = " TENANT ID IS NOT VALID. IT CAN BE ONLY ASCII CHARACTERS AND LENGTH CAN BE UPTO 36";
	public static final String TENANT_NOT_ONBOARDED_MSG = "TENANT IS NOT FOUND OR NOT ONBOARDED";
	public static final String TENANT_FINDING_ERROR_MSG = "ERROR OCCURRED WHILE FINDING TENANT IN DB";
	public static final String TENANT_SAVE_UPDATE_ERROR_MSG = "ERROR OCCURRED WHILE SAVING OR UPDATING THE TENANT INFORMATION IN DB";
	public static final String INPUT_IS_NULL_MSG = "INPUT IS NULL";
	/**
	 * The text speaks of updating even though the constant is named for deletion.
	 */
	public static final String DELETE_ERROR_MSG = "Cannot update merchant as it is either not present or not ACTIVE";

	public static final String MERCHANT_DOES_NOT_EXISTS = " Merchant does not exists";
	public static final String INACTIVE_MERCHANT_EXISTS = "Merchant already exists but INACTIVE";
	public static final String MERCHANT_EXISTS = "Merchant already exists ";

	public static final int MAX_STRING_LENGTH = 36;

	// PROPERTIES
	public static final String URL = "adapterConfigurationUrl";

	// ADAPTER CONFIGURATION
	public static final String ADAPTER_CONFIGURATION_URL = "http://localhost:8082/index";
	public static final String ERROR_MESSAGE = "ErrorMessage";
	public static final String TENANT_SUBDOMAIN = "tenantSubdomain";
	public static final String TENANT_REGION = "tenant_region";
	/**
	 * Has the same value as TENANT_SUBDOMAIN_COLUMN, while TENANT_SUBDOMAIN above holds the
	 * camelCase form.
	 */
	public static final String TENANT_SUB_DOMAIN = "tenant_subdomain";
	public static final String TENANT_PLAN = "tenantPlan";
	public static final String STATUS = "status";
	public static final String ONBOARDING_STATUS = "OnboardingStatus";
	public static final String PUT_REQUEST = "PUT";
	public static final String DELETE_REQUEST = "DELETE";
	public static final String GET_REQUEST = "GET";
	public static final String RESPONSE = "Response";
	public static final String SUCCESS = "Success";
	public static final String FAILED = "Failed";

	public static final String CHECK_CONNECTION_METHOD = "CheckConnection";
	public static final String ADD_MERCHANT_METHOD = "addMerchant";
	public static final String UPDATE_MERCHANT_METHOD = "updateMerchant";
	public static final String DELETE_MERCHANT_METHOD = "deleteMerchant";
	public static final String TENANT_ONBOARDING_METHOD = "tenantOnboarding";
	public static final String TOKEN_URL = "https://api.stripe.com/v1/tokens";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_TYPE_VALUE = "application/x-www-form-urlencoded";
	public static final String AUTHORIZATION = "Authorization";
	/**
	 * Holds no trailing space. An Authorization value needs a space between the scheme and the
	 * key, which the user of this constant must add.
	 */
	public static final String BEARER = "Bearer";
	/**
	 * A form-encoded body of card fields in key=value&key=value form, the format that
	 * CONTENT_TYPE_VALUE declares. Its brackets are not percent-encoded.
	 */
	public static final String POSTDATA_TOKEN = "card[cvc]=123&card[number]=4242424242424242&card[exp_year]=2035&card[exp_month]=10";
	/**
	 * A charset name of the form accepted by URLEncoder and String.getBytes.
	 */
	public static final String UTF_ENCODING = "UTF-8";
	public static final String PARAMETER_MISSING = "MISSING DESIRED PARAMETERS IN REQUEST";
	public static final String ENCRYPT_ERROR = "ERROR WHILE ENCRYPTING THE SECRET KEY";
	public static final String DECRYPT_ERROR = "ERROR WHILE DECRYPTING THE SECRET KEY";
	public static final String TENANT_MERCHANT_NOT_EXISTS = "TENANT DOES NOT PRESENT CORRESPONDING TO THIS MERCHANT";
	/**
	 * The path of the GET endpoint in DummyQueryController.
	 */
	public static final String DB_CONNECTION = "/testDbConnection";
	/**
	 * Selects the literal 1 from the one-row dual table, so a working connection yields 1, the
	 * value that endpoint checks for.
	 */
	public static final String DUMMY_QUERY = "SELECT 1 FROM dual";
	// LOG CONSTANTS
	public static final String TRANSACTION_ID = "transactionId";
	public static final String TENANTREGION = "tenantRegion";
	public static final String MICROSERVICE_NAME = "MerchantService";
	public static final String US10_REGION = "us10";

	public static final String MERCHANT_INACTIVE = "Merchant is inactive state already";


}
