/*
 * Maps merchant_details rows: a merchant's publishable and secret API keys, tenant id, currency,
 * level data and state. Two stored procedures are declared by name, one listing a tenant's
 * merchants by tenant id and one finding a single merchant by tenant id and publishable key.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.repository;

import com.obnotec.stripe.dpa.models.EntityModelBase;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedStoredProcedureQueries;
import javax.persistence.NamedStoredProcedureQuery;
import javax.persistence.ParameterMode;
import javax.persistence.StoredProcedureParameter;
import javax.persistence.Table;

/**
 * A Stripe merchant account of a tenant (kept by the merchant service), read here to find the tenant's
 * active merchants. The parameters of find_merchant_from_tenantid_and_pk are declared in the procedure's order.
 */
@Entity
@Table(name = "merchant_details")
@NamedStoredProcedureQueries({
		@NamedStoredProcedureQuery(name = "find_all_merchant", procedureName = "find_all_merchant", parameters = {
				@StoredProcedureParameter(name = "tenantId", mode = ParameterMode.IN, type = String.class) }),
		@NamedStoredProcedureQuery(name = "find_merchant_from_tenantid_and_pk", procedureName = "find_merchant_from_tenantid_and_pk", parameters = {
				@StoredProcedureParameter(name = "tenantId", mode = ParameterMode.IN, type = String.class),
				@StoredProcedureParameter(name = "publishableApiKey", mode = ParameterMode.IN, type = String.class) }) })
public class MerchantDetails extends EntityModelBase {

	// merchant_id has no generator, so the id must be set before a new row is persisted.
	@Id
	@Column(name = "merchant_id")
	private Integer merchantId;

	@Column(name = "publishable_api_key")
	private String publishableApiKey;

	@Column(name = "tenant_id")
	private String tenantId;

	@Column(name = "currency")
	private String currency;

	// The field is named secretApiKey, while the column is secret_key.
	@Column(name = "secret_key")
	private String secretApiKey;

	// levelData is an Integer, so a NULL column value reads as null and not as 0.
	@Column(name = "level_data")
	private Integer levelData;

	// state is read through getState when the tenant's merchants are filtered.
	@Column(name = "state")
	private String state;

	public void setMerchantId(Integer merchantId) {
		this.merchantId = merchantId;
	}

	public String getPublishableApiKey() {
		return publishableApiKey;
	}

	public void setPublishableApiKey(String publishableApiKey) {
		this.publishableApiKey = publishableApiKey;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getSecretApiKey() {
		return secretApiKey;
	}

	public void setSecretApiKey(String secretApiKey) {
		this.secretApiKey = secretApiKey;
	}

	public void setLevelData(Integer levelData) {
		this.levelData = levelData;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
