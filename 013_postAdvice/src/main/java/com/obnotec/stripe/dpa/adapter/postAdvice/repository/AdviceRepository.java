/*
 * Reads and writes payment advice rows through MYSQLDBService and turns any failure into a
 * PostAdviceException with DATABASE_ERROR. Saving inserts one entity. Listing first calls a count
 * procedure, derives an offset and row count for the requested page from the configured pagination
 * size, then calls a second procedure and parses each row's UI JSON into AdviceUIJson objects.
 * Callers must send back the totalCount returned with page 1 when they ask for later pages.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.repository;

import com.obnotec.stripe.dpa.adapter.postAdvice.config.PostAdviceConfiguration;
import com.obnotec.stripe.dpa.adapter.postAdvice.entity.AdviceUIJson;
import com.obnotec.stripe.dpa.adapter.postAdvice.entity.ListAdviceRequest;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceErrorCode;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceException;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.infrastructure.datalayer.MYSQLDBService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring wraps each public method of this class in a transaction.
 */
@Transactional
@Repository
public class AdviceRepository {

	@Autowired private MYSQLDBService mysqldbService;
	
	@Autowired private PostAdviceConfiguration postAdviceConfig;

	/**
	 * Returns insertRow's result; both catch branches wrap the failure the same way.
	 */
	public boolean savePaymentAdvices(PaymentAdvices paymentAdvices) {
		try {
			return mysqldbService.insertRow(paymentAdvices);
		} catch (DataAccessLayerException ex) {
			throw new PostAdviceException(PostAdviceErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}catch (Exception ex) {
			throw new PostAdviceException(PostAdviceErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), ex);
		}
	}
	
	public JSONObject listAdvices(ListAdviceRequest listAdviceRequest) {
		try {
			int totalCount = 0;
			int count = postAdviceConfig.getPaginationSize();
			Map<String, Object> inputParams = new HashMap<>();
			inputParams.put("subdomain", listAdviceRequest.getTenantSubdomain());
			inputParams.put("stat", listAdviceRequest.getStatus());
			inputParams.put("count", count);
			inputParams.put("tenantRegion", listAdviceRequest.getTenantRegion());
			
			listAdviceRequest.getiLogger().info("Retrieving the count of all "+ listAdviceRequest.getStatus() + " records in payment_advices table.", "listAdvices()");
			List<?> offsetList = mysqldbService.callStoredProcedure("retrieve_count_for_offset_region", inputParams);
			// The first element of the count result is read as a BigInteger and narrowed with
			// intValue.
			BigInteger offsetCalc = (BigInteger) offsetList.get(0);
			
			// Only page 1 uses the fresh count; later pages use the totalCount the caller sends
			// back, so their offsets come from the same total as page 1.
			if(listAdviceRequest.getPage() == 1) {
				totalCount = offsetCalc.intValue();
				listAdviceRequest.getiLogger().info("Total count "+ totalCount, "listAdvices()");
			}else {
				totalCount = listAdviceRequest.getTotalCount();
			}
			
			int offset = 0;
			// Pages are cut from the end of the result: with page size 10 and totalCount 25, page
			// 1 gives offset 15 and page 2 gives offset 5. Below one full page the offset stays 0.
			if(totalCount >= postAdviceConfig.getPaginationSize()) {
				offset = (totalCount - (listAdviceRequest.getPage() * postAdviceConfig.getPaginationSize()));
			}

			inputParams.put("offset", offset);
			
			// When the page lies past the last full page, reading starts at offset 0 and takes
			// only the remainder: totalCount 25 and page 3 give totalPages 2, so offset 0 and
			// count 5.
			int totalPages = totalCount / postAdviceConfig.getPaginationSize();
			if(totalPages < (listAdviceRequest.getPage())) {
				inputParams.put("offset", 0);
				count = totalCount % postAdviceConfig.getPaginationSize();
				inputParams.put("count", count);
			}
			
			listAdviceRequest.getiLogger().info("Calling stored procedure for retrieving payment_advices from offset " + offset, "listAdvices");
			
			inputParams.put("tenantRegion", listAdviceRequest.getTenantRegion());
			List<Object[]> adviceList = mysqldbService.callStoredProcedure("retrieve_advices_region", inputParams);
			JSONArray adviceJSONArray = new JSONArray();
			JSONObject adviceListJSONObject = new JSONObject();
			
			// rows come newest-last, so walk them backwards; column 8 holds the UI JSON
			for(int i = adviceList.size() - 1; i >=0; i--) {
				String jsonStringUI = (String) adviceList.get(i)[8];
				// A new ObjectMapper is set up for each row; it maps PascalCase JSON names to
				// camelCase fields and handles java.time values.
				ObjectMapper mapper = new ObjectMapper();
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.PASCAL_CASE_TO_CAMEL_CASE);
				mapper.registerModule(new JavaTimeModule());
				AdviceUIJson advice =  mapper.readValue(jsonStringUI, AdviceUIJson.class);
				adviceJSONArray.add(advice);
			}
			
			boolean hasMore = false;
			// hasMore is true only when a full page came back.
			if(adviceList.size() == postAdviceConfig.getPaginationSize()) {
				hasMore = true;
			}
			
			adviceListJSONObject.put("AdviceList", adviceJSONArray);
			adviceListJSONObject.put("hasMore", hasMore);
			// totalCount is returned only for page 1; the caller keeps it for later requests.
			if (listAdviceRequest.getPage() == 1) {
				adviceListJSONObject.put("totalCount", totalCount);
			}
			listAdviceRequest.getiLogger().info("Returning paymentAdvicesList with size " + adviceJSONArray.size(), "listAdvices()");
			return adviceListJSONObject;
			
		} catch (DataAccessLayerException dEx) {
			listAdviceRequest.getiLogger().error("DataAccessLayerException occurred while retrieving the list of paymentAdvices", "listAdvices()", dEx);
			throw new PostAdviceException(PostAdviceErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), dEx);
		} catch (Exception e) {
			listAdviceRequest.getiLogger().error("Exception occurred while retrieving the list of paymentAdvices", "listAdvices()", e);
			throw new PostAdviceException(PostAdviceErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_DATABASE.format(), e);
		}
	}
	
}
