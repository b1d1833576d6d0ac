package com.obnotec.stripe.dpa.adapter.scheduler.config;

import com.obnotec.stripe.dpa.adapter.scheduler.constants.Constants;
import com.obnotec.stripe.dpa.util.CommonUtils;

import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * No prefix is given, so each field binds from a top-level property of the same name.
 */
@ConfigurationProperties
public class FetchAdviceSchedulerConfig {

	private String eventBusName;
	private String targetLambda;
	private String targetLambdaID;
	private String defaultTargetLambda;
	private String awsRegionName;
	private String schedulerInputJsonFile;
	private String eventBridgeRuleDescription;
	private String ruleNameFormat;
	private Map<String, String> regions;
	private String tenantService;
	private String parameterStoreName;
	private String springProfileName;

	/**
	 * @return the springProfileName
	 */
	public String getSpringProfileName() {
		return springProfileName;
	}

	/**
	 * @param springProfileName the springProfileName to set
	 */
	public void setSpringProfileName(String springProfileName) throws ParseException {
		// Also derives targetLambda. This reads parameterStoreName, awsRegionName and
		// defaultTargetLambda, so those must already be bound when this setter runs, or null goes
		// into the lookup and the ARN.
		this.springProfileName = springProfileName;
		String awsAccountId = CommonUtils.getPropertyFromParameterStore(this.getParameterStoreName(), this.getAwsRegionName());
		// The stored parameter must be a JSON object. Non-JSON text throws ParseException, and a
		// JSON array fails the cast.
		JSONObject jsonObj = (JSONObject) new JSONParser().parse(awsAccountId);
		// If the key is absent this is null, and the ARN then carries the text "null" in the
		// account position.
		Object adapterCredentials = jsonObj.get(Constants.ACCOUNT_ID);
		// With a default name, that name also becomes targetLambdaID. For example, region
		// us-east-1, account 123456789012 and name fa give
		// arn:aws:lambda:us-east-1:123456789012:function:fa.
		if(!Objects.isNull(this.defaultTargetLambda)) {
			this.setTargetLambda("arn:aws:lambda:"+getAwsRegionName()+":"+adapterCredentials+":function:"+this.defaultTargetLambda);
			this.setTargetLambdaID(this.defaultTargetLambda);
			
		}else{
			// The name comes from the profile instead, and targetLambdaID is left as bound.
			// Profile dev gives function:obnotec-stripedpa-adapter-advice-scheduler-service-dev.
			this.setTargetLambda("arn:aws:lambda:"+getAwsRegionName()+":"+adapterCredentials+":function:obnotec-stripedpa-adapter-advice-scheduler-service-"+this.getSpringProfileName());
		}
	}

	/**
	 * @return the parameterStoreName
	 */
	public String getParameterStoreName() {
		return parameterStoreName;
	}

	/**
	 * @param parameterStoreName the parameterStoreName to set
	 */
	public void setParameterStoreName(String parameterStoreName) {
		this.parameterStoreName = parameterStoreName;
	}

	/**
	 * @return the eventBusName
	 */
	public String getEventBusName() {
		return eventBusName;
	}

	/**
	 * @param eventBusName the eventBusName to set
	 */
	public void setEventBusName(String eventBusName) {
		this.eventBusName = eventBusName;
	}

	/**
	 * @return the targetLambda
	 */
	public String getTargetLambda() {
		return targetLambda;
	}

	/**
	 * @param targetLambda the targetLambda to set
	 */
	public void setTargetLambda(String targetLambda) {
		this.targetLambda = targetLambda;
	}

	/**
	 * @return the targetLambdaID
	 */
	public String getTargetLambdaID() {
		return targetLambdaID;
	}

	/**
	 * @param targetLambdaID the targetLambdaID to set
	 */
	public void setTargetLambdaID(String targetLambdaID) {
		this.targetLambdaID = targetLambdaID;
	}

	/**
	 * @return the awsRegionName
	 */
	public String getAwsRegionName() {
		return awsRegionName;
	}

	/**
	 * @param awsRegionName the awsRegionName to set
	 */
	public void setAwsRegionName(String awsRegionName) {
		this.awsRegionName = awsRegionName;
	}

	/**
	 * @return the schedulerInputJsonFile
	 */
	public String getSchedulerInputJsonFile() {
		return schedulerInputJsonFile;
	}

	/**
	 * @param schedulerInputJsonFile the schedulerInputJsonFile to set
	 */
	public void setSchedulerInputJsonFile(String schedulerInputJsonFile) {
		this.schedulerInputJsonFile = schedulerInputJsonFile;
	}

	/**
	 * @return the ruleNameFormat
	 */
	public String getRuleNameFormat() {
		return ruleNameFormat;
	}

	/**
	 * @param ruleNameFormat the ruleNameFormat to set
	 */
	public void setRuleNameFormat(String ruleNameFormat) {
		this.ruleNameFormat = ruleNameFormat;
	}

	/**
	 * @return the eventBridgeRuleDescription
	 */
	public String getEventBridgeRuleDescription() {
		return eventBridgeRuleDescription;
	}

	/**
	 * @param eventBridgeRuleDescription the eventBridgeRuleDescription to set
	 */
	public void setEventBridgeRuleDescription(String eventBridgeRuleDescription) {
		this.eventBridgeRuleDescription = eventBridgeRuleDescription;
	}

	/**
	 * @return the regions
	 */
	public Map<String, String> getRegions() {
		return regions;
	}

	/**
	 * @param regions the regions to set
	 */
	public void setRegions(Map<String, String> regions) {
		this.regions = regions;
	}

	/**
	 * @return the tenantService
	 */
	public String getTenantService() {
		return tenantService;
	}

	/**
	 * @param tenantService the tenantService to set
	 */
	public void setTenantService(String tenantService) {
		this.tenantService = tenantService;
	}

	/**
	 * @return the defaultTargetLambda
	 */
	public String getDefaultTargetLambda() {
		return defaultTargetLambda;
	}

	/**
	 * @param defaultTargetLambda the defaultTargetLambda to set
	 */
	public void setDefaultTargetLambda(String defaultTargetLambda) {
		this.defaultTargetLambda = defaultTargetLambda;
	}

}
