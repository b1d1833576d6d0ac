/*
 * Maps tenant_details rows for JPA: an identity key plus the tenant's id, plan, subdomain, region
 * and onboarding status. Two stored procedures are declared by name, one finding a tenant by
 * tenant id and one by subdomain and region. One constructor sets only the tenant id, for lookups;
 * the other sets everything but the onboarding status, which is left to a setter.
 */
package com.obnotec.stripe.dpa.adapter.tenant.repository;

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

import org.hibernate.annotations.DynamicInsert;

/**
 * A tenant of SAP Digital Payments onboarded to the adapter. Inserted without
 * its unset columns, so that the database fills the creation date.
 */
@Entity
@Table(name = "tenant_details")
@DynamicInsert
@NamedStoredProcedureQueries({
		// Each declared parameter name is the name that must be used when setting parameters on a
		// query created from this procedure name.
		@NamedStoredProcedureQuery(name = "finding_a_tenant", procedureName = "finding_a_tenant", parameters = {
				@StoredProcedureParameter(name = "tenantId", mode = ParameterMode.IN, type = String.class) }),
		@NamedStoredProcedureQuery(name = "finding_tenant_from_subdomain_region", procedureName = "finding_tenant_from_subdomain_region", parameters = {
				@StoredProcedureParameter(name = "tenantSubdomain", mode = ParameterMode.IN, type = String.class),
				@StoredProcedureParameter(name = "tenantRegion", mode = ParameterMode.IN, type = String.class) }) })
public class Tenant extends EntityModelBase {

	// The database assigns the id on insert (IDENTITY). Because the field is a primitive int, a
	// tenant that has not been saved reads 0 rather than null.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private int id;

	@Column(name = "tenant_id")
	private String tenantId;

	@Column(name = "tenant_plan")
	private String tenantPlan;

	@Column(name = "tenant_subdomain")
	private String tenantSubdomain;

	@Column(name = "on_boarding_status")
	private String onBoardingStatus;

	// The field is region but the column is tenant_region; JPQL queries use the field name.
	@Column(name = "tenant_region")
	private String region;

	public Tenant() {
	}

	public Tenant(String tenantId) {
		this.tenantId = tenantId;
	}

	public Tenant(String tenantId, String tenantPlan, String tenantSubdomain, String region) {
		this.tenantId = tenantId;
		this.tenantPlan = tenantPlan;
		this.tenantSubdomain = tenantSubdomain;
		this.region = region;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getTenantPlan() {
		return tenantPlan;
	}

	public void setTenantPlan(String tenantPlan) {
		this.tenantPlan = tenantPlan;
	}

	public String getTenantSubdomain() {
		return tenantSubdomain;
	}

	public void setTenantSubdomain(String tenantSubdomain) {
		this.tenantSubdomain = tenantSubdomain;
	}

	public String getOnBoardingStatus() {
		return onBoardingStatus;
	}

	public void setOnBoardingStatus(String onBoardingStatus) {
		this.onBoardingStatus = onBoardingStatus;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	// The string leaves out id and the audit fields.
	@Override
	public String toString() {
		return "Tenant [tenantId=" + tenantId + ", tenantPlan=" + tenantPlan + ", tenantSubdomain=" + tenantSubdomain
				+ ", onBoardingStatus=" + onBoardingStatus + ", region=" + region + "]";
	}
}
