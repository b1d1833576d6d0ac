/*
 * Computes, for each tenant, the time window since its last run and sends that window to an
 * external advice endpoint once per merchant of the tenant, then stores the advanced window.
 * scheduleAdvice walks every tenant the repository returns, while scheduleTenantAdvice handles
 * only the tenant named in the request. Both pick the window the same way, call callAdvice, and
 * only then persist the schedule. The SchedulerRequest is shared state: scheduleAdvice overwrites
 * its subdomain and region for each tenant before the lookup that reads them. Failures reach
 * callers as SchedulerException.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.controller;

import com.obnotec.stripe.dpa.adapter.postAdvice.entity.Merchant;
import com.obnotec.stripe.dpa.adapter.scheduler.config.SchedulerConfig;
import com.obnotec.stripe.dpa.adapter.scheduler.repository.MerchantRepository;
import com.obnotec.stripe.dpa.adapter.postAdvice.repository.Tenant;
import com.obnotec.stripe.dpa.adapter.scheduler.request.SchedulerRequest;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.SchedulerErrorCode;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.SchedulerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScheduleService {
	@Autowired
	ScheduleRepository repo;

	@Autowired
	MerchantRepository merchantRepo;

	@Autowired
	SchedulerConfig config;

	/**
	 * Returns true once every tenant is processed; a failure stops the loop, so earlier tenants
	 * have already been sent and saved and later ones are untouched.
	 */
	public boolean scheduleAdvice(final SchedulerRequest request) {
		try {
			List<Tenant> tenantList = repo.getTenants();
			Set<String> subdomainSet = new HashSet<String>();
			for (Tenant tenant : tenantList) {
				TenantSchedule tenantScheduleToBeInserted = new TenantSchedule();
				subdomainSet.add(tenant.getTenantSubdomain());
				// The schedule lookup below takes the request, so subdomain and region must be set
				// on it first; after the loop the request still holds the last tenant's values.
				request.setTenantSubdomain(tenant.getTenantSubdomain());
				request.setRegion(tenant.getTenantRegion());
				TenantSchedule tenantSchedulePResentInScheduleTable = repo
						.getTenantScheduleforSpecificTenantSubdomain(request);

				// A returned schedule whose subdomain is null counts as no stored row, so the
				// window starts at the tenant's creation date.
				if (tenantSchedulePResentInScheduleTable.getTenantSubdomain() == null) {
					// first execution for new tenant
					Instant createdDate = repo.getTenantCreatedDate(tenant.getTenantSubdomain());
					tenantScheduleToBeInserted.setFromDate(createdDate.toEpochMilli());
					LocalDateTime now = LocalDateTime.now();
					// Resolving the local wall-clock time through the system zone yields the
					// current instant, kept as epoch milliseconds.
					Instant instant = now.atZone(ZoneId.systemDefault()).toInstant();
					tenantScheduleToBeInserted.setToDate(instant.toEpochMilli());
					tenantScheduleToBeInserted.setTenantSubdomain(request.getTenantSubdomain());
					tenantScheduleToBeInserted.setRegion(request.getRegion());
				} else {
					TenantSchedule existingTenantSchedule = new TenantSchedule();
					existingTenantSchedule = tenantSchedulePResentInScheduleTable;
					// The new window starts where the stored one ended, so consecutive runs abut:
					// a stored toDate of 5000 gives fromDate 5000 and toDate now.
					existingTenantSchedule.setFromDate(tenantSchedulePResentInScheduleTable.getToDate());
					LocalDateTime now = LocalDateTime.now();
					Instant instant = now.atZone(ZoneId.systemDefault()).toInstant();
					existingTenantSchedule.setToDate(instant.toEpochMilli());
					tenantScheduleToBeInserted = existingTenantSchedule;
					tenantScheduleToBeInserted.setTenantSubdomain(request.getTenantSubdomain());
				}

				// call advice api and make entry in DB
				request.getiLogger()
						.info("Calling Advice from date " + tenantScheduleToBeInserted.getFromDate() + " to toDate "
								+ tenantScheduleToBeInserted.getToDate(), "scheduleAdvice");
				// Sending comes before saving, so if the call throws, the stored window is not
				// advanced and the next run sends again from the old toDate.
				callAdvice(tenantScheduleToBeInserted, request);
				if (repo.updateTenantSchedule(tenantScheduleToBeInserted)) {
					request.getiLogger().info("Updated tenant schedule in DB.", "scheduleAdvice");
				}
			}
		} catch (SchedulerException shEx) {
			// Scheduler errors pass through unchanged; any other exception is logged and wrapped
			// as INTERNAL_ERROR with the original as cause.
			throw shEx;
		} catch (Exception e) {
			request.getiLogger().error("Error encountered ", "scheduleAdvice", e);
			throw new SchedulerException(SchedulerErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_INTERNAL_MSG.format(),
					e);
		}
		return true;
	}

	/**
	 * Applies the same window logic as scheduleAdvice to the single tenant named in the request,
	 * which must already carry subdomain and region. It also records the request's username as
	 * creator or last modifier. Returns false when the schedule could not be saved.
	 */
	public boolean scheduleTenantAdvice(final SchedulerRequest request) {
		try {
			TenantSchedule tenantScheduleToBeInserted = new TenantSchedule();

			TenantSchedule tenantScheduleFromTable = repo.getTenantScheduleforSpecificTenantSubdomain(request);

			if (tenantScheduleFromTable.getTenantSubdomain() == null) {
				// first execution for new tenant
				tenantScheduleToBeInserted.setTenantSubdomain(request.getTenantSubdomain());
				// Unlike scheduleAdvice, the creation date is looked up by subdomain and region
				// together.
				Instant createdDate = repo.getTenantCreatedDateFromSubdomainAndRegion(request.getTenantSubdomain(),
						request.getRegion());
				tenantScheduleToBeInserted.setFromDate(createdDate.toEpochMilli());
				LocalDateTime now = LocalDateTime.now();
				Instant instant = now.atZone(ZoneId.systemDefault()).toInstant();
				tenantScheduleToBeInserted.setToDate(instant.toEpochMilli());
				tenantScheduleToBeInserted.setCreatedBy(request.getUsername());
				tenantScheduleToBeInserted.setRegion(request.getRegion());
			} else {
				// The stored row object is reused, keeping its id, and its window is shifted to
				// start at the previous toDate.
				tenantScheduleToBeInserted = tenantScheduleFromTable;
				tenantScheduleToBeInserted.setFromDate(tenantScheduleFromTable.getToDate());
				LocalDateTime now = LocalDateTime.now();
				Instant instant = now.atZone(ZoneId.systemDefault()).toInstant();
				tenantScheduleToBeInserted.setToDate(instant.toEpochMilli());
				tenantScheduleToBeInserted.setLastModifiedBy(request.getUsername());
				tenantScheduleToBeInserted.setRegion(request.getRegion());
			}

			// call advice api and make entry in DB
			request.getiLogger().info("Calling Advice from date " + tenantScheduleToBeInserted.getFromDate() + " to toDate "
					+ tenantScheduleToBeInserted.getToDate(), "scheduleAdvice");
			callAdvice(tenantScheduleToBeInserted, request);
			// A false return here comes after the advice call has already been sent for this
			// window.
			if (!repo.updateTenantSchedule(tenantScheduleToBeInserted)) {
				return false;
			} else {
				request.getiLogger().info("Inserted tenant schedule in DB.", "scheduleAdvice");
			}
		} catch (SchedulerException shEx) {
			throw shEx;
		} catch (Exception e) {
			request.getiLogger().error("Error encountered ", "scheduleAdvice", e);
			throw new SchedulerException(SchedulerErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_INTERNAL_MSG.format(),
					e);
		}
		return true;
	}

	/**
	 * Posts the window to the configured advice URL once per merchant of the tenant and collects
	 * each parsed JSON reply under "Response". With no merchants it sends nothing and returns an
	 * empty array. The first failure stops the remaining merchants.
	 */
	private JSONObject callAdvice(TenantSchedule tenantSchedule, SchedulerRequest request) {

		try {
			JSONObject finalResponseForMerchants = new JSONObject();
			JSONArray adviceResponses = new JSONArray();

			JSONObject adviceHeader = new JSONObject();
			JSONObject adviceRequestHeader = new JSONObject();
			// Instant.toString renders the epoch milliseconds as ISO-8601 UTC; for example, 0
			// becomes 1970-01-01T00:00:00Z.
			adviceRequestHeader.put("FromDate", Instant.ofEpochMilli(tenantSchedule.getFromDate()).toString());
			adviceRequestHeader.put("ToDate", Instant.ofEpochMilli(tenantSchedule.getToDate()).toString());
			// The endpoint receives subdomain and region joined by an underscore, for example shop
			// and eu give shop_eu. The region comes from the request, not from the schedule.
			adviceRequestHeader.put("TenantSubdomain",
					tenantSchedule.getTenantSubdomain().concat("_").concat(request.getRegion()));
			adviceHeader.put("AdviceRequestHeader", adviceRequestHeader);

			Tenant tenant = merchantRepo.findTenantFromSubdomainAndRegion(tenantSchedule);
			if (null == tenant) {
				// This exception and the endpoint errors below are caught by the outer catch, so
				// callers see them rewrapped as INTERNAL_ERROR with the original as cause.
				throw new SchedulerException(SchedulerErrorCode.NOT_FOUND, ErrorMessage.ERROR_NOT_FOUND.format());
			}

			request.getiLogger().info("Finding all merchants of tenant", "callAdvice()");
			List<Merchant> merchants = merchantRepo.findAllMerchantsOfTenant(tenant.getTenantId());
			for (Merchant merchant : merchants) {

				request.getiLogger().info("Processing for merchant " + merchant.getAccount(), "callAdvice");
				JSONObject merchantObj = new JSONObject();
				JSONArray merchantsArray = new JSONArray();
				merchantObj.put("Account", merchant.getAccount());
				merchantObj.put("PaymentServiceProvider", merchant.getPspCode());
				merchantsArray.add(merchantObj);
				// A fresh one-element array replaces the previous merchant's, so each POST carries
				// exactly one merchant with the same window header.
				adviceHeader.put("Merchants", merchantsArray);

				String urlForAdvice = config.getAdviceApplication();
				try {
					URL serverUrl = new URL(urlForAdvice);
					HttpURLConnection urlConnection = (HttpURLConnection) serverUrl.openConnection();

					urlConnection.setDoOutput(true);
					urlConnection.setRequestMethod("POST");
					urlConnection.setRequestProperty("Content-Type", "application/json");
					urlConnection.setRequestProperty("Accept", "application/json");
					urlConnection.setRequestProperty("transactionId", request.getTrxId());

					// The body is written as UTF-8 and the stream closed before the response code
					// is read.
					try (OutputStream os = urlConnection.getOutputStream()) {
						byte[] input = adviceHeader.toString().getBytes("utf-8");
						os.write(input, 0, input.length);
					}

					// Only 200 and 201 count as success; any other status, including other 2xx
					// codes, aborts with ENDPOINT_HIT_ERROR.
					int status = urlConnection.getResponseCode();
					switch (status) {
					case 200:
					case 201: {
						BufferedReader br = new BufferedReader(
								new InputStreamReader(urlConnection.getInputStream()));
						StringBuilder sb = new StringBuilder();
						String line;
						while ((line = br.readLine()) != null) {
							sb.append(line + "\n");
						}
						br.close();

						JSONParser parser = new JSONParser();
						// The reply must be a JSON object; an array or other value fails the cast
						// and ends up as INTERNAL_ERROR.
						JSONObject responseFromAdviceCallForMerchant = (JSONObject) parser
								.parse(sb.toString());
						adviceResponses.add(responseFromAdviceCallForMerchant);
						break;
					}
					default:
						throw new SchedulerException(SchedulerErrorCode.ENDPOINT_HIT_ERROR,
								ErrorMessage.ERROR_ENDPOINT_HIT.format());
					}
				} catch (MalformedURLException ex) {
					request.getiLogger().error("Error encountered due to Malformed URL ", "callAdvice", ex);
					throw new SchedulerException(SchedulerErrorCode.ENDPOINT_HIT_ERROR,
							ErrorMessage.ERROR_ENDPOINT_HIT.format(), ex);
				} catch (IOException ex) {
					request.getiLogger().error("Error encountered due to IOException ", "callAdvice", ex);
					throw new SchedulerException(SchedulerErrorCode.ENDPOINT_HIT_ERROR,
							ErrorMessage.ERROR_ENDPOINT_HIT.format(), ex);
				}

			}

			finalResponseForMerchants.put("Response", adviceResponses);
			return finalResponseForMerchants;

		} catch (Exception e) {
			request.getiLogger().error("Error encountered", "callAdvice", e);
			throw new SchedulerException(SchedulerErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_INTERNAL_MSG.format(),
					e);
		}
	}
}
