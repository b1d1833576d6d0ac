-- Database of the Stripe adapter: every table and stored procedure the services use.
-- Load with: mariadb < db/schema.sql   (drops and recreates the database dpa)
DROP DATABASE IF EXISTS dpa;
CREATE DATABASE dpa CHARACTER SET utf8mb4;
USE dpa;

-- 006 tenant service: tenants and the users mapped to them
CREATE TABLE tenant_details (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	tenant_id VARCHAR(36) NOT NULL UNIQUE,
	tenant_plan VARCHAR(100),
	tenant_subdomain VARCHAR(255),
	on_boarding_status VARCHAR(20),
	created_by VARCHAR(100),
	creation_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	last_modified_by VARCHAR(100),
	last_modified_date DATETIME,
	tenant_region VARCHAR(10)
);

CREATE TABLE user_details (
	user_details_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	user_name VARCHAR(255),
	tenant_subdomain VARCHAR(255),
	region VARCHAR(10),
	email_id VARCHAR(255),
	tenant_id VARCHAR(36),
	created_by VARCHAR(100),
	creation_date DATETIME,
	last_modified_by VARCHAR(100),
	last_modified_date DATETIME
);

DELIMITER //
-- columns: id, tenant_id, tenant_plan, tenant_subdomain, on_boarding_status, tenant_region
CREATE PROCEDURE finding_a_tenant(IN tenantId VARCHAR(36))
BEGIN
	SELECT id, tenant_id, tenant_plan, tenant_subdomain, on_boarding_status, tenant_region
	FROM tenant_details WHERE tenant_id = tenantId;
END //
-- columns: every column of tenant_details in table order (created_by at 5, creation_date at 6, tenant_region at 9);
-- a NULL region (007 also calls it with the subdomain alone) finds the subdomain in any region
CREATE PROCEDURE finding_tenant_from_subdomain_region(IN tenantSubdomain VARCHAR(255), IN tenantRegion VARCHAR(10))
BEGIN
	SELECT * FROM tenant_details
	WHERE tenant_subdomain = tenantSubdomain AND (tenantRegion IS NULL OR tenant_region = tenantRegion);
END //
CREATE PROCEDURE find_user(IN tenantSubdomain VARCHAR(255), IN region VARCHAR(10), IN user_name VARCHAR(255))
BEGIN
	SELECT * FROM user_details u
	WHERE u.tenant_subdomain = tenantSubdomain AND u.region = region AND u.user_name = user_name;
END //
DELIMITER ;

-- 001 token service: the XSUAA client credentials of the DPA core per region
CREATE TABLE token_details (
	token_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	region VARCHAR(10) NOT NULL UNIQUE,
	uaa_url VARCHAR(255) NOT NULL,
	client_id VARCHAR(255) NOT NULL,
	client_secret VARCHAR(255) NOT NULL,
	created_by VARCHAR(100),
	creation_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	last_modified_by VARCHAR(100),
	last_modified_date DATETIME
);

DELIMITER //
-- columns: id, tenant_id, tenant_plan, tenant_subdomain, on_boarding_status, tenant_region
CREATE PROCEDURE finding_tenant_from_subdomain(IN tenantSubdomain VARCHAR(255))
BEGIN
	SELECT id, tenant_id, tenant_plan, tenant_subdomain, on_boarding_status, tenant_region
	FROM tenant_details WHERE tenant_subdomain = tenantSubdomain;
END //
DELIMITER ;

-- 009 auth service: the signing keys of the DPA core (JWKS entries) cached per region, and the PSP code
CREATE TABLE public_key_cache (
	pk_public_key_cache_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	public_key_json JSON DEFAULT NULL,
	key_expiry_time DATETIME,
	active INT NOT NULL DEFAULT 0,
	kid VARCHAR(255),
	is_locked BOOLEAN NOT NULL DEFAULT 0,
	region VARCHAR(10),
	created_by VARCHAR(100),
	creation_date DATETIME,
	last_modified_by VARCHAR(100),
	last_modified_date DATETIME
);

CREATE TABLE psp_config (
	pk_psp_code_config_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	psp_code VARCHAR(5),
	created_by VARCHAR(100),
	creation_date DATETIME,
	last_modified_by VARCHAR(100),
	last_modified_date DATETIME
);

DELIMITER //
-- columns of each: every column of public_key_cache (read by name into PublicKeyCache)
CREATE PROCEDURE find_public_key_cache_kid(IN keyId VARCHAR(255))
BEGIN
	SELECT * FROM public_key_cache WHERE kid = keyId;
END //
-- the inactive keys of a region; locked keys stay until the unlock
CREATE PROCEDURE find_inactive_public_key_cache(IN regionName VARCHAR(10))
BEGIN
	SELECT * FROM public_key_cache WHERE region = regionName AND active = 0 AND NOT is_locked;
END //
CREATE PROCEDURE public_key_cache()
BEGIN
	SELECT * FROM public_key_cache;
END //
-- answers the number of deleted rows, so that the caller's execute() reports the call as done
CREATE PROCEDURE public_key_delete(INOUT authpkid BIGINT)
BEGIN
	DELETE FROM public_key_cache WHERE pk_public_key_cache_id = authpkid;
	SELECT ROW_COUNT() AS deleted;
END //
-- the locked keys of a region, replaced at the unlock
CREATE PROCEDURE delete_old_cache_key(IN regionName VARCHAR(10))
BEGIN
	DELETE FROM public_key_cache WHERE region = regionName AND is_locked;
END //
DELIMITER ;

-- 011 merchant service: the Stripe merchants of each tenant (secret_key holds the encrypted key)
CREATE TABLE merchant_details (
	merchant_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	publishable_api_key VARCHAR(255) NOT NULL,
	tenant_id VARCHAR(36) NOT NULL,
	currency VARCHAR(3),
	secret_key VARCHAR(512),
	level_data INT,
	state VARCHAR(10),
	created_by VARCHAR(100),
	creation_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	last_modified_by VARCHAR(100),
	last_modified_date DATETIME
);

DELIMITER //
-- columns: merchant_id, publishable_api_key, tenant_id, currency, secret_key, level_data, state,
-- last_modified_by, created_by (the readers of 007 and 013 index the first seven alike)
CREATE PROCEDURE finding_merchant(IN tenantId VARCHAR(36))
BEGIN
	SELECT merchant_id, publishable_api_key, tenant_id, currency, secret_key, level_data, state,
		last_modified_by, created_by
	FROM merchant_details WHERE tenant_id = tenantId;
END //
-- same columns, every state (adding a merchant again replaces its INACTIVE row)
CREATE PROCEDURE find_merchant_from_tenantid_and_pk(IN tenantId VARCHAR(36), IN publishableApiKey VARCHAR(255))
BEGIN
	SELECT merchant_id, publishable_api_key, tenant_id, currency, secret_key, level_data, state,
		last_modified_by, created_by
	FROM merchant_details WHERE tenant_id = tenantId AND publishable_api_key = publishableApiKey;
END //
CREATE PROCEDURE find_merchant_public_key(IN publishableApiKey VARCHAR(255))
BEGIN
	SELECT merchant_id, publishable_api_key, tenant_id, currency, secret_key, level_data, state,
		last_modified_by, created_by
	FROM merchant_details WHERE publishable_api_key = publishableApiKey;
END //
DELIMITER ;

-- 013 post advice service: one row per page of balance transactions posted to the DPA core
-- (ad_json at column 8 is the JSON that /list/advices shows)
CREATE TABLE payment_advices (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	tenant_subdomain VARCHAR(255),
	merchant VARCHAR(255),
	advice_json MEDIUMTEXT,
	status VARCHAR(10),
	is_manual_run BOOLEAN,
	starting_bal_trx_date VARCHAR(30),
	ending_bal_trx_date VARCHAR(30),
	ad_json TEXT,
	description TEXT,
	tenant_region VARCHAR(10),
	created_by VARCHAR(100),
	creation_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	last_modified_by VARCHAR(100),
	last_modified_date DATETIME
);

DELIMITER //
-- the advices of a tenant with that status, oldest first, count rows from offset
CREATE PROCEDURE retrieve_advices_region(IN subdomain VARCHAR(255), IN stat VARCHAR(10), IN `offset` INT,
	IN `count` INT, IN tenantRegion VARCHAR(10))
BEGIN
	SELECT * FROM payment_advices
	WHERE tenant_subdomain = subdomain AND status = stat AND tenant_region = tenantRegion
	ORDER BY id LIMIT `offset`, `count`;
END //
-- one column: how many advices of a tenant have that status (count is the page size, not needed here)
CREATE PROCEDURE retrieve_count_for_offset_region(IN subdomain VARCHAR(255), IN stat VARCHAR(10), IN `count` INT,
	IN tenantRegion VARCHAR(10))
BEGIN
	SELECT COUNT(*) FROM payment_advices
	WHERE tenant_subdomain = subdomain AND status = stat AND tenant_region = tenantRegion;
END //
CREATE PROCEDURE retrieve_count_payment_advices()
BEGIN
	SELECT COUNT(*) FROM payment_advices;
END //
-- the merchants of a tenant in every state, columns as finding_merchant
CREATE PROCEDURE find_all_merchant(IN tenantId VARCHAR(36))
BEGIN
	SELECT merchant_id, publishable_api_key, tenant_id, currency, secret_key, level_data, state,
		last_modified_by, created_by
	FROM merchant_details WHERE tenant_id = tenantId;
END //
DELIMITER ;

-- 010 card service: the card registration token handed out for each DPA session (transaction)
CREATE TABLE card_registration_dpa_session_id (
	pk_card_registration_dpa_session_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	dpa_id VARCHAR(255) NOT NULL,
	card_registration_token TEXT NOT NULL,
	created_by VARCHAR(100),
	creation_date DATETIME,
	last_modified_by VARCHAR(100),
	last_modified_date DATETIME
);

DELIMITER //
-- every column (read by name into CardRegistrationDPASessionId); bare dpa_id is the parameter
CREATE PROCEDURE find_card_registration_dpa_session_id(IN dpa_id VARCHAR(255))
BEGIN
	SELECT s.* FROM card_registration_dpa_session_id s WHERE s.dpa_id = dpa_id;
END //
-- answers the number of deleted rows, so that the caller's execute() reports the call as done
CREATE PROCEDURE delete_card_registration_dpa_session_id(IN dpa_id VARCHAR(255))
BEGIN
	DELETE s FROM card_registration_dpa_session_id s WHERE s.dpa_id = dpa_id;
	SELECT ROW_COUNT() AS deleted;
END //
DELIMITER ;

-- 007 advice scheduler: the advice window of each tenant (from_date, to_date: epoch milliseconds as text,
-- which the readers parse) and the EventBridge schedule of each tenant
CREATE TABLE tenant_schedule (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	from_date VARCHAR(20),
	to_date VARCHAR(20),
	tenant_subdomain VARCHAR(255),
	tenant_region VARCHAR(10),
	payment_method VARCHAR(100),
	advice_response BLOB,
	created_by VARCHAR(100),
	creation_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	last_modified_by VARCHAR(100),
	last_modified_date DATETIME
);

-- columns up to last_modified_by in the order the reader indexes them (SELECT *)
CREATE TABLE eventbridgeschedular_details (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	date VARCHAR(20),
	dayofweek VARCHAR(20),
	hour VARCHAR(20),
	minute VARCHAR(20),
	month VARCHAR(20),
	pattern VARCHAR(10),
	startingdate VARCHAR(20),
	tenant_subdomain VARCHAR(255),
	time VARCHAR(20),
	year VARCHAR(20),
	tenant_region VARCHAR(10),
	created_by VARCHAR(100),
	last_modified_by VARCHAR(100),
	creation_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	last_modified_date DATETIME
);

DELIMITER //
-- columns of the schedule readers: id, from_date, to_date, tenant_subdomain, tenant_region, creation_date
CREATE PROCEDURE retrieve_tenant_schedule_list()
BEGIN
	SELECT id, from_date, to_date, tenant_subdomain, tenant_region, creation_date FROM tenant_schedule;
END //
CREATE PROCEDURE retrieve_tenant_schedule_list_from_subdomain(IN tenantSubdomain VARCHAR(255))
BEGIN
	SELECT id, from_date, to_date, tenant_subdomain, tenant_region, creation_date
	FROM tenant_schedule WHERE tenant_subdomain = tenantSubdomain;
END //
CREATE PROCEDURE retrieve_single_tenant_schedule_list_region(IN tenantSubdomain VARCHAR(255), IN tenantRegion VARCHAR(10))
BEGIN
	SELECT id, from_date, to_date, tenant_subdomain, tenant_region, creation_date
	FROM tenant_schedule WHERE tenant_subdomain = tenantSubdomain AND tenant_region = tenantRegion;
END //
CREATE PROCEDURE tenant_present_in_schedule(IN tenantSubdomain VARCHAR(255))
BEGIN
	SELECT id FROM tenant_schedule WHERE tenant_subdomain = tenantSubdomain;
END //
-- columns of the tenant readers: id, tenant_plan, tenant_id, tenant_subdomain, on_boarding_status, tenant_region
CREATE PROCEDURE get_tenants()
BEGIN
	SELECT id, tenant_plan, tenant_id, tenant_subdomain, on_boarding_status, tenant_region FROM tenant_details;
END //
CREATE PROCEDURE get_specific_tenant(IN tenantSubdomain VARCHAR(255))
BEGIN
	SELECT id, tenant_plan, tenant_id, tenant_subdomain, on_boarding_status, tenant_region
	FROM tenant_details WHERE tenant_subdomain = tenantSubdomain;
END //
-- columns: every column of tenant_details in table order (tenant_id at 1, on_boarding_status at 4)
CREATE PROCEDURE finding_tenant_from_subdomain_fetchadvice(IN tenantSubdomain VARCHAR(255))
BEGIN
	SELECT * FROM tenant_details WHERE tenant_subdomain = tenantSubdomain;
END //
-- columns: every column of eventbridgeschedular_details in table order
CREATE PROCEDURE finding_schedule_from_subdomain_and_region(IN tenantSubdomain VARCHAR(255), IN tenant_region VARCHAR(10))
BEGIN
	SELECT * FROM eventbridgeschedular_details e
	WHERE e.tenant_subdomain = tenantSubdomain AND e.tenant_region = tenant_region;
END //
CREATE PROCEDURE finding_schedule_from_event(IN tenantSubdomain VARCHAR(255))
BEGIN
	SELECT * FROM eventbridgeschedular_details WHERE tenant_subdomain = tenantSubdomain;
END //
DELIMITER ;
