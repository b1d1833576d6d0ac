-- Database of the Stripe adapter: every table and stored procedure the services use.
-- Load with: mariadb < db/schema.sql   (drops and recreates the database dpa)
DROP DATABASE IF EXISTS dpa;
CREATE DATABASE dpa CHARACTER SET utf8mb4;
USE dpa;
