/*
 * Shared string constants for the token adapter: REST path templates bound by the controllers,
 * request and response field names, query templates with a %s placeholder, procedure, table and
 * column names, and region codes.
 */
package com.obnotec.stripe.dpa.adapter.tokenGeneration.constants;

public class Constants {

	public static final String JWT_TOKEN_GENERATION = "/jwtgeneration";

	public static final String GET_TOKEN = "/gettoken/{tenantSubDomain}";

	public static final String GET_TOKEN_WITH_ID = "/getTokenWithId/{tenantSubDomain}";

	/**
	 * Same /gettoken prefix as GET_TOKEN, but the extra literal tenantid segment keeps the two
	 * templates distinct.
	 */
	public static final String GET_TOKEN_FROM_TENANT_ID = "/gettoken/tenantid/{tenantId}";

	public static final String TOKEN = "Token";

	public static final String AZ_ATTR = "az_attr";
	
	public static final String CLIENT_ID = "clientID";
	
	public static final String CLIENT_SECRET ="clientSecret";
	
	public static final String URL = "url";

	public static final String ASSERTION_TAG = "md:AssertionConsumerService";

	public static final String LOCATION = "Location";

	/**
	 * Begins with "?" so it must come first in a query string, with AUTHORITIES_VAL appended after
	 * it since that fragment begins with "&".
	 */
	public static final String GRANT_CREDENTIALS = "?grant_type=client_credentials";

	public static final String AUTHORITIES_VAL = "&authorities=";

	public static final String AUTHORIZATION = "Authorization";

	/**
	 * The %s is filled by string formatting with the subdomain value, and nothing in the template
	 * adds quotes around it.
	 */
	public static final String FETCH_TENANT_ID = "select t.id,t.tenantId,t.tenantPlan,t.tenantSubdomain,t.onBoardingStatus from Tenant t where t.tenantSubdomain =%s";

	public static final String USER_SP_FETCH_TENANT_ID = "finding_tenant_from_subdomain";
	
	public static final String TENANT_TABLE = "tenant_details";
	
	public static final String TOKEN_DETAILS = "token_details";

	public static final String ID_COLUMN = "id";

	public static final String TENANT_ID_COLUMN = "tenant_id";

	public static final String TENANT_PLAN_COLUMN = "tenant_plan";

	public static final String TENANT_SUBDOMAIN_COLUMN = "tenant_subdomain";

	public static final String TENANT_STATUS ="on_boarding_status";

	public static final String CREATED_BY = "created_by";

	public static final String CREATION_DATE = "creation_date";

	public static final String LAST_MODIFIED_BY = "last_modified_by";

	public static final String LAST_MODIFIED_DATE = "last_modified_date";

	public static final String TOKEN_ID = "token_id";

	public static final String UAA_URL_COLUMN = "uaa_url";

	public static final String UAA_CLIENT_ID_COLUMN = "client_id";

	public static final String UAA_CLIENT_SECRET_COLUMN = "client_secret";
	
	public static final String SAML_SUB_URL = "saml/metadata";
	
	public static final String ERROR_SAML_DATA_MSG = "ERROR_SAML_DATA_MSG";
	
	public static final String SAML_DATA_CACHE = "saml_metadata_details";
	
	public static final String SAML_CACHE_SELECT_QUERY ="select samlCacheId,samlMetadata,expiryTime from SAMLCache";
	
	/**
	 * The %s takes the samlCacheId of the row to remove.
	 */
	public static final String SAML_DELETE_QUERY = "delete from SAMLCache where samlCacheId=%s";
	
	public static final String TENANT_ID = "tenantId";
	
	public static final String PSP_CODE = "pspCode";
	
	public static final String DIGITAL_PAYMENTS = "digitalpayments";
	
	public static final String USER_SP_DELETE_CACHE = "delete_cache";
	
	public static final String USER_SP_SAML_CACHE = "get_samlcache";
	
	public static final String REGION = "region";
	
	/**
	 * Region codes kept as fixed upper-case strings, so any comparison against them must match
	 * that exact form.
	 */
	public static final String EU_REGION = "EU10";
	
	public static final String US_REGION = "US10";
		
	/**
	 * Path served by DummyQueryController for its database probe.
	 */
	public static final String DB_CONNECTION = "/testDbConnection";
	
	public static final String ADAPTER_CREDENTIALS = "AdapterCredentials";
}
