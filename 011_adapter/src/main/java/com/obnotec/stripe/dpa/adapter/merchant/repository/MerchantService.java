/*
 * Implements tenant-scoped merchant operations: list, add, update, soft delete, bulk inactivation,
 * a Stripe connection test and request-parameter validation. The list, add, update, delete and
 * connection-check operations share a path. They first split the tenant subdomain into a subdomain
 * and region map, POST it to the tenant service to get the Tenant, and check its onboarding
 * status. Only then do they read or write through MerchantRepository. Merchants move between
 * ACTIVE and INACTIVE: add refuses an ACTIVE duplicate and hard-deletes an INACTIVE one before
 * inserting, while the delete paths only change state. Secrets pass through here unchanged,
 * because the repository decodes them on read and encodes them on write.
 */
package com.obnotec.stripe.dpa.adapter.merchant.repository;

import com.obnotec.stripe.dpa.adapter.postAdvice.repository.Tenant;
import com.obnotec.stripe.dpa.adapter.merchant.exception.MerchantDBException;
import com.obnotec.stripe.dpa.adapter.merchant.exception.MerchantException;
import com.obnotec.stripe.dpa.adapter.merchant.requestValidator.AddParameterValidator;
import com.obnotec.stripe.dpa.adapter.merchant.requestValidator.CheckConnectionParameterValidator;
import com.obnotec.stripe.dpa.adapter.merchant.requestValidator.DeleteParameterValidator;
import com.obnotec.stripe.dpa.adapter.merchant.requestValidator.UpdateParameterValidator;
import com.obnotec.stripe.dpa.adapter.merchant.utility.MerchantServiceConfig;
import com.obnotec.stripe.dpa.util.CommonUtils;
import com.common.logging.ILogger;
import com.google.gson.Gson;
import com.stripe.exception.AuthenticationException;
import com.stripe.model.Account;
import com.stripe.net.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

@Service
public class MerchantService implements IMerchantService, ICommonService {

	/**
	 * Key prefixes tested by deleteMerchants; a key starting with one of them gets DELETED_PREFIX
	 * prepended.
	 */
	private static final String PK_PREFIX = "pk_";

	private static final String DELETED_PREFIX = "deleted_";

	private static final String SK_PREFIX = "sk_";

	@Autowired
	private MerchantRepository merchantRepo;

	@Autowired
	private MerchantServiceConfig merchantConfig;

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private Gson gson;

	/**
	 * Method to get the list from Tenant Subdomain
	 */
	@Override
	public List<Merchant> getMerchantList(String tenantSubdomain, String transactionId, ILogger logger) {
		// Get Subdomain and region
		Map<String, String> subdomainMap = CommonUtils.parseTenantSubdomain(tenantSubdomain,
				merchantConfig.getRegions().keySet());

		// Null here means the tenant service sent no body or no tenant id; HTTP and other failures
		// throw MerchantException instead.
		Tenant tenant = findTenantFromSubdomain(subdomainMap, transactionId, logger);

		// check if tenant is onboarded or not
		if (Objects.isNull(tenant)
				|| (null != tenant.getOnBoardingStatus() && !tenant.getOnBoardingStatus().equals("ONBOARDED"))) {
			// A tenant whose onboarding status is null passes this check; only a missing tenant or
			// a non-null status other than ONBOARDED is rejected.
			throw new MerchantDBException("TENANT IS NOT FOUND OR NOT ONBOARDED");
		}
		// Uses the masking overload, so every returned merchant carries the placeholder secret.
		return merchantRepo.readMerchant(tenant.getTenantId());

	}

	/**
	 * Method to add merchant to the DB. Check for existing Merchants.
	 */
	@Override
	public boolean addMerchant(final HashMap<String, String> merchantDetails, String transactionId, ILogger logger)
			throws MerchantDBException {
		// Get Subdomain and region
		String tenantSubdomain = merchantDetails.get("tenantSubdomain");

		// Region names are the keys of the configured regions map; findTenantFromSubdomain reads
		// the result through tenant_subdomain and tenant_region.
		Map<String, String> subdomainMap = CommonUtils.parseTenantSubdomain(tenantSubdomain,
				merchantConfig.getRegions().keySet());

		Tenant tenant = findTenantFromSubdomain(subdomainMap, transactionId, logger);

		// check if tenant is onboarded or not
		if (null == tenant
				|| (null != tenant.getOnBoardingStatus() && !tenant.getOnBoardingStatus().equals("ONBOARDED"))) {
			throw new MerchantDBException("TENANT IS NOT FOUND OR NOT ONBOARDED");
		}

		String tenantId = tenant.getTenantId();
		// findMerchant returns an empty Merchant on a miss, so a null state means no earlier row
		// and the method goes straight to the insert.
		Merchant existingMerchant = merchantRepo.findMerchant(tenantId, merchantDetails.get("publishableApiKey"));
		if (null != existingMerchant.getState() && existingMerchant.getState().equals("ACTIVE")) {
			throw new MerchantDBException("Merchant already exists ");
		}
		if (null != existingMerchant.getState() && existingMerchant.getState().equals("INACTIVE")) {
			// The INACTIVE row for this tenant and key is removed for good, so only the new ACTIVE
			// row remains for them.
			merchantRepo.deleteMerchantRow(existingMerchant);
		}
		System.out.println("Adding merchant");

		// Passed on unchanged; merchantRepo.addMerchant encodes it before the insert.
		String secretInput = merchantDetails.get("secretKey");
		String encodedSecret = secretInput;

		final Merchant merchant = new Merchant();
		merchant.setPublishableApiKey(merchantDetails.get("publishableApiKey"));
		merchant.setSecretApiKey(encodedSecret);
		merchant.setCurrency(merchantDetails.get("currency"));
		// Integer.valueOf throws NumberFormatException for a missing or non-numeric value: "2"
		// gives 2, but "two" fails.
		merchant.setLevelData(Integer.valueOf(merchantDetails.get("levelData")));
		merchant.setTenantId(tenantId);
		merchant.setState("ACTIVE");
		merchant.setCreatedBy(merchantDetails.get("createdBy"));
		return merchantRepo.addMerchant(merchant);

	}

	/**
	 * Method to find the tenant from the subDomain using the tenant service
	 * 
	 * @param subdomainMap
	 * @param transactionId
	 * @return
	 */
	private Tenant findTenantFromSubdomain(Map<String, String> subdomainMap, String transactionId, ILogger logger) {

		logger.info("finding tenant using subdomain & region", "findTenantFromSubdomain");

		try {
			final HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.add("transactionId", transactionId);
			httpHeaders.add("Accept", "application/json");
			httpHeaders.add("Content-Type", "application/json");

			JSONObject requestJson = new JSONObject();
			// Falls back to the configured default region when the subdomain carried none. For
			// example, a map holding only tenant_subdomain sends tenantRegion set to the default.
			if (Objects.isNull(subdomainMap.get("tenant_region"))) {
				requestJson.put("tenantRegion", merchantConfig.getDefaultRegion());
			} else {
				requestJson.put("tenantRegion", subdomainMap.get("tenant_region"));
			}
			requestJson.put("tenantSubdomain", subdomainMap.get("tenant_subdomain"));

			logger.info("finding tenant using :" + gson.toJson(requestJson), "findTenantFromSubdomain");
			final HttpEntity<String> httpEntity = new HttpEntity<String>(requestJson.toString(), httpHeaders);

			final ResponseEntity<Tenant> responseEntity = restTemplate.exchange(
					merchantConfig.getTenantServiceUrl().toString(), HttpMethod.POST, httpEntity, Tenant.class);
			final Tenant tenant = responseEntity.getBody();
			// A body without a tenant id counts as no tenant, so callers get null for both an
			// empty and a partial response.
			return Objects.isNull(tenant) || Objects.isNull(tenant.getTenantId()) ? null : tenant;

		} catch (HttpStatusCodeException hse) {
			// Non-2xx replies from the tenant service surface with the raw response body as the
			// error message.
			throw new MerchantException(hse.getResponseBodyAsString());
		} catch (Exception e) {
			// Any other failure, such as an unreachable URL, is logged and rewrapped with just its
			// message.
			logger.error("Exception occurred while hitting the /post call", e.getMessage(), e);
			throw new MerchantException(e.getMessage());
		}
	}

	/**
	 * A merchant can be deleted only if its of ACTIVE state
	 * 
	 * @param publishableApiKey
	 * @return
	 */
	@Override
	public boolean deleteMerchant(String publishableApiKey, HashMap<String, String> merchantDetails,
			String transactionId, ILogger logger) {
		// Get Subdomain and region
		Map<String, String> subdomainMap = CommonUtils
				.parseTenantSubdomain(merchantDetails.get("tenantSubdomain"), merchantConfig.getRegions().keySet());

		Tenant tenant = findTenantFromSubdomain(subdomainMap, transactionId, logger);
		// With no tenant, an empty Merchant stands in, so the state test below fails and the
		// request ends as not existing.
		Merchant merchant = null == tenant ? new Merchant() : merchantRepo.findMerchant(tenant.getTenantId(), publishableApiKey);
		// Unlike getMerchantList and addMerchant, a null onboarding status is rejected here, and
		// the merchant's tenant id must equal the tenant's.
		if ((null == merchant.getState() || !merchant.getState().equals("ACTIVE")) || (null == tenant
				|| tenant.getOnBoardingStatus() == null || !tenant.getOnBoardingStatus().equals("ONBOARDED")
				|| !tenant.getTenantId().equals(merchant.getTenantId()))) {
			// Any failed condition lands here. An INACTIVE merchant gets its own message even when
			// the tenant check also failed, so an INACTIVE merchant of a non-onboarded tenant
			// reports already inactive.
			if ("INACTIVE".equalsIgnoreCase(merchant.getState())) {
				throw new MerchantDBException("Merchant is inactive state already");
			}
			throw new MerchantDBException(" Merchant does not exists");
		}
		
		// Only state and lastModifiedBy change; merchantRepo.deleteMerchant re-encodes the decoded
		// secret before the update.
		merchant.setState("INACTIVE");
		merchant.setLastModifiedBy(merchantDetails.get("lastModifiedBy"));
		return merchantRepo.deleteMerchant(merchant);

	}

	/**
	 * To update the details of the Merchant
	 * 
	 * @param merchantDetails
	 * @return
	 */
	@Override
	public boolean updateMerchant(final HashMap<String, String> merchantDetails, String transactionId, ILogger logger) {
		String publishableApiKey = merchantDetails.get("publishableApiKey");

		Map<String, String> subdomainMap = CommonUtils
				.parseTenantSubdomain(merchantDetails.get("tenantSubdomain"), merchantConfig.getRegions().keySet());

		Tenant tenant = findTenantFromSubdomain(subdomainMap, transactionId, logger);

		// As in deleteMerchant, a missing tenant yields an empty Merchant that fails the state
		// test.
		Merchant merchant = null == tenant ? new Merchant() : merchantRepo.findMerchant(tenant.getTenantId(), publishableApiKey);

		if ((null == merchant.getState() || !merchant.getState().equals("ACTIVE")) || (null == tenant
				|| tenant.getOnBoardingStatus() == null || !tenant.getOnBoardingStatus().equals("ONBOARDED")
				|| !tenant.getTenantId().equals(merchant.getTenantId()))) {
			// Same guard as deleteMerchant, but every failed case, INACTIVE included, gets this
			// one message.
			throw new MerchantDBException("Cannot update merchant as it is either not present or not ACTIVE");
		}
		// Only keys present with non-null values overwrite; the rest keep the values just loaded.
		// For example, a map with only currency changes only currency.
		if (merchantDetails.containsKey("currency") && !Objects.isNull(merchantDetails.get("currency"))) {
			merchant.setCurrency(merchantDetails.get("currency"));
		}
		if (merchantDetails.containsKey("levelData") && !Objects.isNull(merchantDetails.get("levelData"))) {
			// Same parsing rule as in addMerchant: a non-numeric value throws
			// NumberFormatException.
			merchant.setLevelData(Integer.valueOf(merchantDetails.get("levelData")));
		}
		// A new secret is set unchanged and encoded by merchantRepo.updateMerchant. Without one,
		// the decoded stored secret is re-encoded instead.
		if (merchantDetails.containsKey("secretKey") && !Objects.isNull(merchantDetails.get("secretKey"))) {
			String secretInput = merchantDetails.get("secretKey");
			String encodedSecret = secretInput;
			merchant.setSecretApiKey(encodedSecret);
		}
		if (merchantDetails.containsKey("lastModifiedBy") && !Objects.isNull(merchantDetails.get("lastModifiedBy"))) {
			merchant.setLastModifiedBy(merchantDetails.get("lastModifiedBy"));
		}
		return merchantRepo.updateMerchant(merchant);
	}

	/**
	 * It will check connection of the Stripe Account
	 */
	@Override
	public HashMap<String, String> checkConnection(final HashMap<String, String> connectionDetails,
			String transactionId, ILogger logger) {
		try {
			final HashMap<String, String> responseConnection = new HashMap<String, String>();
			// This key carries the publishable key that findMerchant matches against the tenant.
			final String merchant = connectionDetails.get("Merchant");
			Map<String, String> subdomainMap = CommonUtils
					.parseTenantSubdomain(connectionDetails.get("tenantSubdomain"), merchantConfig.getRegions().keySet());
			Tenant tenant = findTenantFromSubdomain(subdomainMap, transactionId, logger);

			// Here, unlike getMerchantList, a null onboarding status is rejected too.
			if (Objects.isNull(tenant) || !"ONBOARDED".equals(tenant.getOnBoardingStatus())) {
				throw new MerchantDBException("TENANT DOES NOT PRESENT CORRESPONDING TO THIS MERCHANT".concat(" ").concat(merchant));
			}
			Merchant existingMerchant = merchantRepo.findMerchant(tenant.getTenantId(), merchant);

			String tenantId = tenant.getTenantId();

			// A merchant that is missing, not ACTIVE or owned by another tenant yields an empty
			// map, with no ConnectionResult key at all.
			if ((null == existingMerchant || (existingMerchant.getState() == null)
					|| (!existingMerchant.getState().equals("ACTIVE"))) || (!existingMerchant.getTenantId().equals(tenantId))) {
				return responseConnection;
			} else {
				final String encryptedSecretKey = existingMerchant.getSecretApiKey();
				final String secretKey = encryptedSecretKey;
				boolean response = false;
				try {
					// Any exception from the Stripe call, including a rejected key, is reported as
					// result 0 rather than thrown.
					response = getAccount(secretKey);
				} catch (final Exception e) {
					responseConnection.put("ConnectionResult", "0");
					responseConnection.put("ConnectionResultDescription", "Connection failed");
					return responseConnection;
				}
				// 1 means Stripe returned an account for this key; 0 means no account object came
				// back.
				if (response) {
					responseConnection.put("ConnectionResult", "1");
					responseConnection.put("ConnectionResultDescription", "Connection established successfully");
					return responseConnection;
				} else {
					responseConnection.put("ConnectionResult", "0");
					responseConnection.put("ConnectionResultDescription", "Connection failed");
					return responseConnection;
				}
			}
		} catch (final MerchantDBException dbEx) {
			// Rethrown unchanged; other runtime exceptions, such as MerchantException from the
			// tenant lookup, are not caught and propagate as well.
			throw dbEx;
		}
	}

	/**
	 * Asks Stripe for the account behind the secret key, passing the key in per-request options
	 * rather than a global setting. Returns true when an Account object comes back.
	 */
	private boolean getAccount(final String secretKey) throws Exception {
		boolean result = false;
		RequestOptions requestOptions;
		try {
			requestOptions = RequestOptions.builder().setApiKey(secretKey).build();
			Account response = null;
			response = Account.retrieve(requestOptions);
			if (!Objects.isNull(response)) {
				result = true;
			}
		} catch (final AuthenticationException e) {
			e.printStackTrace();
			// Authentication failures become a plain checked Exception with the same message;
			// other Stripe errors propagate as they are through the throws clause.
			throw new Exception(e.getMessage());
		}
		return result;
	}

	@Override
	public boolean checkIncomingParameters(final HashMap<String, String> incomingDetails, final String methodName) {
		boolean isValid = false;
		// Builds a fresh validator on each call, chosen by method name. Names are case-sensitive,
		// as CheckConnection versus addMerchant shows. An unlisted name returns false, and a null
		// name makes the switch throw NullPointerException.
		switch (methodName) {
		case "CheckConnection":
			isValid = new CheckConnectionParameterValidator().validate(incomingDetails);
			break;
		case "addMerchant":
			isValid = new AddParameterValidator().validate(incomingDetails);
			break;
		case "updateMerchant":
			isValid = new UpdateParameterValidator().validate(incomingDetails);
			break;
		case "deleteMerchant":
			isValid = new DeleteParameterValidator().validate(incomingDetails);
			break;
		}
		return isValid;
	}

	/**
	 * To read the list of Merchants using tenantId
	 * 
	 * @param tenantId maps the merchants to their respective tenant
	 * @return
	 */
	public List<Merchant> getMerchantListFromTenantId(final String tenantId) {

		// Skips the tenant service and onboarding check; secrets come back masked.
		return merchantRepo.readMerchant(tenantId);
	}

	/**
	 * Public Method to get the details of the merchant using tenantId & publicKey
	 * 
	 * @param tenantId
	 * @param publishableKey
	 * @return
	 */
	public Merchant getMerchant(final String tenantId, final String publishableKey) {

		// Returns an empty Merchant when none matches; otherwise its secret is decoded.
		return merchantRepo.findMerchant(tenantId, publishableKey);
	}

	/**
	 * Inactivates all merchants of a tenant and marks their keys as deleted
	 * 
	 * @param tenantId
	 * @return
	 */
	public boolean deleteMerchants(String tenantId) {
		// Reads unmasked so the real keys can be prefixed and written back. Only ACTIVE merchants
		// come back, so already inactive ones are left untouched.
		List<Merchant> listOfMerchants = merchantRepo.readMerchant(tenantId, false);
		// A one-element array, because the lambda cannot assign a local variable. Any failed
		// update sets it false without stopping the loop, and an empty list returns true.
		final boolean[] allUpdated = { true };
		listOfMerchants.forEach(merchant -> {
			String publicKey = merchant.getPublishableApiKey();
			String secretKey = merchant.getSecretApiKey();
			// For example, pk_abc becomes deleted_pk_abc; a key without the prefix, including an
			// already prefixed one, stays as it is.
			if (publicKey.startsWith(PK_PREFIX)) {
				merchant.setPublishableApiKey(DELETED_PREFIX.concat(publicKey));
			}
			if (secretKey.startsWith(SK_PREFIX)) {
				merchant.setSecretApiKey(DELETED_PREFIX.concat(secretKey));
			}
			merchant.setState("INACTIVE");
			try {
				// The repository re-encodes the decoded or prefixed secret before writing.
				merchantRepo.updateMerchant(merchant);
			} catch (Exception e) {
				e.printStackTrace();
				allUpdated[0] = false;
			}
		});
		return allUpdated[0];
	}
}
