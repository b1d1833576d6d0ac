/*
 * JPA entity for the payment_advices table; it maps the id, tenant, merchant, two JSON text
 * columns, region, manual-run flag, status, balance dates and description. It also registers the
 * stored procedures that AdviceRepository calls by name, and their declared parameter names match
 * the keys that repository puts in its parameter maps. AdviceRepository.savePaymentAdvices inserts
 * instances of it as single rows.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.repository;

import com.obnotec.stripe.dpa.models.EntityModelBase;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedStoredProcedureQueries;
import javax.persistence.NamedStoredProcedureQuery;
import javax.persistence.ParameterMode;
import javax.persistence.StoredProcedureParameter;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * The count-for-offset procedure declares no offset parameter, which matches listAdvices adding
 * offset to its map only after the count call.
 */
@Entity
@Table(name = "payment_advices")
@NamedStoredProcedureQueries({
	// retrieve_advices_region takes all five parameters, and listAdvices supplies offset and count
	// from its page arithmetic; retrieve_count_payment_advices below declares none.
	@NamedStoredProcedureQuery(name = "retrieve_advices_region", procedureName = "retrieve_advices_region", parameters = {
			@StoredProcedureParameter(name = "subdomain", mode = ParameterMode.IN, type = String.class),
			@StoredProcedureParameter(name = "stat", mode = ParameterMode.IN, type = String.class),
			@StoredProcedureParameter(name = "offset", mode = ParameterMode.IN, type = int.class),
			@StoredProcedureParameter(name = "count", mode = ParameterMode.IN, type = int.class),
			@StoredProcedureParameter(name="tenantRegion", mode = ParameterMode.IN, type= String.class)}),
	@NamedStoredProcedureQuery(name = "retrieve_count_payment_advices", procedureName = "retrieve_count_payment_advices"),
	@NamedStoredProcedureQuery(name = "retrieve_count_for_offset_region", procedureName = "retrieve_count_for_offset_region", parameters = {
			@StoredProcedureParameter(name = "subdomain", mode = ParameterMode.IN, type = String.class),
			@StoredProcedureParameter(name = "stat", mode = ParameterMode.IN, type = String.class),
			@StoredProcedureParameter(name = "count", mode = ParameterMode.IN, type = int.class),
			@StoredProcedureParameter(name="tenantRegion", mode = ParameterMode.IN, type= String.class)}) })
public class PaymentAdvices extends EntityModelBase {

	// The key comes from Hibernate's native generator, which uses the database's own key
	// mechanism; a new entity reads 0 until it is saved.
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "native")
	@GenericGenerator(name = "native", strategy = "native")
	@Id
	@Column(name = "id")
	private int id;

	@Column(name = "tenant_subdomain")
	private String tenantSubdomain;

	@Column(name = "merchant")
	private String merchant;

	@Column(name = "advice_json")
	private String adviceJson;

	// ad_json is declared with an nvarchar column definition, unlike advice_json, which uses the
	// default type for a String.
	@Column(name = "ad_json",  columnDefinition = "nvarchar")
	private String adJson;

	@Column(name = "tenant_region")
	private String tenantRegion;
	
	// Primitive boolean, so an unset flag is saved as false.
	@Column(name = "is_manual_run")
	private boolean isManualRun;

	@Column(name = "status")
	private String status;
	
	// Both balance dates are kept as plain strings, with no date type or format check here.
	@Column(name = "starting_bal_trx_date")
	private String startingBalDate;
	
	@Column(name = "ending_bal_trx_date")
	private String endingBalDate;
	
	@Column(name = "description")
	private String description;

	public String getTenantRegion() {
		return tenantRegion;
	}

	public void setTenantRegion(String tenantRegion) {
		this.tenantRegion = tenantRegion;
	}

	public String getAdJson() {
		return adJson;
	}

	public void setAdJson(String adJson) {
		this.adJson = adJson;
	}

	public String getAdviceJson() {
		return adviceJson;
	}

	public void setAdviceJson(String adviceJson) {
		this.adviceJson = adviceJson;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStartingBalDate() {
		return startingBalDate;
	}

	public void setStartingBalDate(String startingBalDate) {
		this.startingBalDate = startingBalDate;
	}

	public String getEndingBalDate() {
		return endingBalDate;
	}

	public void setEndingBalDate(String endingBalDate) {
		this.endingBalDate = endingBalDate;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	// The accessors are named isManualRun and setManualRun, so bean-based tools see a property
	// called manualRun.
	public boolean isManualRun() {
		return isManualRun;
	}

	public void setManualRun(boolean isManualRun) {
		this.isManualRun = isManualRun;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTenantSubdomain() {
		return tenantSubdomain;
	}

	public void setTenantSubdomain(String tenantSubdomain) {
		this.tenantSubdomain = tenantSubdomain;
	}
}
