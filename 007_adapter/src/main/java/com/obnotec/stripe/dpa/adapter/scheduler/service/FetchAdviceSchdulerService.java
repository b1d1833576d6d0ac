/*
 * Manages fetch-advice schedules for a tenant by keeping a repository record and an Amazon
 * EventBridge rule in step. The list, update and delete operations first resolve the tenant by
 * parsing the subdomain against the configured regions and posting it to the tenant service; a
 * null tenant stops them with a tenant-not-found error, while add skips this lookup. Update builds
 * a cron expression and a JSON input from a template, puts the rule and its Lambda target, then
 * updates the record; delete removes the target and rule before the record. Rule names and
 * descriptions come from configured formats whose subdomain and region placeholders are replaced.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.service;

import com.obnotec.stripe.dpa.adapter.eventbridge.entity.FetchAdviceScheduler;
import com.obnotec.stripe.dpa.adapter.scheduler.config.FetchAdviceSchedulerConfig;
import com.obnotec.stripe.dpa.adapter.scheduler.config.SchedulerConfig;
import com.obnotec.stripe.dpa.adapter.scheduler.controller.ScheduleRepository;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.SchedulerServiceException;
import com.obnotec.stripe.dpa.adapter.scheduler.repository.FetchAdviceSchedulerRepository;
import com.obnotec.stripe.dpa.adapter.scheduler.repository.MerchantRepository;
import com.obnotec.stripe.dpa.adapter.postAdvice.repository.Tenant;
import com.obnotec.stripe.dpa.adapter.scheduler.util.Utils;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.util.CommonUtils;
import com.common.logging.ILogger;
import com.google.gson.Gson;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.ErrorMessage;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.eventbridge.EventBridgeClient;
import software.amazon.awssdk.services.eventbridge.model.DeleteRuleRequest;
import software.amazon.awssdk.services.eventbridge.model.DisableRuleRequest;
import software.amazon.awssdk.services.eventbridge.model.EventBridgeException;
import software.amazon.awssdk.services.eventbridge.model.PutRuleRequest;
import software.amazon.awssdk.services.eventbridge.model.PutRuleResponse;
import software.amazon.awssdk.services.eventbridge.model.PutTargetsRequest;
import software.amazon.awssdk.services.eventbridge.model.RemoveTargetsRequest;
import software.amazon.awssdk.services.eventbridge.model.Target;
import software.amazon.awssdk.utils.builder.SdkBuilder;

@Service
public class FetchAdviceSchdulerService {
	
	private static final String SERVICE_UPDATE_FETCH_ADVICE_SCHEDULER = "FetchAdviceSchdulerService.updateFetchAdviceSchduler";

	private static final String METHOD_CREATE_EB_RULE = "createEBRule";

	private static final String METHOD_SERVICE_GET_FETCH_ADVICE_SCHEDULER_LIST = "FetchAdviceSchdulerService.getFetchAdviceSchdulerList";

	/**
	 * Placeholder token replaced with the tenant subdomain in the rule-name format, the rule
	 * description and the input JSON template.
	 */
	private static final String TENANT_SUBDOMAIN = "$TENANT_SUBDOMAIN$";
	
	private static final String TENANT_REGION_PLACEHOLDER = "$TENANT_REGION$";

	private static final String ENABLED = "ENABLED";
	
	/**
	 * Key for the region in the request body posted to the tenant service.
	 */
	public static final String TENANTREGION = "tenantRegion";

	/**
	 * Prefix for the cron expression; the minute value follows "0/", so the rule fires every N
	 * minutes starting at minute 0 of each matching hour.
	 */
	private static final String CRON_EXP = "cron(0/";

	@Autowired
	ScheduleRepository repo;
	
	@Autowired
	MerchantRepository merchantrepo;

	@Autowired 
	FetchAdviceSchedulerRepository fetchAdviceSchdulerServiceRepo;

	/**
	 * Supplies the region keys used to parse subdomains, the AWS region, event bus, rule-name
	 * format, Lambda target, template file and tenant service URL.
	 */
	@Autowired
	FetchAdviceSchedulerConfig config;

	@Autowired
	private SchedulerConfig schedulerConfig;
	
	@Autowired
	RestTemplate restTemplate;
	
	@Autowired
	Gson gson;
	
	/**
	 * Returns the tenant's schedules from the repository; a tenant that cannot be resolved becomes
	 * a tenant-not-found error, and data-access failures are rethrown unchanged.
	 */
	public List<FetchAdviceScheduler> getFetchAdviceSchdulerList(String tenantSubdomain, ILogger logger ) throws DataAccessLayerException 
                                                                {
		try {
			final Tenant tenant = this.getTenantFromSubdomainAndRegion(tenantSubdomain, logger);
        	if(Objects.isNull(tenant)) {
    			throw new SchedulerServiceException(ErrorMessage.TENANT_NOT_FOUND.toString(),
    					ErrorMessage.TENANT_NOT_FOUND.format(tenantSubdomain));	
    		}
		List<FetchAdviceScheduler> listfetchadvicescheduler= fetchAdviceSchdulerServiceRepo.readFetchAdviceScheduler(tenant,logger);
		logger.info("get the list of fetchadviceschedule", METHOD_SERVICE_GET_FETCH_ADVICE_SCHEDULER_LIST);
		return listfetchadvicescheduler;
        }
        catch(DataAccessLayerException e) {
        	  e.getStackTrace();
        	 throw e;
        }
    }                                                       
	/**
	 * Stores a new schedule without creating any EventBridge rule and without checking the tenant
	 * service. Every exception is logged and swallowed, so callers only see false.
	 */
	public boolean addFetchAdviceSchduler(FetchAdviceScheduler fetchadvicescheduler, ILogger logger) {
		try {
			logger.info("inside service class under addFetchAdviceSchduler " + fetchadvicescheduler, "addFetchAdviceSchduler");
		    // Splits the raw subdomain into its subdomain and region parts using the configured
		    // region names; the stored subdomain is the stripped part, not the value the caller
		    // passed.
		    Map<String, String> responseMap = CommonUtils.parseTenantSubdomain(fetchadvicescheduler.getTenantSubdomain(), config.getRegions().keySet() );
		
		    // Fall back to the default region when the subdomain carries none
		    if(Objects.isNull(responseMap.get("tenant_region"))) {
		    	fetchadvicescheduler.setTenanRegion(schedulerConfig.getDefaultRegion());
		    } else {
		    	fetchadvicescheduler.setTenanRegion(responseMap.get("tenant_region"));
		    }
		    // createdBy is also taken from the parsed map, overwriting whatever the caller set.
		    fetchadvicescheduler.setTenantSubdomain(responseMap.get("tenant_subdomain"));
		    fetchadvicescheduler.setCreatedBy(responseMap.get("createdBy"));
			boolean response=fetchAdviceSchdulerServiceRepo.addFetchAdviceScheduler(fetchadvicescheduler, logger);
			logger.info("data added successfully", "addFetchAdviceSchduler");
			return response;
		} catch (Exception e) {
			logger.error("error while adding the date","",e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes the EventBridge rule before the record, so if EventBridge fails the exception
	 * propagates and the record is kept.
	 */
	public boolean deleteFetchAdviceScheduler(FetchAdviceScheduler fetchadvicescheduler,
			ILogger logger) throws Exception {
		try {
			logger.info("inside service class under deleteFetchAdviceScheduler " + fetchadvicescheduler, "deleteFetchAdviceScheduler");
			final Tenant tenant = this.getTenantFromSubdomainAndRegion(fetchadvicescheduler.getTenantSubdomain(), logger);
			if(Objects.isNull(tenant) || Objects.isNull(tenant.getTenantId())) {
    			throw new SchedulerServiceException(ErrorMessage.TENANT_NOT_FOUND.toString(),
    					ErrorMessage.TENANT_NOT_FOUND.format(fetchadvicescheduler.getTenantSubdomain()));	
    		}
			// A new client is built on each call for the configured AWS region.
			EventBridgeClient eventBrClient = EventBridgeClient.builder().region(Region.of(config.getAwsRegionName()))
					.build();

	
			// The rule name must be built the same way as in update, from the resolved tenant's
			// subdomain and region, or the wrong rule would be targeted.
			this.deleteEBRule(eventBrClient,
					config.getRuleNameFormat()
							.replace(TENANT_SUBDOMAIN, tenant.getTenantSubdomain())
							.replace(TENANT_REGION_PLACEHOLDER, tenant.getTenantRegion()),
					logger);
			boolean response =fetchAdviceSchdulerServiceRepo.deleteFetchAdviceScheduler(fetchadvicescheduler, tenant,logger);
		    logger.info("deleteFetchAdviceScheduler" + fetchadvicescheduler, "deleteFetchAdviceScheduler");
			return response;			 
			
		}catch (Exception e) {
			logger.info("inside service class under deleteFetchAdviceScheduler exception-unable to delete row " + fetchadvicescheduler, "deleteFetchAdviceScheduler");
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Resolves the tenant, renders the input JSON, builds the cron expression, puts the rule and
	 * target, then updates the record. EventBridge errors propagate before the record is touched.
	 */
	public boolean updateFetchAdviceSchduler(FetchAdviceScheduler fetchadvicescheduler,
			ILogger logger) throws Exception {
		final Tenant tenant = this.getTenantFromSubdomainAndRegion(fetchadvicescheduler.getTenantSubdomain(), logger);
        boolean result;
		if (Objects.isNull(tenant) || Objects.isNull(tenant.getTenantId())) {
			throw new SchedulerServiceException(ErrorMessage.TENANT_NOT_FOUND.toString(),
					ErrorMessage.TENANT_NOT_FOUND.format(fetchadvicescheduler.getTenantSubdomain()));	
			
		}		
		
		// Loads the input template from a resource file and fills in the subdomain and region
		// placeholders.
		String requestEventJson = Utils.getResourceFileAsString(config.getSchedulerInputJsonFile());
		logger.info("Event request json : " + requestEventJson, SERVICE_UPDATE_FETCH_ADVICE_SCHEDULER);
		// Values are JSON-escaped so quotes or backslashes in them cannot break the template's
		// JSON. The subdomain here is the caller's raw value, while the rule name below uses the
		// tenant's.
		requestEventJson = requestEventJson.replace(TENANT_SUBDOMAIN, JSONObject.escape(fetchadvicescheduler.getTenantSubdomain()))
				.replace(TENANT_REGION_PLACEHOLDER, JSONObject.escape(tenant.getTenantRegion()));
		
			// A pattern other than the three cases leaves this empty, and the empty string is then
			// sent as the schedule expression; a null pattern makes the switch throw
			// NullPointerException.
			String cronexp = "";
			logger.info("inside service class under updateFetchAdviceSchduler method : pattern "
					+ fetchadvicescheduler.getPattern()
					+ "tenantSubdomain " + tenant.getTenantSubdomain(),
					SERVICE_UPDATE_FETCH_ADVICE_SCHEDULER);
			// EventBridge cron: minutes hours day-of-month month day-of-week year
			switch (fetchadvicescheduler.getPattern()) {
			
			// The three cases build the same expression from the same fields, so the field values,
			// not the pattern name, decide the schedule. For example minute 15, hour "*", starting
			// date "*", month "*", day of week "?" and year "*" give "cron(0/15 * * * ? *)".
			case "daily":
				cronexp = CRON_EXP+ fetchadvicescheduler.getMinute() +" "+ fetchadvicescheduler.getHour() +" "+
							fetchadvicescheduler.getStartingdate()+" "+fetchadvicescheduler.getMonth()+" "+fetchadvicescheduler.getDayofweek()+" "+fetchadvicescheduler.getYear()+")";
			
						break;

			case "monthly":
						cronexp = CRON_EXP+ fetchadvicescheduler.getMinute() +" "+ fetchadvicescheduler.getHour() +" "+
						fetchadvicescheduler.getStartingdate()+" "+fetchadvicescheduler.getMonth()+" "+fetchadvicescheduler.getDayofweek() +" "+fetchadvicescheduler.getYear()+")";					
						
						break;
			
			case "weekly":

				cronexp = CRON_EXP+ fetchadvicescheduler.getMinute() +" "+ fetchadvicescheduler.getHour() +" "+
						fetchadvicescheduler.getStartingdate()+" "+fetchadvicescheduler.getMonth()+" "+fetchadvicescheduler.getDayofweek()+" "+fetchadvicescheduler.getYear()+")";					
				
				break;

				}

			EventBridgeClient eventBrClient = EventBridgeClient.builder().region(Region.of(config.getAwsRegionName()))
					.build();					

			// The rule name and description come from the configured formats; for a format
			// "fetch-$TENANT_SUBDOMAIN$-$TENANT_REGION$", tenant "acme" and region "eu" the name
			// is "fetch-acme-eu".
			createEBRule(eventBrClient,
					config.getRuleNameFormat().replace(TENANT_SUBDOMAIN, tenant.getTenantSubdomain())
								.replace(TENANT_REGION_PLACEHOLDER, tenant.getTenantRegion()),
							cronexp, logger, requestEventJson, 
							config.getEventBridgeRuleDescription().replace(TENANT_SUBDOMAIN, tenant.getTenantSubdomain())
							.replace(TENANT_REGION_PLACEHOLDER, tenant.getTenantRegion()));

		// The repository result is returned either way; only the log message differs between the
		// branches.
		result = fetchAdviceSchdulerServiceRepo.updateFetchAdviceScheduler(fetchadvicescheduler, tenant,logger);
			if (!result) {
				logger.info("row updated", SERVICE_UPDATE_FETCH_ADVICE_SCHEDULER);
				return result;
			}       
		      else {
				logger.info("error updating the row", SERVICE_UPDATE_FETCH_ADVICE_SCHEDULER);
				return result;
			}
		
	}
		

	
	/**
	 * PutRule creates the rule or, if the name already exists on the bus, updates it, so repeated
	 * updates for one tenant reuse a single rule. The target is attached only after the rule
	 * exists.
	 */
	public void createEBRule(EventBridgeClient eventBrClient, String ruleName, String cronExpression, ILogger logger, String inputstring, String description) {
		
		try {
			// The rule is created enabled on the configured event bus, so it starts firing as soon
			// as the target is in place.
			PutRuleRequest putRuleRequest = PutRuleRequest.builder().name(ruleName).eventBusName(config.getEventBusName())
					.scheduleExpression(cronExpression).state(ENABLED).description(description).build();
			
			PutRuleResponse putRuleResponse = eventBrClient.putRule(putRuleRequest);
				
			// The logged value is the whole PutRule response, which contains the rule ARN.
			putRuleTarget(eventBrClient, ruleName, inputstring, logger);
					
			logger.info("eventbridge created successfully",  METHOD_CREATE_EB_RULE);
			logger.info("The ARN of the new rule is " + putRuleResponse + " cronexpression "+cronExpression,  METHOD_CREATE_EB_RULE);
						 
		} catch (EventBridgeException e) {
			logger.error("there is an error in creating eventbridge",  METHOD_CREATE_EB_RULE, e);
			e.getStackTrace();
			throw e;
		}
	}
	
	/**
	 * Attaches the configured Lambda to the rule with a fixed JSON input, which EventBridge passes
	 * to the Lambda instead of the event. Reusing the configured target id means a later call
	 * replaces the existing target rather than adding another.
	 */
	public void putRuleTarget(EventBridgeClient eventBrClient, String ruleName, String json, ILogger logger) {
		 
		try {
			Target lambdaTarget = Target.builder()
		             .arn(config.getTargetLambda())
		             .id(config.getTargetLambdaID())
		             .input(json)
		             .build();
		         
		         PutTargetsRequest targetsRequest = PutTargetsRequest.builder()
		             .eventBusName(config.getEventBusName())
		             .rule(ruleName)
		             .targets(lambdaTarget)
		             .build();
		         
		       eventBrClient.putTargets(targetsRequest);     
		       logger.info("rule has been created succcessfully with input json",ruleName);
		} catch (EventBridgeException e) {
			e.getStackTrace();
			logger.info("there is an error with rule creation"+ruleName,"putRuleTarget");
			throw e;
		}   
		     
	}

	/**
	 * Removes the Lambda target, disables the rule and deletes it, in that order, because
	 * EventBridge refuses to delete a rule that still has targets. Any EventBridge error is logged
	 * with its AWS message and rethrown.
	 */
	public void deleteEBRule(EventBridgeClient eventBrClient,String ruleName, ILogger logger) {
        try {
            // force(true) lets the removal go through even when the rule is a managed rule.
            RemoveTargetsRequest deletetarget =  RemoveTargetsRequest.builder()
                .eventBusName(config.getEventBusName())
                .force(true)
                .ids(config.getTargetLambdaID())
                .rule(ruleName)
                .build();
            eventBrClient.removeTargets(deletetarget);
            
            DisableRuleRequest disableRuleRequest = DisableRuleRequest.builder()
                .name(ruleName)
                .eventBusName(config.getEventBusName())
                .build();
            eventBrClient.disableRule(disableRuleRequest );
            
            DeleteRuleRequest ruleRequest = DeleteRuleRequest.builder()
                .name(ruleName)
                .eventBusName(config.getEventBusName())
                .build();
            eventBrClient.deleteRule(ruleRequest);
    
            logger.info("Rule " + ruleName + " was successfully deleted!", "deleteEBRule");
        } catch (EventBridgeException e) {
            logger.error(e.awsErrorDetails().errorMessage(), "deleteEBRule", e);
            throw e;
        }    
	} 
	

    /**
     * Asks the tenant service for the tenant matching a subdomain and returns the response body.
     * HTTP status errors and any other exception during the call are logged and turn into null,
     * which callers treat as tenant not found.
     */
    public Tenant getTenantFromSubdomainAndRegion(String tenantSubdomain, ILogger logger ) {
    	
    	// Parsing happens outside the try, so an exception here propagates instead of becoming
    	// null.
    	Map<String, String> tenantInfoMap = CommonUtils.parseTenantSubdomain(tenantSubdomain, config.getRegions().keySet() );
    	
    	ResponseEntity<Tenant> tenantInfoResponseEntity = null;
    	try {
  			
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.add("Accept", "application/json");
			httpHeaders.add("Content-Type", "application/json");

			JSONObject requestJson = new JSONObject();
			// With no region part in the subdomain, the configured default region is sent,
			// matching what add stores.
			if (Objects.isNull(tenantInfoMap.get("tenant_region"))) {
				requestJson.put(TENANTREGION, schedulerConfig.getDefaultRegion());
			} else {
				requestJson.put(TENANTREGION, tenantInfoMap.get("tenant_region"));
			}
			requestJson.put("tenantSubdomain", tenantInfoMap.get("tenant_subdomain"));
			logger.info("Sending request to tenant service [" + requestJson + "]", "getTenantFromSubdomainAndRegion");
			HttpEntity<String> httpEntity = new HttpEntity<>(
					requestJson.toJSONString(), httpHeaders);
			 // POSTs the JSON body to the configured tenant service URL and maps the response onto
			 // Tenant.
			 tenantInfoResponseEntity = restTemplate.exchange(
					config.getTenantService(), HttpMethod.POST,
					httpEntity, Tenant.class);
	 
			return tenantInfoResponseEntity.getBody();
		}catch (HttpStatusCodeException e) {
			
			e.printStackTrace();
			logger.error("Exceltion hitting tenant service. ErrorMessage : " + e.getMessage() +
					". Respone json : ["+e.getResponseBodyAsString()+"] ", "getTenantFromSubdomainAndRegion", e);
		}catch (Exception e) {
			e.printStackTrace();
			logger.error("Exceltion hitting tenant service ", "getTenantFromSubdomainAndRegion", e);		
    	}
		return null;
    } 

}
