/*
 * Turns one batch of Stripe balance transactions into advice lines, posts them in one request to a
 * region-specific endpoint, and runs as a Runnable on its own thread. run() passes each balance
 * transaction to handleType, which picks a builder by type. Each builder retrieves the related
 * Stripe object (charge, refund, transfer or dispute) and its payment method, filters by the
 * configured payment method types, and returns a JSON line or null. Non-null lines go into a local
 * queue that processTrxBatchAndPrepareAdvices drains into one request, posts with the bearer
 * token, and records as a PaymentAdvices result on the queue shared through the constructor. The
 * configuration supplies the zero-decimal currency list, the type and method mappings, and the
 * region URLs.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.util;

import com.obnotec.stripe.dpa.adapter.postAdvice.config.PostAdviceConfiguration;
import com.obnotec.stripe.dpa.adapter.postAdvice.constants.Constants;
import com.obnotec.stripe.dpa.adapter.postAdvice.entity.AdviceRequest;
import com.obnotec.stripe.dpa.adapter.postAdvice.entity.Merchant;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceErrorCode;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceException;
import com.obnotec.stripe.dpa.adapter.postAdvice.repository.AdviceRepository;
import com.obnotec.stripe.dpa.adapter.postAdvice.repository.EntitiesFromQueue;
import com.obnotec.stripe.dpa.adapter.postAdvice.repository.PaymentAdvices;
import com.obnotec.stripe.dpa.adapter.postAdvice.repository.Tenant;
import com.google.gson.Gson;
import com.stripe.exception.StripeException;
import com.stripe.model.BalanceTransaction;
import com.stripe.model.BalanceTransactionCollection;
import com.stripe.model.Charge;
import com.stripe.model.Dispute;
import com.stripe.model.PaymentIntent;
import com.stripe.model.PaymentMethod;
import com.stripe.model.Refund;
import com.stripe.model.Transfer;
import com.stripe.net.RequestOptions;
import com.stripe.param.ChargeRetrieveParams;
import com.stripe.param.RefundRetrieveParams;
import com.stripe.param.TransferRetrieveParams;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Each run() call processes the whole balanceTransactions collection and adds at most one
 * EntitiesFromQueue to queueMain. The setters change the inputs that a later run() would use.
 */
public class SubTasks implements Runnable {
	/**
	 * Volatile, so a value set through setLastTrxId on one thread is seen by another thread that
	 * calls getLastTrxId.
	 */
	private volatile String lastTrxId;
	private AdviceRequest adviceRequest;
	private Merchant singleMerchant;
	private String bearerToken;
	private AdviceRepository adviceRepo;
	private PostAdviceConfiguration postAdviceConfig;
	private final RestTemplate restTemplate;
	private final Gson gson;
	/**
	 * The batch that run() walks. Its first and last entries also supply the date range stored on
	 * the advice record.
	 */
	private BalanceTransactionCollection balanceTransactions;
	/**
	 * Output queue shared with the creator of the task. processTrxBatchAndPrepareAdvices adds the
	 * finished EntitiesFromQueue here.
	 */
	private final BlockingQueue<EntitiesFromQueue> queueMain;
	/**
	 * Method label passed to the logger from postAdviceCall.
	 */
	private static final String METHOD_POST_ADVICE_CALL = "postAdviceCall()";
	
	/**
	 * Replacing the batch before run() changes both what is processed and the dates recorded on
	 * the advice.
	 */
	public BalanceTransactionCollection getBalanceTransactions() {
		return balanceTransactions;
	}

	public void setBalanceTransactions(BalanceTransactionCollection balanceTransactions) {
		this.balanceTransactions = balanceTransactions;
	}


	/**
	 * Stores every argument as given, without checks. A null adviceRequest, singleMerchant or
	 * balanceTransactions fails only when run() first dereferences it.
	 */
	public SubTasks(BlockingQueue<EntitiesFromQueue> queue, String lastTrxId, AdviceRequest adviceRequest, Merchant singleMerchant, String bearerToken,
			AdviceRepository adviceRepo, PostAdviceConfiguration postAdviceConfig,
			RestTemplate restTemplate, Gson gson, BalanceTransactionCollection balanceTransactions) {
		queueMain = queue;
		this.lastTrxId = lastTrxId;
		this.adviceRequest = adviceRequest;
		this.singleMerchant = singleMerchant;
		this.bearerToken = bearerToken;
		this.adviceRepo = adviceRepo;
		this.postAdviceConfig = postAdviceConfig;
		this.restTemplate = restTemplate;
		this.gson = gson;
		this.balanceTransactions = balanceTransactions;
	}

	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	public Gson getGson() {
		return gson;
	}

	public Merchant getSingleMerchant() {
		return singleMerchant;
	}

	public void setSingleMerchant(Merchant singleMerchant) {
		this.singleMerchant = singleMerchant;
	}

	public String getBearerToken() {
		return bearerToken;
	}

	public void setBearerToken(String bearerToken) {
		this.bearerToken = bearerToken;
	}

	public AdviceRepository getAdviceRepo() {
		return adviceRepo;
	}

	public void setAdviceRepo(AdviceRepository adviceRepo) {
		this.adviceRepo = adviceRepo;
	}

	public PostAdviceConfiguration getPostAdviceConfig() {
		return postAdviceConfig;
	}

	public void setPostAdviceConfig(PostAdviceConfiguration postAdviceConfig) {
		this.postAdviceConfig = postAdviceConfig;
	}
	
	

	public String getLastTrxId() {
		return lastTrxId;
	}

	public void setLastTrxId(String lastTrxId) {
		this.lastTrxId = lastTrxId;
	}

	public AdviceRequest getAdviceRequest() {
		return adviceRequest;
	}

	public void setAdviceRequest(AdviceRequest adviceRequest) {
		this.adviceRequest = adviceRequest;
	}

	/**
	 * Drains the advice lines from queue, posts them as one request, and turns the reply into a
	 * PaymentAdvices record. That record is wrapped with the lines and the raw reply and added to
	 * queueMain. A null queue skips the post and yields a fail record, which is how run() reports
	 * an earlier failure. A non-empty exceptionMsg replaces any description. Every failure leaves
	 * as a PostAdviceException.
	 */
	private EntitiesFromQueue processTrxBatchAndPrepareAdvices(BlockingQueue<JSONObject> queue, BalanceTransactionCollection balanceTransactions, String exceptionMsg) {
		try {
			PaymentAdvices paymentAdvices = new PaymentAdvices();
			paymentAdvices.setCreationDate(new Date());
			paymentAdvices.setManualRun(adviceRequest.isManualRun());
			paymentAdvices.setMerchant(singleMerchant.getAccount());
			paymentAdvices.setTenantSubdomain(adviceRequest.getTenant().getTenantSubdomain());
			paymentAdvices.setTenantRegion(adviceRequest.getTenant().getTenantRegion());
			// Reads the created epoch seconds of the first and last entries. An empty batch makes
			// get(0) throw, and the catch below wraps that as INTERNAL_ERROR.
			long firstBalTrxInBatchDateInLong = balanceTransactions.getData().get(0).getCreated();
			long lastBalTrxInBatchDateInLong = balanceTransactions.getData().get(balanceTransactions.getData().size() - 1).getCreated();
			// Formats in UTC with a literal T and Z, so created 0 becomes
			// 1970-01-01T00:00:00.000Z. The milliseconds are always .000 because only whole
			// seconds are passed in.
			LocalDateTime dateTime = LocalDateTime.ofEpochSecond(firstBalTrxInBatchDateInLong, 0,
					ZoneOffset.UTC);
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String formattedDateStart = dateTime.format(formatter);
			dateTime = LocalDateTime.ofEpochSecond(lastBalTrxInBatchDateInLong, 0, ZoneOffset.UTC);
			String formattedDateEnd = dateTime.format(formatter);
			// The starting date field takes the last entry's timestamp and the ending date field
			// takes the first entry's.
			paymentAdvices.setStartingBalDate(formattedDateEnd);
			paymentAdvices.setEndingBalDate(formattedDateStart);
			paymentAdvices.setTenantRegion(adviceRequest.getTenant().getTenantRegion());
			// Both start empty, so the stored entities hold empty values when no post is made.
			JSONArray adviceTransactions = new JSONArray();
			JSONObject postAdviceResponse = new JSONObject();
			// With a null queue this whole block is skipped, and the status is set to fail just
			// below.
			if(queue!=null) {
				if(!queue.isEmpty()) {
					// poll() never blocks here because run() fills the queue completely before
					// this method is called. Draining stops as soon as the queue is empty.
					while (!queue.isEmpty()) {
						JSONObject jsonObject = queue.poll();
						if(Objects.isNull(jsonObject)) {
							continue;
						}
						// An entry carrying the Constants.EXCEPTION key holds a Throwable, which
						// is rethrown. A PostAdviceException passes through its own catch, other
						// Exceptions are wrapped by the Exception catch, and anything else by the
						// Throwable catch. A value that is not a Throwable fails the cast and is
						// handled by the Exception catch.
						if(jsonObject.containsKey(Constants.EXCEPTION)) {
							//queue contains an exception object
							throw (Throwable) jsonObject.get(Constants.EXCEPTION);
						}
						adviceTransactions.add(jsonObject);
					}
				}
				// preparePostAdviceRequestJSON always sets the AdviceTransactions key. The null
				// check below therefore passes, and the request is posted even when no lines were
				// collected.
				JSONObject postAdviceRequest = preparePostAdviceRequestJSON(singleMerchant, adviceTransactions);
				JSONArray adviceTransactionsFromRequest = (JSONArray) postAdviceRequest.get("AdviceTransactions");
				if(null!=adviceTransactionsFromRequest) {
					adviceRequest.getiLogger().info(
							PostAdviceMessage.POST_ADVICE.format(
									singleMerchant.getAccount(), postAdviceRequest.toJSONString()),
							"perform()");
					// postAdviceCall returns the parsed body on success or the parsed error body
					// on an HTTP error status. It throws PostAdviceException for any other
					// failure.
					postAdviceResponse = postAdviceCall(postAdviceRequest, adviceRequest, bearerToken);
					adviceRequest.getiLogger().info(
							PostAdviceMessage.POST_ADVICE_RESPONSE.format(singleMerchant.getAccount(), postAdviceResponse), "processTrxBatchAndSaveInDB()");
				}
				// A null reply body makes containsKey throw, and that is wrapped below as
				// INTERNAL_ERROR.
				if(postAdviceResponse.containsKey("DigitalPaymentTransaction")) {
					@SuppressWarnings("rawtypes")
					Map digitalPaymentTransaction = (Map) postAdviceResponse.get("DigitalPaymentTransaction");
					String digitalPaymentTransResult = (String) digitalPaymentTransaction.get("DigitalPaytTransResult");
					// Success requires DigitalPaytTransResult to equal 01. Any other value is a
					// fail whose description quotes the message inside CoreToAdapterException. A
					// missing result or a missing exception map raises a NullPointerException,
					// which is wrapped below.
					if(digitalPaymentTransResult.equals("01")) {
						paymentAdvices.setStatus("success");
					}
					else {
						paymentAdvices.setStatus("fail");
						Map coreToAdapter = (Map) digitalPaymentTransaction.get("CoreToAdapterException");
						String failMessage = (String) coreToAdapter.get("message");
						paymentAdvices.setDescription("C2A Exception Raised. Message Received from DPA is: " + failMessage + ". Contact administrator for more details.");
					}
				}
				else {
					// A reply without DigitalPaymentTransaction, such as an HTTP error body, marks
					// the advice as failed. A top-level message key is copied into the
					// description.
					paymentAdvices.setStatus("fail");
					if(postAdviceResponse.containsKey("message")) {
						paymentAdvices.setDescription("C2A Exception Raised. Message Received from DPA is: " + postAdviceResponse.get("message") + ". Contact administrator for more details.");
					}
				}
			}
			if(queue==null) {
				paymentAdvices.setStatus("fail");
			}
			// exceptionMsg must not be null. On the normal path run() passes an empty string,
			// which keeps the reply-based description.
			if(!exceptionMsg.equals("")) {
				paymentAdvices.setDescription(exceptionMsg);
			}
			EntitiesFromQueue entities = new EntitiesFromQueue();
			entities.setPaymentAdvices(paymentAdvices);
			entities.setAdviceTransactions(adviceTransactions);
			entities.setDpaResponse(postAdviceResponse);
			// Added before returning, so the consumer of queueMain gets the record even though
			// run() does not use the return value.
			queueMain.add(entities);
			return entities;
		} catch (PostAdviceException pEx) {
			// Rethrown unchanged so that its error code, for example ENDPOINT_HIT_ERROR from
			// postAdviceCall, reaches run().
			adviceRequest.getiLogger().error("PostAdviceException occurred while handling payment type for BalanceTransactions"
					,"processTrxBatchAndSaveInDB()", pEx);
			throw pEx;
			
		}catch(Exception e) {
			// Other exceptions, including nulls and cast failures while reading the reply, become
			// INTERNAL_ERROR carrying the original message.
			adviceRequest.getiLogger().error("Exception occurred while handling payment type for BalanceTransactions"
					,"processTrxBatchAndSaveInDB()", e);
			throw new PostAdviceException(
					PostAdviceErrorCode.INTERNAL_ERROR,
					e.getMessage(),
					e);
		}
		catch(Throwable e) {
			// Reached only for throwables that are not Exceptions, such as an Error placed in the
			// queue under Constants.EXCEPTION.
			adviceRequest.getiLogger().info("Throwable Exception occurred while adding advice transactions"
										, "processTrxBatchAndSaveInDB()");
			throw new PostAdviceException(
					PostAdviceErrorCode.INTERNAL_ERROR,
					e.getMessage(),
					e);
		}
	}
	
	/**
	 * Maps a balance transaction type to its builder. It returns null for unlisted types and for
	 * builders that return null or an empty object, so run() drops those transactions. A null type
	 * makes the string switch throw a NullPointerException, which is wrapped as INTERNAL_ERROR.
	 */
	private JSONObject handleType(AdviceRequest adviceRequest, BalanceTransaction balTransaction) {
		try {
			switch(balTransaction.getType()) {
				case "charge", "payment" -> {
					JSONObject chargeAdviceObj = preparePostAdviceForCharge(
											balTransaction, adviceRequest);
					if(null!=chargeAdviceObj && !chargeAdviceObj.isEmpty()) {
						return chargeAdviceObj;
					}
					else {
						return null;
					}
				}
				// refund_failure is routed here as well. The refund builder then gives it
				// FinancialTransactionType 700 when its reporting category is refund_failure.
				case "refund", "payment_refund", "payment_failure_refund" ,"refund_failure" -> {
					JSONObject refundAdviceObj = preparePostAdviceForRefund(
							balTransaction, adviceRequest);
					
					if(null!=refundAdviceObj && !refundAdviceObj.isEmpty()) {
						return refundAdviceObj;
					}
					else {
						return null;
					}
				}
				case "transfer", "transfer_refund" -> {
					JSONObject transferAdviceObj = preparePostAdviceForTransfer(
										balTransaction, adviceRequest);
					
					if(null!=transferAdviceObj && !transferAdviceObj.isEmpty()) {
						return transferAdviceObj;
					}
					else {
						return null;
					}
				}
				// Adjustment entries are treated as disputes: the builder retrieves the source id
				// as a Dispute.
				case "adjustment" -> {
					JSONObject adjustmentAdviceObj = preparePostAdviceForAdjustment(
							balTransaction, adviceRequest);
					
					if(null!=adjustmentAdviceObj && !adjustmentAdviceObj.isEmpty()) {
						return adjustmentAdviceObj;
					}
					else {
						return null;
					}
				}
				default -> {
					return null;
				}
			}
		}
		catch (PostAdviceException pEx) {
			adviceRequest.getiLogger().error("PostAdviceException occured while processing.", "handleType()", pEx);
			throw pEx;
		} catch (Exception e) {
			adviceRequest.getiLogger().error("Exception occured while processing.", "handleType()", e);
			throw new PostAdviceException(
					PostAdviceErrorCode.INTERNAL_ERROR,
					ErrorMessage.ERROR_INTERNAL_MSG.format(),
					e);
		}
	}
	
	/**
	 * Builds the advice line for a charge. It retrieves the Charge with its refunds, its payment
	 * method and, when present, its PaymentIntent, then fills in amounts, currencies, reference,
	 * type mappings and UTC dates. It returns null when the method type is not in the configured
	 * payment list. Stripe failures become STRIPE_ERROR and everything else becomes
	 * INTERNAL_ERROR.
	 */
	private JSONObject preparePostAdviceForCharge(BalanceTransaction balanceTransactionObject, AdviceRequest adviceRequest) {
		try {
			RequestOptions requestOptions = RequestOptions.builder().setApiKey(adviceRequest.getSecretKey()).build();
			
			// Expanding refunds makes charge.getRefunds() carry the refund list that the loop
			// below reads.
			ChargeRetrieveParams params = ChargeRetrieveParams.builder()
				    .addExpand("refunds")
				    .build();
			Charge charge = Charge.retrieve(balanceTransactionObject.getSource(), params, requestOptions);
			PaymentMethod paymentMethod = getPaymentMethodFromCharge(charge, requestOptions);
			// Filters on the payment method's own type, even for wallet cards whose mapping below
			// uses the wallet type instead.
			if(!postAdviceConfig.getPayment().contains(paymentMethod.getType())) {
				return null;
			}
			JSONObject adviceTransaction = new JSONObject();
			
			adviceTransaction.put("TransactionByPaytSrvcPrvdr", charge.getId());
			
			// Stripe amounts are integers in the smallest unit. For currencies outside the
			// zero-decimal list they are divided by 100, so net 1250 in USD becomes 12.5, while a
			// currency in the list keeps 1250. BigDecimal division by 100 always terminates, so
			// divide() cannot throw here.
			adviceTransaction.put("AmountInTransactionCurrency", balanceTransactionObject.getNet());
			if(!postAdviceConfig.getZeroDecimalCurrencies().contains(balanceTransactionObject.getCurrency().toUpperCase())) {
				adviceTransaction.put("AmountInTransactionCurrency", new BigDecimal(balanceTransactionObject.getNet()).divide(new BigDecimal(100)));
			}
			
			adviceTransaction.put("TransactionCurrency", balanceTransactionObject.getCurrency().toUpperCase());
			
			// PaymentIntent metadata wins. The charge metadata is used only when that lookup gives
			// null or an empty string.
			String refDoc = getReferenceDocumentFromPaymentIntent(requestOptions, charge);
				
			if(null==refDoc || refDoc.length()<=0) {
				refDoc = getReferenceDocumentFromCharge(charge);
			}
			adviceTransaction.put("ReferenceDocument", refDoc);
			
			adviceTransaction.put("FeeAmountInTransactionCrcy", balanceTransactionObject.getFee());
			if(!postAdviceConfig.getZeroDecimalCurrencies().contains(balanceTransactionObject.getCurrency().toUpperCase())) {
				adviceTransaction.put("FeeAmountInTransactionCrcy", new BigDecimal(balanceTransactionObject.getFee()).divide(new BigDecimal(100)));
			}
			
			// Original currency fields are added only when the charge currency differs from the
			// balance currency, for example a EUR charge settled in USD. The charge's gross amount
			// is used, scaled by the rule for the charge currency.
			if(!charge.getCurrency().toUpperCase().equals(balanceTransactionObject.getCurrency().toUpperCase())) {
				adviceTransaction.put("OriginalCurrency", charge.getCurrency().toUpperCase());
				
				if(!postAdviceConfig.getZeroDecimalCurrencies().contains(charge.getCurrency().toUpperCase())) {
					adviceTransaction.put("AmountInOriginalCurrency", new BigDecimal(charge.getAmount()).divide(new BigDecimal(100)));
				}
				else {
					adviceTransaction.put("AmountInOriginalCurrency", charge.getAmount());
				}
			}
			adviceTransaction.put("AmountInTransactionCurrency", balanceTransactionObject.getNet());
			if(!postAdviceConfig.getZeroDecimalCurrencies().contains(balanceTransactionObject.getCurrency().toUpperCase())) {
				adviceTransaction.put("AmountInTransactionCurrency", new BigDecimal(balanceTransactionObject.getNet()).divide(new BigDecimal(100)));
			}
			
			// Refunds with empty metadata whose balance transaction was created 0 to 60 seconds
			// after this charge's count as automatic. The loop stops at the first match, so at
			// most one refund is added. The refund builder skips these same refunds, so they are
			// not posted a second time.
			long totalAutomaticRefundsAmount = 0L;
			
			   //looping to check any Automatic refunds generated when charge is generated
			   for(int i=0;i<charge.getRefunds().getData().size();i++) {
				   if(charge != null && charge.getRefunds().getData().get(i).getMetadata().isEmpty()) {
					   String refundBalTrxId = charge.getRefunds().getData().get(i).getBalanceTransaction();
					   // This costs one extra Stripe call for each metadata-less refund until a
					   // match is found.
					   BalanceTransaction refundBalTransaction = BalanceTransaction.retrieve(refundBalTrxId, requestOptions);
					   long timeDiff = refundBalTransaction.getCreated() - balanceTransactionObject.getCreated();
					   if(!(timeDiff < 0L) && (timeDiff >=0L && timeDiff<=60L) ) {
						   totalAutomaticRefundsAmount += refundBalTransaction.getNet();
						   break;
					   }
				   }
			  }
		    	
		    	
			   // The refund net is added to the charge net. For example, charge net 1000 and
			   // refund net -300 give 700, posted as 7 for a two-decimal currency. This replaces
			   // the amount set above.
			   if(!(totalAutomaticRefundsAmount==0L)) {
					long amountTrxCurency = balanceTransactionObject.getNet() + totalAutomaticRefundsAmount;
					if(!postAdviceConfig.getZeroDecimalCurrencies().contains(balanceTransactionObject.getCurrency().toUpperCase())) {
                        adviceTransaction.put("AmountInTransactionCurrency", new BigDecimal(amountTrxCurency).divide(new BigDecimal(100)));
					}
                    else
                    {
                        adviceTransaction.put("AmountInTransactionCurrency", amountTrxCurency);
                    }		
			   }
			// Unboxing the mapping for this type throws NullPointerException when the type has no
			// entry, and that becomes INTERNAL_ERROR.
			int financialType = postAdviceConfig.getFinancialTransactionTpye().get(balanceTransactionObject.getType());
			adviceTransaction.put("FinancialTransactionType", financialType);
			
			// Card payments made through a wallet use the wallet type as the key for both
			// mappings, and other methods use the method type. A key with no mapping stores null.
			if(null!=paymentMethod.getCard() && null!=paymentMethod.getCard().getWallet()) {
				adviceTransaction.put("PaymentType", postAdviceConfig.getPaymentType().get(paymentMethod.getCard().getWallet().getType()));
				adviceTransaction.put("PaymentMethod", postAdviceConfig.getPaymentMethod().get(paymentMethod.getCard().getWallet().getType()));
			}
			else {
				adviceTransaction.put("PaymentType", postAdviceConfig.getPaymentType().get(paymentMethod.getType()));
				adviceTransaction.put("PaymentMethod", postAdviceConfig.getPaymentMethod().get(paymentMethod.getType()));
			}
			// Instant.toString is ISO-8601 in UTC, so its first ten characters are the date, e.g.
			// epoch 86400 gives 1970-01-02. DocumentDate comes from created and ValueDate from
			// availableOn.
			Instant timestamp = Instant.ofEpochSecond(balanceTransactionObject.getCreated());
		    String date = timestamp.toString().substring(0, 10);
			adviceTransaction.put("DocumentDate", date);
		    Instant valueTimestamp = Instant.ofEpochSecond(balanceTransactionObject.getAvailableOn());
		    String valueDate = valueTimestamp.toString().substring(0, 10);
			adviceTransaction.put("ValueDate", valueDate);
			return adviceTransaction;
		}
		catch(StripeException stEx) {
			adviceRequest.getiLogger().error("Error occured while calling Stripe api." ,"preparePostAdviceForCharge()", stEx);
			throw new PostAdviceException(
					PostAdviceErrorCode.STRIPE_ERROR,
					ErrorMessage.ERROR_STRIPE_MSG.format(),
					stEx);
		}
		catch(Exception e) {
			adviceRequest.getiLogger().error("Error occured while processing.", "preparePostAdviceForCharge()", e);
			throw new PostAdviceException(
					PostAdviceErrorCode.INTERNAL_ERROR,
					ErrorMessage.ERROR_INTERNAL_MSG.format(),
					e);
		}
	}
	
	/**
	 * Builds the advice line for a refund. It retrieves the Refund, then its Charge again with the
	 * balance transaction expanded so that the charge's creation time is available. It returns
	 * null for automatic refunds and for payment method types outside the configured list.
	 */
	private JSONObject preparePostAdviceForRefund(BalanceTransaction balanceTransactionObject, AdviceRequest adviceRequest) {
		try {
			RequestOptions requestOptions = RequestOptions.builder().setApiKey(adviceRequest.getSecretKey()).build();
			JSONObject adviceTransaction = new JSONObject();
			
			RefundRetrieveParams params = RefundRetrieveParams.builder()
				    .addExpand("charge")
				    .addExpand("balance_transaction")
				    .build();
			Refund refund = Refund.retrieve(balanceTransactionObject.getSource(), params, requestOptions);
			Map<String,String> metaData = refund.getMetadata();
			ChargeRetrieveParams chargeParams = ChargeRetrieveParams.builder()
				    .addExpand("balance_transaction")
				    .build();
			// Retrieved with balance_transaction expanded because getBalanceTransactionObject is
			// read in the timing check below.
			Charge ch = Charge.retrieve(refund.getCharge(), chargeParams, requestOptions);
			// refunds without metadata within a minute of the charge are automatic ones, already netted into the charge advice
	    	if(metaData.isEmpty()) {
	    		// timeDiff is the refund's balance creation time minus the charge's, in seconds. A
	    		// value of 30 marks an automatic refund, while a refund dated before the charge or
	    		// more than 60 seconds after it is posted.
	    		long timeDiff = balanceTransactionObject.getCreated() - ch.getBalanceTransactionObject().getCreated();
	    		if(timeDiff >=0L && timeDiff <=60L) {
	    			return null;
	    		}
	    	}
	    	
	    	PaymentMethod paymentMethod = getPaymentMethodFromCharge(ch, requestOptions);
	    	if(!postAdviceConfig.getPayment().contains(paymentMethod.getType())) {
				return null;
			}

	    	adviceTransaction.put("TransactionByPaytSrvcPrvdr", refund.getId());
			
			adviceTransaction.put("AmountInTransactionCurrency", balanceTransactionObject.getNet());
			if(!postAdviceConfig.getZeroDecimalCurrencies().contains(balanceTransactionObject.getCurrency().toUpperCase())) {
				adviceTransaction.put("AmountInTransactionCurrency", new BigDecimal(balanceTransactionObject.getNet()).divide(new BigDecimal(100)));
			}
			
			adviceTransaction.put("TransactionCurrency", balanceTransactionObject.getCurrency().toUpperCase());
			
			// sales_order_id takes precedence over ReferenceDocument. With neither key, the
			// reference is null.
			Map<String, String> refundMetadataMap = refund.getMetadata();
			 String refDoc = null;
			 if(refundMetadataMap != null) {
				 refDoc = Objects.isNull(refundMetadataMap.get("sales_order_id")) ? refundMetadataMap.get("ReferenceDocument"): refundMetadataMap.get("sales_order_id");
			 }
			 adviceTransaction.put("ReferenceDocument", refDoc);
			
			adviceTransaction.put("FeeAmountInTransactionCrcy", balanceTransactionObject.getFee());
			if(!postAdviceConfig.getZeroDecimalCurrencies().contains(balanceTransactionObject.getCurrency().toUpperCase())) {
				adviceTransaction.put("FeeAmountInTransactionCrcy", new BigDecimal(balanceTransactionObject.getFee()).divide(new BigDecimal(100)));
			}
			
			if(!refund.getCurrency().toUpperCase().equals(balanceTransactionObject.getCurrency().toUpperCase())) {
				adviceTransaction.put("OriginalCurrency", refund.getCurrency().toUpperCase());
				// A positive refund amount is negated, so 500 becomes -500 and then -5 for a
				// two-decimal currency.
				long refAmount = refund.getAmount();
				if(refAmount>0L) {
					refAmount*=-1L;
				}
				if(!postAdviceConfig.getZeroDecimalCurrencies().contains(refund.getCurrency().toUpperCase())) {
					adviceTransaction.put("AmountInOriginalCurrency", new BigDecimal(refAmount).divide(new BigDecimal(100)));
				}
				else {
					adviceTransaction.put("AmountInOriginalCurrency", refAmount);
				}
			}
			// These three reporting categories get the fixed FinancialTransactionType 700 instead
			// of the configured mapping. A null reporting category throws and becomes
			// INTERNAL_ERROR.
			if(balanceTransactionObject.getReportingCategory().equals("charge_failure") || 
					balanceTransactionObject.getReportingCategory().equals("partial_capture_reversal") || 
					balanceTransactionObject.getReportingCategory().equals("refund_failure")) {
				adviceTransaction.put("FinancialTransactionType", 700);
			}
			else {
				int financialType = postAdviceConfig.getFinancialTransactionTpye().get(balanceTransactionObject.getType());
				adviceTransaction.put("FinancialTransactionType", financialType);
			}
			
			if(null!=paymentMethod.getCard() && null!=paymentMethod.getCard().getWallet()) {
				adviceTransaction.put("PaymentType", postAdviceConfig.getPaymentType().get(paymentMethod.getCard().getWallet().getType()));
				adviceTransaction.put("PaymentMethod", postAdviceConfig.getPaymentMethod().get(paymentMethod.getCard().getWallet().getType()));
			}
			else {
				adviceTransaction.put("PaymentType", postAdviceConfig.getPaymentType().get(paymentMethod.getType()));
				adviceTransaction.put("PaymentMethod", postAdviceConfig.getPaymentMethod().get(paymentMethod.getType()));
			}
			Instant timestamp = Instant.ofEpochSecond(balanceTransactionObject.getCreated());
		    String date = timestamp.toString().substring(0, 10);
			adviceTransaction.put("DocumentDate", date);
		    Instant valueTimestamp = Instant.ofEpochSecond(balanceTransactionObject.getAvailableOn());
		    String valueDate = valueTimestamp.toString().substring(0, 10);
			adviceTransaction.put("ValueDate", valueDate);
			
			return adviceTransaction;
		}
		catch(StripeException stEx) {
			adviceRequest.getiLogger().error("Error occured while calling Stripe api."
					,"handleType", stEx);
			throw new PostAdviceException(
					PostAdviceErrorCode.STRIPE_ERROR,
					ErrorMessage.ERROR_STRIPE_MSG.format(),
					stEx);
		}
		catch(Exception e) {
			adviceRequest.getiLogger().error("Error occured while processing."
					,"handleType", e);
			throw new PostAdviceException(
					PostAdviceErrorCode.INTERNAL_ERROR,
					ErrorMessage.ERROR_INTERNAL_MSG.format(),
					e);
		}
	}
	
	/**
	 * Builds the advice line for a transfer, taking the payment method from the charge that funded
	 * it.
	 */
	private JSONObject preparePostAdviceForTransfer(BalanceTransaction balanceTransactionObject, AdviceRequest adviceRequest) {
		try {
			RequestOptions requestOptions = RequestOptions.builder().setApiKey(adviceRequest.getSecretKey()).build();
			adviceRequest.getiLogger().info("Retrieving Transfer object.","preparePostAdviceForTransfer");
			JSONObject adviceTransaction = new JSONObject();
			// Expanding source_transaction fills getSourceTransactionObject. A transfer without a
			// source charge leaves ch null, and the payment method lookup then fails with
			// INTERNAL_ERROR.
			TransferRetrieveParams transferParams = TransferRetrieveParams.builder()
				    .addExpand("source_transaction")
				    .build();
			Transfer transfer = Transfer.retrieve(balanceTransactionObject.getSource(), transferParams, requestOptions);
			Charge ch = transfer.getSourceTransactionObject();
			PaymentMethod paymentMethod = getPaymentMethodFromCharge(ch, requestOptions);
			if(!postAdviceConfig.getPayment().contains(paymentMethod.getType())) {
				return null;
			}
			
			adviceTransaction.put("TransactionByPaytSrvcPrvdr", transfer.getId());
			
			adviceTransaction.put("AmountInTransactionCurrency", balanceTransactionObject.getNet());
			if(!postAdviceConfig.getZeroDecimalCurrencies().contains(balanceTransactionObject.getCurrency().toUpperCase())) {
				adviceTransaction.put("AmountInTransactionCurrency", new BigDecimal(balanceTransactionObject.getNet()).divide(new BigDecimal(100)));
			}
			
			adviceTransaction.put("TransactionCurrency", balanceTransactionObject.getCurrency().toUpperCase());
			
			// Uses the transfer's ReferenceDocument first, then the source charge's when that is
			// null or empty. Null transfer metadata leaves the reference null.
			Map<String, String> transferMetadataMap = transfer.getMetadata();
			 String refDoc = null;
			 if(transferMetadataMap != null) {
				 refDoc = transferMetadataMap.get("ReferenceDocument");
				 if(org.springframework.util.StringUtils.isEmpty(refDoc)) {
					 refDoc = ch.getMetadata().get("ReferenceDocument");
				 }
			 }
			 adviceTransaction.put("ReferenceDocument", refDoc);
			
			adviceTransaction.put("FeeAmountInTransactionCrcy", balanceTransactionObject.getFee());
			if(!postAdviceConfig.getZeroDecimalCurrencies().contains(balanceTransactionObject.getCurrency().toUpperCase())) {
				adviceTransaction.put("FeeAmountInTransactionCrcy", new BigDecimal(balanceTransactionObject.getFee()).divide(new BigDecimal(100)));
			}
			
			if(!transfer.getCurrency().toUpperCase().equals(balanceTransactionObject.getCurrency().toUpperCase())) {
				adviceTransaction.put("OriginalCurrency", transfer.getCurrency().toUpperCase());
				
				if(!postAdviceConfig.getZeroDecimalCurrencies().contains(balanceTransactionObject.getCurrency().toUpperCase())) {
					adviceTransaction.put("AmountInOriginalCurrency", new BigDecimal(transfer.getAmount()).divide(new BigDecimal(100)));
				}
				else {
					adviceTransaction.put("AmountInOriginalCurrency", transfer.getAmount());
				}
			}
			
			int financialType = postAdviceConfig.getFinancialTransactionTpye().get(balanceTransactionObject.getType());
			adviceTransaction.put("FinancialTransactionType", financialType);
			// The charge's payment method id is written first and then replaced by one of the
			// mapped values below.
			adviceTransaction.put("PaymentMethod", ch.getPaymentMethod());
			if(null!=paymentMethod.getCard() && null!=paymentMethod.getCard().getWallet()) {
				adviceTransaction.put("PaymentType", postAdviceConfig.getPaymentType().get(paymentMethod.getCard().getWallet().getType()));
				adviceTransaction.put("PaymentMethod", postAdviceConfig.getPaymentMethod().get(paymentMethod.getCard().getWallet().getType()));
			}
			else {
				adviceTransaction.put("PaymentType", postAdviceConfig.getPaymentType().get(paymentMethod.getType()));
				adviceTransaction.put("PaymentMethod", postAdviceConfig.getPaymentMethod().get(paymentMethod.getType()));
			}
			Instant timestamp = Instant.ofEpochSecond(balanceTransactionObject.getCreated());
		    String date = timestamp.toString().substring(0, 10);
			adviceTransaction.put("DocumentDate", date);
		    Instant valueTimestamp = Instant.ofEpochSecond(balanceTransactionObject.getAvailableOn());
		    String valueDate = valueTimestamp.toString().substring(0, 10);
			adviceTransaction.put("ValueDate", valueDate);
			
			return adviceTransaction;
		}
		catch(StripeException stEx) {
			adviceRequest.getiLogger().error("Error occured while calling Stripe api."
					,"handleType", stEx);
			throw new PostAdviceException(
					PostAdviceErrorCode.STRIPE_ERROR,
					ErrorMessage.ERROR_STRIPE_MSG.format(),
					stEx);
		}
		catch(Exception e) {
			adviceRequest.getiLogger().error("Error occured while processing."
					,"handleType", e);
			throw new PostAdviceException(
					PostAdviceErrorCode.INTERNAL_ERROR,
					ErrorMessage.ERROR_INTERNAL_MSG.format(),
					e);
		}
	}
	
	
	/**
	 * Builds the advice line for an adjustment by reading its source as a Dispute and then the
	 * disputed Charge. The reference fallback and the type mappings work as in the transfer
	 * builder.
	 */
	private JSONObject preparePostAdviceForAdjustment(BalanceTransaction balanceTransactionObject, AdviceRequest adviceRequest) {
		try {
			RequestOptions requestOptions = RequestOptions.builder().setApiKey(adviceRequest.getSecretKey()).build();
			adviceRequest.getiLogger().info("Retrieving Dispute object.","preparePostAdviceForAdjustment");
			JSONObject adviceTransaction = new JSONObject();
			// Two retrieves: the dispute from the balance source id, then its charge by id without
			// expansion.
			Dispute dispute = Dispute.retrieve(balanceTransactionObject.getSource(), requestOptions);
			Charge ch = Charge.retrieve(dispute.getCharge(), requestOptions);
			PaymentMethod paymentMethod = getPaymentMethodFromCharge(ch, requestOptions);
			if(!postAdviceConfig.getPayment().contains(paymentMethod.getType())) {
				return null;
			}
			
			adviceTransaction.put("TransactionByPaytSrvcPrvdr", dispute.getId());
			
			adviceTransaction.put("AmountInTransactionCurrency", balanceTransactionObject.getNet());
			if(!postAdviceConfig.getZeroDecimalCurrencies().contains(balanceTransactionObject.getCurrency().toUpperCase())) {
				adviceTransaction.put("AmountInTransactionCurrency", new BigDecimal(balanceTransactionObject.getNet()).divide(new BigDecimal(100)));
			}
			
			adviceTransaction.put("TransactionCurrency", balanceTransactionObject.getCurrency().toUpperCase());
			
			Map<String, String> adjustmentMetadataMap = dispute.getMetadata();
			 String refDoc = null;
			 if(adjustmentMetadataMap != null) {
				 refDoc = adjustmentMetadataMap.get("ReferenceDocument");
				 if(org.springframework.util.StringUtils.isEmpty(refDoc)) {
					 refDoc = ch.getMetadata().get("ReferenceDocument");
				 }
			 }
			 adviceTransaction.put("ReferenceDocument", refDoc);
			
			adviceTransaction.put("FeeAmountInTransactionCrcy", balanceTransactionObject.getFee());
			if(!postAdviceConfig.getZeroDecimalCurrencies().contains(balanceTransactionObject.getCurrency().toUpperCase())) {
				adviceTransaction.put("FeeAmountInTransactionCrcy", new BigDecimal(balanceTransactionObject.getFee()).divide(new BigDecimal(100)));
			}
			
			// Original currency fields appear only when the dispute currency differs from the
			// balance currency.
			if(!dispute.getCurrency().toUpperCase().equals(balanceTransactionObject.getCurrency().toUpperCase())) {
				adviceTransaction.put("OriginalCurrency", dispute.getCurrency().toUpperCase());
				
				if(!postAdviceConfig.getZeroDecimalCurrencies().contains(balanceTransactionObject.getCurrency().toUpperCase())) {
					adviceTransaction.put("AmountInOriginalCurrency", new BigDecimal(dispute.getAmount()).divide(new BigDecimal(100)));
				}
				else {
					adviceTransaction.put("AmountInOriginalCurrency", dispute.getAmount());
				}
			}
			
			int financialType = postAdviceConfig.getFinancialTransactionTpye().get(balanceTransactionObject.getType());
			adviceTransaction.put("FinancialTransactionType", financialType);
			
			if(null!=paymentMethod.getCard() && null!=paymentMethod.getCard().getWallet()) {
				adviceTransaction.put("PaymentType", postAdviceConfig.getPaymentType().get(paymentMethod.getCard().getWallet().getType()));
				adviceTransaction.put("PaymentMethod", postAdviceConfig.getPaymentMethod().get(paymentMethod.getCard().getWallet().getType()));
			}
			else {
				adviceTransaction.put("PaymentType", postAdviceConfig.getPaymentType().get(paymentMethod.getType()));
				adviceTransaction.put("PaymentMethod", postAdviceConfig.getPaymentMethod().get(paymentMethod.getType()));
			}
			Instant timestamp = Instant.ofEpochSecond(balanceTransactionObject.getCreated());
		    String date = timestamp.toString().substring(0, 10);
			adviceTransaction.put("DocumentDate", date);
		    Instant valueTimestamp = Instant.ofEpochSecond(balanceTransactionObject.getAvailableOn());
		    String valueDate = valueTimestamp.toString().substring(0, 10);
			adviceTransaction.put("ValueDate", valueDate);
			
			return adviceTransaction;
		}
		catch(StripeException stEx) {
			adviceRequest.getiLogger().error("Error occured while calling Stripe api."
					,"handleType", stEx);
			throw new PostAdviceException(
					PostAdviceErrorCode.STRIPE_ERROR,
					ErrorMessage.ERROR_STRIPE_MSG.format(),
					stEx);
		}
		catch(Exception e) {
			adviceRequest.getiLogger().error("Error occured while processing."
					,"handleType", e);
			throw new PostAdviceException(
					PostAdviceErrorCode.INTERNAL_ERROR,
					ErrorMessage.ERROR_INTERNAL_MSG.format(),
					e);
		}
	}

	/**
	 * Retrieves the full PaymentMethod by the id on the charge. Stripe failures become
	 * STRIPE_ERROR, and other failures, such as a null charge, become INTERNAL_ERROR.
	 */
	private PaymentMethod getPaymentMethodFromCharge(Charge refCgharge, RequestOptions requestOptions) {
		try {
			return PaymentMethod.retrieve(refCgharge.getPaymentMethod(), requestOptions);
		} catch (StripeException ex) {
			adviceRequest.getiLogger().error("Stripe Exception occured while handing fee.", "getPaymentMethodFromCharge()", ex);
			throw new PostAdviceException(
					PostAdviceErrorCode.STRIPE_ERROR,
					ErrorMessage.ERROR_STRIPE_MSG.format(),
					ex);
		} catch (Exception ex) {
			adviceRequest.getiLogger().error("Exception occured while handing fee.", "getPaymentMethodFromCharge()", ex);
			throw new PostAdviceException(
					PostAdviceErrorCode.INTERNAL_ERROR,
					ErrorMessage.ERROR_INTERNAL_MSG.format(),
					ex);
		}
	}
	
	/**
	 * Null metadata makes get throw, which is reported as INTERNAL_ERROR instead of returning
	 * null.
	 */
	private String getReferenceDocumentFromCharge(Charge charge) {
		try {
			return charge.getMetadata().get("ReferenceDocument");
		} catch (Exception ex) {
			adviceRequest.getiLogger().error("Exception occured while handing fee.", "getReferenceDocumentFromCharge()", ex);
			throw new PostAdviceException(
					PostAdviceErrorCode.INTERNAL_ERROR,
					ErrorMessage.ERROR_INTERNAL_MSG.format(),
					ex);
		}
	}
	
	/**
	 * Returns null without a Stripe call when the charge has no PaymentIntent id. A Stripe failure
	 * here is reported as INTERNAL_ERROR, not STRIPE_ERROR, and is not logged.
	 */
	private String getReferenceDocumentFromPaymentIntent(RequestOptions requestOptions, Charge charge) {
		try {
			if(null==charge.getPaymentIntent()) {
				return null;
			}
			PaymentIntent pi = PaymentIntent.retrieve(charge.getPaymentIntent(), requestOptions);
			return pi.getMetadata().get("ReferenceDocument");
		} catch (StripeException ex) {
			throw new PostAdviceException(
					PostAdviceErrorCode.INTERNAL_ERROR,
					ErrorMessage.ERROR_INTERNAL_MSG.format(),
					ex);
		}
	}
	
	
	/**
	 * Wraps the lines in the request shape AdviceHeader.Merchant{PaymentServiceProviderCode,
	 * Account} plus AdviceTransactions. The array is stored by reference, so the request and the
	 * stored entities share the same array.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject preparePostAdviceRequestJSON(Merchant singleMerchant, JSONArray adviceTransactions) {
		JSONObject postAdviceRequest = new JSONObject();
		JSONObject merchantObj = new JSONObject();
		merchantObj.put("PaymentServiceProviderCode", postAdviceConfig.getPsp());
		merchantObj.put("Account", singleMerchant.getAccount());
		JSONObject merchantDetails = new JSONObject();
		merchantDetails.put("Merchant", merchantObj);
		postAdviceRequest.put("AdviceHeader", merchantDetails);
		postAdviceRequest.put("AdviceTransactions", adviceTransactions);
		return postAdviceRequest;
	}

	/**
	 * Posts the request as JSON to the URL configured for the tenant's region, with the bearer
	 * token as the Authorization header.
	 */
	private JSONObject postAdviceCall(JSONObject postAdviceRequest, AdviceRequest adviceRequest,
			String bearerToken) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.add("Accept", "application/json");
			httpHeaders.add("Content-Type", "application/json");
			httpHeaders.add("Authorization", bearerToken);
			// The body is the request serialized by json-simple, and the reply is read back as a
			// JSONObject.
			HttpEntity<String> httpEntity = new HttpEntity<>(postAdviceRequest.toJSONString(), httpHeaders);
			String url = getCoreUrlOnBasisOfRegion(adviceRequest.getTenant());
			ResponseEntity<JSONObject> postAdviceResponseEntity = restTemplate.exchange(url, HttpMethod.POST,
					httpEntity, JSONObject.class);
			return postAdviceResponseEntity.getBody();
		}
		catch (HttpStatusCodeException e) {
			e.printStackTrace();
			adviceRequest.getiLogger().error(ErrorMessage.ERROR_ENDPOINT_HIT.format(e.getMessage()),METHOD_POST_ADVICE_CALL, e);
			// An error status still yields a result: the error body is parsed with Gson into a
			// JSONObject so that the caller can read its message key.
			return gson.fromJson(e.getResponseBodyAsString(), JSONObject.class);
		}
		catch (Exception e) {
			// Failures other than HTTP status errors end as ENDPOINT_HIT_ERROR.
			adviceRequest.getiLogger().error("Exception occurred while hitting the /core/v2/postAdvice", "postAdviceCall()", e);
			PaymentAdvices paymentAdvices = new PaymentAdvices();
			paymentAdvices.setAdviceJson("");
			paymentAdvices.setCreationDate(new Date());
			paymentAdvices.setManualRun(adviceRequest.isManualRun());
			JSONObject adviceHeader = (JSONObject) postAdviceRequest.get("AdviceHeader");
			JSONObject merchant = (JSONObject) adviceHeader.get("Merchant");
			paymentAdvices.setMerchant((String) merchant.get("Account"));
			paymentAdvices.setTenantSubdomain(adviceRequest.getTenant().getTenantSubdomain());
			paymentAdvices.setTenantRegion(adviceRequest.getTenant().getTenantRegion());
			throw new PostAdviceException(
					PostAdviceErrorCode.ENDPOINT_HIT_ERROR,
					ErrorMessage.ERROR_ENDPOINT_HIT.format(),
					e);
		}
	}
	/**
	 * Looks up regions[tenantRegion].postAdviceUrl in the configuration. An unknown region throws
	 * inside this method, is logged and returns null. A region without postAdviceUrl also returns
	 * null, without a log entry.
	 */
	private String getCoreUrlOnBasisOfRegion(Tenant tenant) {
		try {
			Map<String, Object> regionsMap = postAdviceConfig.getRegions();
			Map<String, Object> urlsMap = (Map<String, Object>) regionsMap.get(tenant.getTenantRegion());
			String url = (String) urlsMap.get("postAdviceUrl");
			return url;
		}
		catch(HttpStatusCodeException e) {
			e.printStackTrace();
			adviceRequest.getiLogger().error(ErrorMessage.ERROR_ENDPOINT_HIT.format(e.getMessage()),"getCoreUrlOnBasisOfRegion()", e);
			return null;
		} catch (Exception e) {
			adviceRequest.getiLogger().error(ErrorMessage.ERROR_ENDPOINT_HIT.format(e.getMessage()),"getCoreUrlOnBasisOfRegion()", e);
			return null;
		}
	}

	/**
	 * Builds the lines in order on the current thread, so the local queue is complete before it is
	 * drained. When any builder throws PostAdviceException, the lines already collected are
	 * discarded and the batch is reported with a null queue and the exception's message. If that
	 * second call throws too, the exception leaves run().
	 */
	@Override
	public void run() {
		// Local to this call, so each run builds its own set of lines.
		BlockingQueue<JSONObject> queue = new LinkedBlockingQueue<>();
		long startTime = System.currentTimeMillis();
		adviceRequest.getiLogger().info("Starting thread " + Thread.currentThread().getId(), "run()");
		adviceRequest.getiLogger().info("Balance transactions to be processed " +  balanceTransactions.getData().size(), "run()");
		try {
			for(BalanceTransaction balTransaction: balanceTransactions.getData()) {
				JSONObject jsonObject = handleType(adviceRequest, balTransaction);
				if(!Objects.isNull(jsonObject)) {
					queue.add(jsonObject);
				}
			}
		
			// An empty exceptionMsg keeps the description derived from the reply.
			processTrxBatchAndPrepareAdvices(queue, balanceTransactions,"");
		}catch (PostAdviceException pEx) {
			adviceRequest.getiLogger().error("PostAdviceException occurred while handling different payment types."
					,"run()", pEx);
			// A null queue selects the failure path: status fail, no post, and the exception
			// message as the description.
			processTrxBatchAndPrepareAdvices(null, balanceTransactions,pEx.getMessage());
		}
		
		// Elapsed wall-clock milliseconds. This is not reached when the fallback call throws.
		long timeTaken = System.currentTimeMillis() - startTime;
		adviceRequest.getiLogger().info("Time taken by thread "+timeTaken, "run()");
	}

	/**
	 * Wraps a JSON object as the exception payload of an EntitiesFromQueue. Nothing is added to
	 * queueMain here.
	 */
	public EntitiesFromQueue prepareExceptionQueueObject(JSONObject jsonObject) {
		EntitiesFromQueue exceptionEntities = new EntitiesFromQueue();
		exceptionEntities.setExceptionObj(jsonObject);
		return exceptionEntities;
	}
}
