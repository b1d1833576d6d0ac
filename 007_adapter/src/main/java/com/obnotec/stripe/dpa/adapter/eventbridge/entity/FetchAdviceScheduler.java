/*
 * Maps eventbridgeschedular_details rows: each belongs to a tenant subdomain and region and holds
 * the schedule fields of a fetch-advice run as text. Three stored procedures are declared by name.
 * One looks up by subdomain and region, and two look up by subdomain alone. No field is checked or
 * converted here, so each value is stored exactly as set.
 */
package com.obnotec.stripe.dpa.adapter.eventbridge.entity;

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
 * The advice schedule of a tenant: when its EventBridge rule runs the advice (the fields of the rule's
 * cron expression) and in which pattern (daily, weekly, monthly)
 */
@Entity
@Table(name = "eventbridgeschedular_details")
@NamedStoredProcedureQueries({
		// This parameter is named tenant_region, not tenantRegion as in the Tenant entity's
		// procedure, so parameter binding must use this exact spelling.
		@NamedStoredProcedureQuery(name = "finding_schedule_from_subdomain_and_region", procedureName = "finding_schedule_from_subdomain_and_region", parameters = {
				@StoredProcedureParameter(name = "tenantSubdomain", mode = ParameterMode.IN, type = String.class),
				@StoredProcedureParameter(name = "tenant_region", mode = ParameterMode.IN, type = String.class) }),
		@NamedStoredProcedureQuery(name = "finding_schedule_from_event", procedureName = "finding_schedule_from_event", parameters = {
				@StoredProcedureParameter(name = "tenantSubdomain", mode = ParameterMode.IN, type = String.class) }),
		@NamedStoredProcedureQuery(name = "finding_tenant_from_subdomain_fetchadvice", procedureName = "finding_tenant_from_subdomain_fetchadvice", parameters = {
				@StoredProcedureParameter(name = "tenantSubdomain", mode = ParameterMode.IN, type = String.class) }) })
public class FetchAdviceScheduler extends EntityModelBase {

	// The "native" generator lets Hibernate choose identity, sequence or table generation from the
	// database dialect. The Integer id is null until the row is saved.
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "native")
	@GenericGenerator(name = "native", strategy = "native")
	@Id
	@Column(name = "id")
	private Integer id;

	// The date and time parts are plain strings with no format rule in this class, so for example
	// "5" and "05" are both stored unchanged.
	@Column(name = "date")
	private String date;

	@Column(name = "dayofweek")
	private String dayofweek;

	@Column(name = "hour")
	private String hour;

	@Column(name = "minute")
	private String minute;

	@Column(name = "month")
	private String month;

	@Column(name = "pattern")
	private String pattern;

	// startingdate and time are columns separate from the minute and hour fields.
	@Column(name = "startingdate")
	private String startingdate;

	@Column(name = "tenant_subdomain")
	private String tenantSubdomain;

	@Column(name = "time")
	private String time;

	@Column(name = "year")
	private String year;

	// Written through setTenanRegion.
	@Column(name = "tenant_region")
	private String tenantRegion;

	// With the upper-case ID accessors, JavaBeans introspection sees a property named "ID", not
	// "id", so bean mappers and serializers use that name.
	public Integer getID() {
		return id;
	}

	public void setID(Integer id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDayofweek() {
		return dayofweek;
	}

	public void setDayofweek(String dayofweek) {
		this.dayofweek = dayofweek;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getStartingdate() {
		return startingdate;
	}

	public void setStartingdate(String startingdate) {
		this.startingdate = startingdate;
	}

	public String getTenantSubdomain() {
		return tenantSubdomain;
	}

	public void setTenantSubdomain(String tenantSubdomain) {
		this.tenantSubdomain = tenantSubdomain;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setTenanRegion(String tenantRegion) {
		this.tenantRegion = tenantRegion;
	}
}
