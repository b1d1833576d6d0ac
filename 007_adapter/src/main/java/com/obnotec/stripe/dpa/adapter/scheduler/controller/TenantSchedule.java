/*
 * Maps one row of the tenant_schedule table, which holds, for a tenant subdomain and region, the
 * last time window sent to the advice service as epoch milliseconds. The service reads a row,
 * moves its window forward and saves it again. Creation date, creator and modifier accessors used
 * by the scheduler classes are inherited from EntityModelBase.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.controller;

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
import org.json.simple.JSONObject;

/**
 * Each named query maps a name to a stored procedure of the same name; IN parameters are bound by
 * the names declared here, such as tenantSubdomain and tenantRegion.
 */
@Entity
@Table(name = "tenant_schedule")
@NamedStoredProcedureQueries({
		@NamedStoredProcedureQuery(name = "retrieve_tenant_schedule_list", procedureName = "retrieve_tenant_schedule_list"),
        @NamedStoredProcedureQuery(name = "retrieve_tenant_schedule_list_from_subdomain", procedureName = "retrieve_tenant_schedule_list_from_subdomain", 
        		parameters = {
        		@StoredProcedureParameter(name = "tenantSubdomain", mode = ParameterMode.IN, type = String.class)
        }),
		@NamedStoredProcedureQuery(name = "get_tenants", procedureName = "get_tenants"),
		@NamedStoredProcedureQuery(name = "finding_tenant_from_subdomain_region", procedureName = "finding_tenant_from_subdomain_region", parameters = {
						@StoredProcedureParameter(name = "tenantSubdomain", mode = ParameterMode.IN, type = String.class),
						@StoredProcedureParameter(name = "tenantRegion", mode = ParameterMode.IN, type = String.class) }),
		@NamedStoredProcedureQuery(name = "tenant_present_in_schedule", procedureName = "tenant_present_in_schedule", parameters = {
						@StoredProcedureParameter(name = "tenantSubdomain", mode = ParameterMode.IN, type = String.class)
		}),
		@NamedStoredProcedureQuery(name = "get_specific_tenant", procedureName = "get_specific_tenant", parameters = {
						@StoredProcedureParameter(name = "tenantSubdomain", mode = ParameterMode.IN, type = String.class)
		}),
		@NamedStoredProcedureQuery(name = "retrieve_single_tenant_schedule_list_region", procedureName = "retrieve_single_tenant_schedule_list_region", parameters = {
						@StoredProcedureParameter(name = "tenantSubdomain", mode = ParameterMode.IN, type = String.class),
						@StoredProcedureParameter(name = "tenantRegion", mode = ParameterMode.IN, type = String.class)
		}) })
public class TenantSchedule extends EntityModelBase {

	// Hibernate's native generator lets the database's own identity or sequence mechanism assign
	// the key; a new object holds 0 until saved.
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "native")
	@GenericGenerator(name = "native", strategy = "native")
	@Id
	@Column(name = "id")
	private int id;
	
	@Column(name = "tenant_subdomain")
	private String tenantSubdomain;
	
	
	// End of the last window in epoch milliseconds; the next run starts from this value, so a
	// tenant's windows chain without gaps.
	@Column(name = "to_date")
	private long toDate;

	// Start of the window in epoch milliseconds: the tenant's creation instant on the first run,
	// and the previous toDate after that.
	@Column(name = "from_date")
	private long fromDate;

	@Column(name = "payment_method")
	private String paymentMethod;

	@Column(name = "advice_response")
	private JSONObject adviceResponse;

	// The property is named region while its column is tenant_region, so entity queries must use
	// region.
	@Column(name = "tenant_region")
	private String region;


	public long getToDate() {
		return toDate;
	}

	public void setToDate(long toDate) {
		this.toDate = toDate;
	}

	public long getFromDate() {
		return fromDate;
	}

	public void setFromDate(long fromDate) {
		this.fromDate = fromDate;
	}

	public JSONObject getAdviceResponse() {
		return adviceResponse;
	}

	public void setAdviceResponse(JSONObject adviceResponse) {
		this.adviceResponse = adviceResponse;
	}


	public String getPaymentMethod() {
		return paymentMethod;
	}


	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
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


	public String getRegion() {
		return region;
	}


	public void setRegion(String region) {
		this.region = region;
	}

}
