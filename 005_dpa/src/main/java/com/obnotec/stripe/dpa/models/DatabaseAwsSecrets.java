package com.obnotec.stripe.dpa.models;

/**
 * The database secret kept in AWS Secrets Manager, as CommonUtils.getDatabaseAwsSecret reads it.
 */
public class DatabaseAwsSecrets {

	private String username;
	private String password;
	private String host;
	private String port;
	private String dbname;

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getDbname() {
		return dbname;
	}
}
