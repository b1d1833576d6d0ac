/*
 * Turns an advice request into stored payment advices for a tenant's Stripe merchants.
 * validateParameters builds an AdviceRequest from the raw map, and getAdvice checks the tenant
 * with a remote lookup and starts a bearer-token fetch on another thread. It then runs call and
 * perform once per merchant, with that merchant's secret key placed on the shared request. perform
 * pages through balance transactions, hands each non-empty page to a SubTasks worker, and drains
 * their results from one queue, saving a PaymentAdvices row and a UI summary per page. listAdvices
 * uses the same tenant check and then reads stored advices through the repository.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.service;

import com.obnotec.stripe.dpa.adapter.postAdvice.config.PostAdviceConfiguration;
import com.obnotec.stripe.dpa.adapter.postAdvice.entity.AdviceRequest;
import com.obnotec.stripe.dpa.adapter.postAdvice.entity.AdviceResponse;
import com.obnotec.stripe.dpa.adapter.postAdvice.entity.AdviceResponseItem;
import com.obnotec.stripe.dpa.adapter.postAdvice.entity.AdviceUIJson;
import com.obnotec.stripe.dpa.adapter.postAdvice.entity.ListAdviceRequest;
import com.obnotec.stripe.dpa.adapter.postAdvice.entity.Merchant;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceErrorCode;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceException;
import com.obnotec.stripe.dpa.adapter.postAdvice.repository.AdviceRepository;
import com.obnotec.stripe.dpa.adapter.postAdvice.repository.EntitiesFromQueue;
import com.obnotec.stripe.dpa.adapter.postAdvice.repository.MerchantDetails;
import com.obnotec.stripe.dpa.adapter.postAdvice.repository.MerchantRepository;
import com.obnotec.stripe.dpa.adapter.postAdvice.repository.PaymentAdvices;
import com.obnotec.stripe.dpa.adapter.postAdvice.repository.Tenant;
import com.obnotec.stripe.dpa.adapter.postAdvice.util.FetchBearerTokenThread;
import com.obnotec.stripe.dpa.adapter.postAdvice.util.PostAdviceMessage;
import com.obnotec.stripe.dpa.adapter.postAdvice.util.SubTasks;
import com.obnotec.stripe.dpa.adapter.utility.TenantStatus;
import com.obnotec.stripe.dpa.util.CommonUtils;
import com.common.logging.ILogger;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.stripe.exception.StripeException;
import com.stripe.model.BalanceTransaction;
import com.stripe.model.BalanceTransactionCollection;
import com.stripe.net.RequestOptions;
import com.stripe.param.BalanceTransactionListParams;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 *  This is the service class which talks to database and remote endpoints
 */
@Service
public class PostAdviceService implements IPostAdviceService{
	
	private static final String	METHOD_GET_ADVICE	                                    = "getAdvice()" ;
	
	/**
	 * Supplies the default region, the tenant lookup URL, the worker pool sizes and the page limit
	 * for balance transaction lists.
	 */
	@Autowired
	PostAdviceConfiguration	      		postAdviceConfig ;
	
	@Autowired
	AdviceRepository	      		    adviceRepo ;
	
	@Autowired
	MerchantRepository  	      		merchantRepo ;

	/**
	 * Used for the tenant lookup here, and also handed to the token fetcher and to each SubTasks
	 * worker.
	 */
	@Autowired
	private RestTemplate				restTemplate ;
	
	/**
	 * Not used directly in this class; it is only passed on to the SubTasks workers.
	 */
	@Autowired 
	private Gson gson;
	
	/**
	 * Serializes the full advice response and the smaller UI summary that are both stored on each
	 * PaymentAdvices row.
	 */
	@Autowired
    private ObjectMapper objectMapper;
		
	/**
	 * Reads the logger, transaction id, optional manual-run flag, optional "AdviceRequestHeader"
	 * map and optional "Merchants" list from the raw map. Any failure, such as a wrong type in a
	 * cast or a missing logger causing a null dereference, comes back as INVALID_PARAMETERS.
	 */
	@Override
	public AdviceRequest validateParameters(HashMap<String, Object> adviceObject) {
		try{
		final String METHOD_VALIDATE_PARAM = "validateParameters()";
		ILogger iLogger = (ILogger) adviceObject.get("logger");
		iLogger.info("Validating parameters",METHOD_VALIDATE_PARAM);
		String tid = (String)adviceObject.get("transactionId");
		boolean isManual = false;
		// The flag stays false when the key is absent; a present key holding a non-boolean fails
		// the cast and ends in INVALID_PARAMETERS.
		if(adviceObject.containsKey("isManualRun")){
			isManual = (boolean)adviceObject.get("isManualRun");
		}

		LinkedHashMap<String, Object> adviceRequesteHeaderMap = new LinkedHashMap<String, Object>();
		List<LinkedHashMap<String, Object>> merchantsMap = new ArrayList<LinkedHashMap<String, Object>>();
		
		// A missing header or merchant list leaves an empty map or list, so AdviceRequest is
		// always built from non-null arguments.
		if(adviceObject.containsKey("AdviceRequestHeader"))
			adviceRequesteHeaderMap = (LinkedHashMap<String, Object>) adviceObject.get("AdviceRequestHeader");
		
		if(adviceObject.containsKey("Merchants"))
			merchantsMap = (List<LinkedHashMap<String, Object>>) adviceObject.get("Merchants");
		
		AdviceRequest adviceRequest = new AdviceRequest(adviceRequesteHeaderMap, merchantsMap);
		
		adviceRequest.setiLogger(iLogger);
		adviceRequest.setTrxId(tid);
		adviceRequest.setManualRun(isManual);
		iLogger = adviceRequest.getiLogger();
		iLogger.info("Prepared Advice Request",METHOD_VALIDATE_PARAM);
		return adviceRequest;
		} catch(Exception e) {
			throw new PostAdviceException(PostAdviceErrorCode.INVALID_PARAMETERS, ErrorMessage.ERROR_INVALID_PARAMETERS.format(), e);
		}
	}
	
	/**
	 * Resolves the tenant, starts the token fetch, then processes merchants one at a time in list
	 * order. Each merchant's result array is added as one element, so the result is an array of
	 * arrays, one per merchant. A PostAdviceException from any merchant stops the remaining
	 * merchants and is rethrown unchanged; any other exception becomes INTERNAL_ERROR.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray getAdvice(AdviceRequest adviceRequest){
		final String METHOD_GET_ADVICE_INTERNAL = "getAdvice()";
		JSONArray collectiveResponse = new JSONArray();
		JSONArray response = null;
		try {
			String tenantSubdomain = adviceRequest.getAdviceRequestHeader().getTenantSubdomain();
			Set<String> regionSet = new HashSet<String>();
			// These are the region codes that CommonUtils.parseTenantSubdomain is asked to
			// recognise in the subdomain.
			regionSet.add("US10");
			regionSet.add("EU10");
			Map<String, String> tenantSubdomainRegionMap = CommonUtils.parseTenantSubdomain(tenantSubdomain, regionSet);
			// When no known region was found in the subdomain, the configured default region is
			// used, so the tenant lookup always receives a region.
			if(!tenantSubdomainRegionMap.containsKey("tenant_region")){
				tenantSubdomainRegionMap.put("tenant_region", postAdviceConfig.getDefaultRegion());
			}
			Tenant tenant = populateTenantDetails(tenantSubdomainRegionMap, adviceRequest);
			// A null tenant means the lookup failed, because populateTenantDetails returns null on
			// any error. Any status other than ONBOARDED, or no status at all, is rejected the
			// same way.
			if ( null == tenant || null == tenant.getOnBoardingStatus() || !tenant.getOnBoardingStatus().equals(TenantStatus.ONBOARDED.toString())) {
				throw new PostAdviceException(PostAdviceErrorCode.INVALID_TENANT, "Tenant is not onboarded");
			}
			adviceRequest.setTenant(tenant);
			
			// The token fetch runs alongside the merchant and key lookups below. Calling shutdown
			// straight after submit lets the one task finish while refusing new work, so the
			// pool's threads end afterwards.
			ExecutorService executorService = Executors.newFixedThreadPool(10);
			Future<String> bearerTokenFuture = executorService
					.submit(new FetchBearerTokenThread(postAdviceConfig, restTemplate, adviceRequest));
			executorService.shutdown();
			
			adviceRequest.getiLogger().info("Generating advices", METHOD_GET_ADVICE_INTERNAL);
			adviceRequest.getiLogger().info("Getting the tenant details from tenantSubdomain " + adviceRequest.getAdviceRequestHeader().getTenantSubdomain(),METHOD_GET_ADVICE_INTERNAL);
            adviceRequest.getiLogger().info("Getting the merchant details from tenant " + adviceRequest.getAdviceRequestHeader().getTenantSubdomain(), METHOD_GET_ADVICE_INTERNAL);
			// Merchants given in the request take precedence over the database list.
			List<Merchant> merchantList = populateMerchantList(adviceRequest, tenant);
			for(Merchant singleMerchant : merchantList){
				String secretKey = singleMerchant.getSecretKey();
				if ( Objects.isNull(secretKey) ) {
					// get secretKey from DB if the merchant does not carry one
					adviceRequest.getiLogger().info(PostAdviceMessage.GET_SECRET_KEY.format(singleMerchant.getAccount()), METHOD_GET_ADVICE_INTERNAL);
					// A merchant stored with an empty key yields an empty string here, and perform
					// then skips that merchant.
					secretKey = getSecretKeyForMerchant(tenant, singleMerchant, adviceRequest);
				}
				// perform and the workers read the key from the request, so it must be set before
				// each call; the next merchant overwrites it.
				adviceRequest.setSecretKey(secretKey);
				// get() waits for the first token and then returns the same value for every later
				// merchant. A failed fetch surfaces here as an ExecutionException and becomes
				// INTERNAL_ERROR.
				response = call(adviceRequest, bearerTokenFuture.get(), singleMerchant);
				collectiveResponse.add(response);
			}
			return collectiveResponse;
	    } catch(PostAdviceException pEx) {
            adviceRequest.getiLogger().error("PostAdviceException occurred while processing advice", METHOD_GET_ADVICE_INTERNAL, pEx);
            throw pEx;
		} catch(Exception ex) {
            adviceRequest.getiLogger().error("Exception occurred while processing advice", METHOD_GET_ADVICE_INTERNAL, ex);
            throw new PostAdviceException(PostAdviceErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_INTERNAL_MSG.format(), ex);
		}

	}

	/**
	 * If the request lists no merchants (null or empty), all of the tenant's merchants are loaded
	 * from the repository. Failures other than PostAdviceException become DATABASE_ERROR.
	 */
	private List<Merchant> populateMerchantList(AdviceRequest adviceRequest, Tenant tenant) {
		try {
            List<Merchant> merchantList = adviceRequest.getMerchants();
            if(null == merchantList || merchantList.size() == 0){
                adviceRequest.getiLogger().info("Populating all the merchants for tenant " + tenant.getTenantId(),"populateMerchantList");
                merchantList = this.merchantRepo.findAllMerchantsOfTenant(tenant.getTenantId());
            } 
            return merchantList;
        } catch(PostAdviceException pEx) {
            adviceRequest.getiLogger().error("PostAdviceException occurred while retrieving merchants","populateMerchantList()", pEx);
			throw pEx;
		} catch(Exception ex) {
            adviceRequest.getiLogger().error("Exception occurred while retrieving merchants", "populateMerchantList()", ex);
            throw new PostAdviceException(PostAdviceErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
    }

    /**
     * Looks the merchant up by its account value and tenant id. A missing record or a null key
     * gives INVALID_MERCHANT, an empty key gives an empty string, and other failures give
     * DATABASE_ERROR.
     */
    private String getSecretKeyForMerchant(Tenant tenant, Merchant singleMerchant, AdviceRequest adviceRequest) {
		final String METHOD_NAME = "getSecretKeyForMerchant";
		try {
			MerchantDetails merchant = this.merchantRepo.findMerchantByPublishableKey(singleMerchant.getAccount(), tenant.getTenantId());
			if ( null == merchant || merchant.getSecretApiKey() == null ) {
				throw new PostAdviceException(PostAdviceErrorCode.INVALID_MERCHANT, ErrorMessage.ERROR_INVALID_MERCHANT.format(singleMerchant.getAccount()));
			}
			// The empty-string result is the signal that perform uses to produce nothing for this
			// merchant.
			if ( merchant.getSecretApiKey() == null || merchant.getSecretApiKey().equals("") ) {
				return new String();
			}
			String secretKey = new String(merchant.getSecretApiKey());
			return secretKey;
		} catch ( PostAdviceException pEx ) {
			adviceRequest.getiLogger().error( "PostAdviceException occurred while retrieving secret key of merchant",METHOD_NAME, pEx );

			throw pEx;
		} catch ( Exception ex ) {
			adviceRequest.getiLogger().error( "Exception occurred while retrieving secret key of merchant", METHOD_NAME, ex );
			throw new PostAdviceException(PostAdviceErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
	}
    
	/**
	 * Applies the same region defaulting and ONBOARDED check as getAdvice, then queries the
	 * repository. Before the query, the request's subdomain is replaced with the parsed subdomain
	 * and its region with the region the tenant lookup returned.
	 */
	public JSONObject listAdvices(ListAdviceRequest listAdviceRequest) {
		Set<String> regionSet = new HashSet<String>();
		regionSet.add("US10");
		regionSet.add("EU10");
		Map<String, String> tenantSubdomainRegionMap = CommonUtils.parseTenantSubdomain(listAdviceRequest.getTenantSubdomain(), regionSet);
		if (!tenantSubdomainRegionMap.containsKey("tenant_region")) {
			tenantSubdomainRegionMap.put("tenant_region", postAdviceConfig.getDefaultRegion());
		}
		Tenant tenant = populateTenantDetails(tenantSubdomainRegionMap, listAdviceRequest);
		if (null == tenant || null == tenant.getOnBoardingStatus()
				|| !tenant.getOnBoardingStatus().equals(TenantStatus.ONBOARDED.toString())) {
			throw new PostAdviceException(PostAdviceErrorCode.INVALID_TENANT, "Tenant is not onboarded");
		}
		
		listAdviceRequest.setTenantRegion(tenant.getTenantRegion());
		listAdviceRequest.setTenantSubdomain(tenantSubdomainRegionMap.get("tenant_subdomain"));
		try {
			return this.adviceRepo.listAdvices(listAdviceRequest);
		} catch(PostAdviceException pEx) {
			throw pEx;
		}
	}
    
	/**
	 * Wraps perform for one merchant, logging and rethrowing PostAdviceException and turning any
	 * other exception into INTERNAL_ERROR.
	 */
	public JSONArray call(AdviceRequest adviceRequest, String bearerToken, Merchant singleMerchant) {

		final String METHOD_CALL = "call()";
		JSONArray collectiveResponse = new JSONArray();
		adviceRequest.getiLogger().info("Performing task for handling advice request",METHOD_CALL);
		try {
			collectiveResponse = perform(adviceRequest, bearerToken, singleMerchant);
			return collectiveResponse;

	    } catch(PostAdviceException pEx) {
            adviceRequest.getiLogger().error("PostAdviceException occurred while processing advice", METHOD_CALL, pEx);
            throw pEx;
		} catch(Exception ex) {
            adviceRequest.getiLogger().error("Exception occurred while processing advice", METHOD_CALL, ex);
            throw new PostAdviceException(PostAdviceErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_INTERNAL_MSG.format(), ex);
        }

	}
	
	@SuppressWarnings("unchecked")
	private JSONArray perform(AdviceRequest adviceRequest, String bearerToken, Merchant singleMerchant){
		final String METHOD_PERFORM="perform()";
		try {
			JSONArray adviceResponseEntities = new JSONArray();
			// An empty key, from a merchant stored without one, returns an empty array without
			// calling Stripe.
			if (!adviceRequest.getSecretKey().equals("")) {
				adviceRequest.getiLogger().info("Preparing request for advice",METHOD_PERFORM);
				// The from bound is rounded up to whole seconds and the to bound rounded down.
				// Both are passed as inclusive created limits.
				long fromSeconds = getFromDateSeconds(adviceRequest);
				long toSeconds = getToDateSeconds(adviceRequest);
	
				String lastTrxId = "";
	
				BalanceTransactionListParams balTrxListParams = createBalanceTransParams(fromSeconds, toSeconds);
	
				RequestOptions requestOptions = RequestOptions.builder().setApiKey(adviceRequest.getSecretKey()).build();
	
				BalanceTransactionCollection balanceTransactions = new BalanceTransactionCollection();
				try {
					// A failure on the first page creates no workers. Instead, one "fail" advice
					// is saved and returned for this merchant, and the merchant loop carries on.
					balanceTransactions = BalanceTransaction.list(balTrxListParams, requestOptions);
				} catch ( StripeException sEx ) {
					adviceRequest.getiLogger().info("Error while retrieving the balance transactions",METHOD_PERFORM);
					// The key on the shared request is cleared before the failure record is
					// written.
					adviceRequest.setSecretKey("");
					return handlingFailedBT(adviceRequest, singleMerchant, adviceResponseEntities, sEx.getMessage());
				}
				adviceRequest.getiLogger().info("Fetched the first set of balance transactions with size " + balanceTransactions.getData().size(),METHOD_PERFORM);

				// The unbounded work queue means execute never rejects a page; pages beyond the
				// core pool size wait in the queue.
				ExecutorService executorService = new ThreadPoolExecutor( postAdviceConfig.getCorePoolSize(), postAdviceConfig.getMaximumPoolSize(), 10, 
						TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>() );
	
				// Workers put their results here and this thread takes them; it is the only
				// channel from the workers back to this method.
				BlockingQueue<EntitiesFromQueue> queueMain = new LinkedBlockingQueue<EntitiesFromQueue>();
	
				int trxCount = 0;
				// With no transactions in the window, a single summary with zero advices is
				// returned and nothing is saved to the database.
				if ( balanceTransactions.getData().size() == 0 ) {
					AdviceUIJson adviceUI = new AdviceUIJson();
					adviceUI.setAdviceFromDate(adviceRequest.getAdviceRequestHeader().getFromDate().toString());
					adviceUI.setAdviceToDate(adviceRequest.getAdviceRequestHeader().getToDate().toString());
					String formattedDate = getCurrentDateTime();
					adviceUI.setExecutedOn(formattedDate);
					adviceUI.setDigitalTransactionId("Not posted to SAP Digital Payments Addon");
					adviceUI.setManualRun(adviceRequest.isManualRun());
					adviceUI.setAdvicesFetched( 0 );
					adviceUI.setMerchantPublicKey(singleMerchant.getAccount());
					adviceResponseEntities.add( adviceUI );
					return adviceResponseEntities;
				}
				// The first page is submitted with an empty lastTrxId; later pages carry the id
				// after which they were fetched.
				if ( balanceTransactions.getData().size() > 0 ) {
					adviceRequest.getiLogger().info("Passing the transactions to the child thread to process it",METHOD_PERFORM);
					trxCount++;
					executorService.execute( new SubTasks( queueMain, lastTrxId, adviceRequest, singleMerchant, bearerToken, this.adviceRepo, this.postAdviceConfig,
							this.restTemplate, this.gson, balanceTransactions) );
				}
	
				// Each further page is fetched starting after the last id of the previous page,
				// until Stripe reports that no more pages remain.
				while ( balanceTransactions.getHasMore() ) {
					lastTrxId = extractLastTrxId(balanceTransactions, adviceRequest);
					try {
						balanceTransactions = extractRemainingTransaction(fromSeconds, toSeconds, lastTrxId, requestOptions, adviceRequest);
					} catch ( PostAdviceException pEx ) {
						// If a later page fails, shutdownNow interrupts the workers already
						// running and discards their pending results. One "fail" advice is then
						// recorded in place of all pages.
						executorService.shutdownNow();
						return handlingFailedBT(adviceRequest, singleMerchant, adviceResponseEntities, pEx.getMessage());
					}
					
					if ( balanceTransactions.getData().size() > 0 ) {
						adviceRequest.getiLogger().info("Fetched the balance transactions with size " + balanceTransactions.getData().size(),METHOD_PERFORM);
						adviceRequest.getiLogger().info("Passing the transactions to the child thread to process it",METHOD_PERFORM);
						trxCount++;
						executorService.execute( new SubTasks( queueMain, lastTrxId, adviceRequest, singleMerchant, bearerToken, this.adviceRepo, this.postAdviceConfig,
								this.restTemplate, this.gson, balanceTransactions) );
					}
				}
	
				EntitiesFromQueue entitiesFromQueue = null;
	
				int insertedRecords = 0;
				long startTimeDB = System.currentTimeMillis();
				// Keeps taking until one result per submitted page has been handled and the queue
				// is empty. take blocks, so every submitted SubTasks must put exactly one entry
				// for the loop to end.
				while( insertedRecords < trxCount || !queueMain.isEmpty() ) {
	
					entitiesFromQueue = queueMain.take();
					if ( entitiesFromQueue == null ) continue;
	
					// The first worker error ends the whole merchant. Its exception object is
					// returned as the only element, and the other workers are interrupted.
					if ( entitiesFromQueue.getExceptionObj() != null ) {
						JSONArray exceptionJSONArray = new JSONArray();
						exceptionJSONArray.add(entitiesFromQueue.getExceptionObj());
						executorService.shutdownNow();
						return exceptionJSONArray;
					}
	
					JSONArray adviceTransactions = entitiesFromQueue.getAdviceTransactions();
	
					JSONObject dpaResponse = entitiesFromQueue.getDpaResponse();
	
					// The stored advice JSON wraps this page's transactions and downstream
					// response in the same header, merchant and item shape that handlingFailedBT
					// uses for failures.
					AdviceResponse adviceResp = new AdviceResponse();
					adviceResp.setAdviceRequestHeader( adviceRequest.getAdviceRequestHeader() );
					AdviceResponseItem adviceRespItem = new AdviceResponseItem();
					adviceRespItem.setAdviceTransactions( adviceTransactions );
					adviceRespItem.setDpaResponse( dpaResponse );
					adviceRespItem.setMerchant( singleMerchant );
					List<AdviceResponseItem>  adviceRespItems = new ArrayList<AdviceResponseItem>();
					adviceRespItems.add( adviceRespItem );
					adviceResp.setAdviceResponseItems( adviceRespItems );
					
					String adviceJsonStr = "";
						adviceJsonStr = objectMapper.writeValueAsString(adviceResp);
	
					PaymentAdvices paymentAdvicesToSaveInDb = entitiesFromQueue.getPaymentAdvices();
					paymentAdvicesToSaveInDb.setAdviceJson( adviceJsonStr );
					
					String adUIJson = "";
					AdviceUIJson adviceUI = new AdviceUIJson();
					
					
					String executedOn = "";
					
					// When the downstream response holds a payment transaction object, its id and
					// timestamp are used. If that object has no timestamp, executedOn stays an
					// empty string.
					if ( dpaResponse.containsKey("DigitalPaymentTransaction") ) {
						Map<String, Object> digitaPaymentObject =  (Map<String, Object>) dpaResponse.get("DigitalPaymentTransaction");
						if(digitaPaymentObject.containsKey("DigitalPaymentDateTime")) {
							executedOn = (String)digitaPaymentObject.get("DigitalPaymentDateTime");
						}
						adviceUI.setDigitalTransactionId((String)digitaPaymentObject.get("DigitalPaymentTransaction"));
					} else {
						// get current date time
						long currentTime = System.currentTimeMillis();
	 				    // Dividing by 1000 drops the milliseconds, so the pattern's SSS part
	 				    // always prints 000.
	 				    long seconds = currentTime / 1000;
	
	 				    // Create a LocalDateTime instance from the epoch seconds
	 				    LocalDateTime dateTime = LocalDateTime.ofEpochSecond(seconds, 0, ZoneOffset.UTC);
	
	 				    // Format the LocalDateTime as required
	 				    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	
	 				    executedOn = dateTime.format(formatter);
						adviceUI.setDigitalTransactionId("Not posted to SAP Digital Payments Addon");
					}
					
					adviceUI.setExecutedOn(executedOn);
					adviceUI.setMerchantPublicKey(singleMerchant.getAccount());
					adviceUI.setAdviceFromDate(paymentAdvicesToSaveInDb.getStartingBalDate());
					adviceUI.setAdviceToDate(paymentAdvicesToSaveInDb.getEndingBalDate());
					adviceUI.setManualRun(adviceRequest.isManualRun());
					adviceUI.setAdvicesFetched(adviceTransactions.size());
					adviceUI.setStatus(paymentAdvicesToSaveInDb.getStatus());
					// Only failed pages carry an error description in the summary.
					if ( paymentAdvicesToSaveInDb.getStatus().equals("fail") ) {
						adviceUI.setErrorDescription(paymentAdvicesToSaveInDb.getDescription());
					}
					adUIJson = objectMapper.writeValueAsString(adviceUI);
					paymentAdvicesToSaveInDb.setAdJson(adUIJson);
					paymentAdvicesToSaveInDb.setTenantRegion(adviceRequest.getTenant().getTenantRegion());
					// This counts handled pages, including ones whose save returns false, so the
					// loop still reaches trxCount.
					insertedRecords++;
	
					if ( this.adviceRepo.savePaymentAdvices( paymentAdvicesToSaveInDb ) ) {
						adviceRequest.getiLogger().info("Inserted Payment Advices in DB.",METHOD_PERFORM);
					}
					adviceResponseEntities.add( adviceUI );
				}
				// Reached only after every page result is handled, so shutdown here just lets the
				// idle threads end.
				executorService.shutdown();
				long timeTakenDB = System.currentTimeMillis()- startTimeDB;
				adviceRequest.getiLogger().info("Time taken for DB insertions " + timeTakenDB,METHOD_PERFORM);
				return adviceResponseEntities;
				
			}
			// Reached only when the secret key is empty.
			return adviceResponseEntities;
		} catch(PostAdviceException pEx) {
            adviceRequest.getiLogger().error("PostAdviceException occured while processing the request",METHOD_PERFORM, pEx);
		   throw pEx;
	    } catch(Exception ex) {
            adviceRequest.getiLogger().error("Exception occured while processing the request",METHOD_PERFORM, ex);
            // Any non-PostAdviceException, including JSON serialization errors, becomes
            // INTERNAL_ERROR tagged with this method's name.
            throw new PostAdviceException(PostAdviceErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_INTERNAL_MSG.format("perform"), ex);
	    }
	}

	/**
	 * Builds an advice response with an empty transaction list for the merchant and saves it as a
	 * failed record. The summary is appended to the caller's array, and that same array instance
	 * is returned.
	 */
	private JSONArray handlingFailedBT(AdviceRequest adviceRequest, Merchant singleMerchant, JSONArray jsonArrayEntities, String exceptionMsg) {
		AdviceResponse adviceResponseEntity = new AdviceResponse();
		adviceResponseEntity.setAdviceRequestHeader( adviceRequest.getAdviceRequestHeader() );
		AdviceResponseItem adviceResponseItemEntity = new AdviceResponseItem();
		adviceResponseItemEntity.setMerchant( singleMerchant );
		adviceResponseItemEntity.setAdviceTransactions(new JSONArray());
		List<AdviceResponseItem> adviceResponseItemsEntity = new ArrayList<AdviceResponseItem>();
		adviceResponseItemsEntity.add( adviceResponseItemEntity );
		adviceResponseEntity.setAdviceResponseItems( adviceResponseItemsEntity );
		AdviceUIJson adviceUI = preparePaymentAdviceAndSaveInDb(adviceRequest, singleMerchant, adviceResponseEntity, exceptionMsg);
		jsonArrayEntities.add(adviceUI);
		return jsonArrayEntities;
	}

	/**
	 * Persists one PaymentAdvices row with status "fail" covering the whole request window, using
	 * the exception message as the description. It returns the UI summary built for it, and any
	 * failure other than PostAdviceException becomes DATABASE_ERROR.
	 */
	private AdviceUIJson preparePaymentAdviceAndSaveInDb(AdviceRequest adviceRequest, Merchant singleMerchant,
			AdviceResponse adviceResponse, String exceptionMsg) {
		final String METHOD_NAME = "preparePaymentAdviceAndSaveInDb";
		try {
			adviceRequest.getiLogger().info( "Preparing payment advices for the table insertion", METHOD_NAME);
			PaymentAdvices paymentAdvices = new PaymentAdvices();
			String adviceJsonStr = "";
			adviceJsonStr = objectMapper.writeValueAsString(adviceResponse);
			
			paymentAdvices.setAdviceJson( adviceJsonStr );
			paymentAdvices.setCreationDate( new Date() );
			paymentAdvices.setManualRun(adviceRequest.isManualRun());
			
			paymentAdvices.setMerchant( singleMerchant.getAccount() );
			paymentAdvices.setTenantSubdomain(adviceRequest.getTenant().getTenantSubdomain());

			paymentAdvices.setStartingBalDate( adviceRequest.getAdviceRequestHeader().getFromDate().toString() );
			
		    paymentAdvices.setEndingBalDate(adviceRequest.getAdviceRequestHeader().getToDate().toString());
		    // Status is fixed to "fail" here, so the check below always copies the description
		    // into the summary.
		    paymentAdvices.setStatus("fail");
		    paymentAdvices.setDescription(exceptionMsg);
			String adUIJson = "";
			AdviceUIJson adviceUI = new AdviceUIJson();
			
			String formattedDate = getCurrentDateTime();
			adviceUI.setExecutedOn(formattedDate);
			adviceUI.setMerchantPublicKey(singleMerchant.getAccount());
			adviceUI.setAdviceFromDate(adviceRequest.getAdviceRequestHeader().getFromDate().toString());
			adviceUI.setAdviceToDate(adviceRequest.getAdviceRequestHeader().getToDate().toString());
			adviceUI.setManualRun(adviceRequest.isManualRun());
			adviceUI.setDigitalTransactionId("Not posted to SAP Digital Payments Addon ");
			adviceUI.setStatus(paymentAdvices.getStatus());
			if ( paymentAdvices.getStatus().equals("fail") ) {
				adviceUI.setErrorDescription(paymentAdvices.getDescription());
			}
			adUIJson = objectMapper.writeValueAsString(adviceUI);
			paymentAdvices.setAdJson(adUIJson);
			paymentAdvices.setTenantRegion(adviceRequest.getTenant().getTenantRegion());
			
			// A false return from the save only skips the log line; the summary is returned either
			// way.
			if ( adviceRepo.savePaymentAdvices( paymentAdvices ) ) {
				adviceRequest.getiLogger().info( "Successfully inserted Payment Advices in DB.", "getAdvice" );
			}
			return adviceUI;
		} catch ( PostAdviceException pEx ) {
			adviceRequest.getiLogger().error( "PostAdviceException occurred while preparing PaymentAdvices and saving it in DB", METHOD_NAME, pEx );
			throw pEx;
		} catch ( Exception ex ) {
			adviceRequest.getiLogger().error( "Exception occurred while preparing PaymentAdvices and saving it in DB", METHOD_NAME, ex );
			throw new PostAdviceException(PostAdviceErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
		
	}

	/**
	 * Formats the current UTC time to whole seconds, so the millisecond field is always ".000"
	 * followed by a literal Z.
	 */
	private String getCurrentDateTime() {
		long currentTime = System.currentTimeMillis();
	    long seconds = currentTime / 1000;

	    // Create a LocalDateTime instance from the epoch seconds
	    LocalDateTime dateTime = LocalDateTime.ofEpochSecond(seconds, 0, ZoneOffset.UTC);

	    // Format the LocalDateTime as required
	    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	    String formattedDate = dateTime.format(formatter);
		return formattedDate;
	}

	/**
	 * Truncates toward zero, so a to-date at 2000.750 s becomes 2000 and the sub-second part is
	 * left out of the window.
	 */
	private long getToDateSeconds(AdviceRequest adviceRequest) {
		Long milliTo = adviceRequest.getAdviceRequestHeader().getToDate().toEpochMilli();
		return TimeUnit.MILLISECONDS.toSeconds(milliTo);
	}

	/**
	 * Rounds up to whole seconds: 1000.250 s is 1000250 ms, plus 999 gives 1001249, giving 1001,
	 * while 1000.000 s gives 1000999 and stays 1000.
	 */
	private long getFromDateSeconds(AdviceRequest adviceRequest) {
		Long milliFrom = adviceRequest.getAdviceRequestHeader().getFromDate().toEpochMilli();
		// a fraction of a second belongs to the window that ended in it (the scheduler starts each window there)
		long fromSeconds = TimeUnit.MILLISECONDS.toSeconds(milliFrom + 999);
		return fromSeconds;
	}
	
	/**
	 * Builds the first-page query with the configured page size and inclusive created bounds on
	 * both ends.
	 */
	private BalanceTransactionListParams createBalanceTransParams(long fromSeconds, long toSeconds) {
		return new BalanceTransactionListParams.Builder().setLimit(postAdviceConfig.getTransactionLimit())
				.setCreated(BalanceTransactionListParams.Created.builder().setGte(fromSeconds).setLte(toSeconds).build())
				.build();
	}
	
	/**
	 * Fetches the page after lastTrxId with the same window and limit as the first page. Every
	 * failure, Stripe or not, comes back as a PostAdviceException with STRIPE_ERROR, which perform
	 * turns into a failure record.
	 */
	private BalanceTransactionCollection extractRemainingTransaction(long fromSeconds, long toSeconds, String lastTrxId,
			RequestOptions requestOptions, AdviceRequest adviceRequest)
			throws StripeException {
		try {
			BalanceTransactionListParams balTrxListParams = BalanceTransactionListParams.builder()
					.setLimit(postAdviceConfig.getTransactionLimit()).setStartingAfter(lastTrxId)
					.setCreated(BalanceTransactionListParams.Created.builder().setGte(fromSeconds).setLte(toSeconds).build()).build();
			BalanceTransactionCollection balanceTransactions = BalanceTransaction.list(balTrxListParams, requestOptions);
			
			return balanceTransactions;
			
		} catch (StripeException ex) {
			adviceRequest.getiLogger().error("Stripe Exception occurred while fetching the remaining transactions.","extractRemainingTransaction", ex);
			throw new PostAdviceException(PostAdviceErrorCode.STRIPE_ERROR, ErrorMessage.ERROR_STRIPE_MSG.format(), ex);
		}
		catch(Exception e) {
			adviceRequest.getiLogger().error("Exception occurred while fetching the remaining transactions.","extractRemainingTransaction", e);
			throw new PostAdviceException(PostAdviceErrorCode.STRIPE_ERROR, ErrorMessage.ERROR_STRIPE_MSG.format(), e);
		}
	}
	
	/**
	 * Returns the id of the last transaction on the page. On an empty page the index is -1, the
	 * lookup throws, and the result is INTERNAL_ERROR.
	 */
	private String extractLastTrxId(BalanceTransactionCollection balanceTransactions, AdviceRequest adviceRequest) {
		try {
			return balanceTransactions.getData().get(balanceTransactions.getData().size() - 1).getId();
		}catch(Exception e) {
			adviceRequest.getiLogger().error("Exception occurred while fetching the last balance transaction from previous search.","extractLastTrxId", e);
			throw new PostAdviceException(PostAdviceErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_INTERNAL_MSG.format(), e);
		}
	}
  
	
	/**
	 * Posts the subdomain and region to the configured lookup URL and copies the tenant fields
	 * from the JSON body. Any failure, including an error status, a connection problem or a null
	 * body, is logged and gives null, which the callers turn into INVALID_TENANT.
	 */
	private Tenant populateTenantDetails(Map<String, String> tenantSubdomainRegionMap, AdviceRequest adviceRequest) {
		Tenant tenant = new Tenant();
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			String url = postAdviceConfig.getTenantSubdomainRegionUrl();
			Map<String, String> tenantMap = new HashMap<String, String>();
			tenantMap.put("tenantSubdomain", tenantSubdomainRegionMap.get("tenant_subdomain"));
			tenantMap.put("tenantRegion", tenantSubdomainRegionMap.get("tenant_region"));
			HttpEntity<Map> httpEntity = new HttpEntity<Map>(tenantMap, httpHeaders);
			ResponseEntity<JSONObject> retrieveTenantDetailsResponseEntity = restTemplate.exchange(
					url, HttpMethod.POST, httpEntity, JSONObject.class);
			JSONObject responseMap = retrieveTenantDetailsResponseEntity.getBody();
			tenant.setTenantId((String) responseMap.get("tenantId"));
			tenant.setTenantPlan((String) responseMap.get("tenantPlan"));
			tenant.setTenantSubdomain((String) responseMap.get("tenantSubdomain"));
			tenant.setOnBoardingStatus((String) responseMap.get("onBoardingStatus"));
			tenant.setTenantRegion((String) responseMap.get("tenantRegion"));
			return tenant;
		} catch (HttpStatusCodeException e) {
			e.printStackTrace();
			adviceRequest.getiLogger().error(ErrorMessage.ERROR_ENDPOINT_HIT.format(e.getMessage()), "getCoreUrlOnBasisOfRegion()",
					e);
			return null;
		} catch (Exception e) {
			adviceRequest.getiLogger().error(ErrorMessage.ERROR_ENDPOINT_HIT.format(e.getMessage()), "getCoreUrlOnBasisOfRegion()",
					e);
			return null;
		}
	}
	
	/**
	 * Performs the same lookup for a list request, differing only in where the logger comes from.
	 */
	private Tenant populateTenantDetails(Map<String, String> tenantSubdomainRegionMap, ListAdviceRequest adviceRequest) {
		Tenant tenant = new Tenant();
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			String url = postAdviceConfig.getTenantSubdomainRegionUrl();
			Map<String, String> tenantMap = new HashMap<String, String>();
			tenantMap.put("tenantSubdomain", tenantSubdomainRegionMap.get("tenant_subdomain"));
			tenantMap.put("tenantRegion", tenantSubdomainRegionMap.get("tenant_region"));
			HttpEntity<Map> httpEntity = new HttpEntity<Map>(tenantMap, httpHeaders);
			ResponseEntity<JSONObject> retrieveTenantDetailsResponseEntity = restTemplate.exchange(
					url, HttpMethod.POST, httpEntity, JSONObject.class);
			JSONObject responseMap = retrieveTenantDetailsResponseEntity.getBody();
			tenant.setTenantId((String) responseMap.get("tenantId"));
			tenant.setTenantPlan((String) responseMap.get("tenantPlan"));
			tenant.setTenantSubdomain((String) responseMap.get("tenantSubdomain"));
			tenant.setOnBoardingStatus((String) responseMap.get("onBoardingStatus"));
			tenant.setTenantRegion((String) responseMap.get("tenantRegion"));
			return tenant;
		} catch (HttpStatusCodeException e) {
			e.printStackTrace();
			adviceRequest.getiLogger().error(ErrorMessage.ERROR_ENDPOINT_HIT.format(e.getMessage()), "getCoreUrlOnBasisOfRegion()",
					e);
			return null;
		} catch (Exception e) {
			adviceRequest.getiLogger().error(ErrorMessage.ERROR_ENDPOINT_HIT.format(e.getMessage()), "getCoreUrlOnBasisOfRegion()",
					e);
			return null;
		}
	}

}
