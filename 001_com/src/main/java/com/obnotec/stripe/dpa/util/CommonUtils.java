/*
 * Static helpers that read configuration from AWS and split tenant subdomains.
 * getDatabaseAwsSecret reads a Secrets Manager secret and maps its JSON text onto
 * DatabaseAwsSecrets. getPropertyFromParameterStore returns one decrypted SSM parameter. Each AWS
 * call builds a fresh client for the region name passed in. parseTenantSubdomain splits a region
 * suffix off a subdomain.
 */
package com.obnotec.stripe.dpa.util;

import com.obnotec.stripe.dpa.models.DatabaseAwsSecrets;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.secretsmanager.SecretsManagerClient;
import software.amazon.awssdk.services.secretsmanager.model.GetSecretValueRequest;
import software.amazon.awssdk.services.secretsmanager.model.GetSecretValueResponse;
import software.amazon.awssdk.services.ssm.SsmClient;
import software.amazon.awssdk.services.ssm.model.GetParameterRequest;
import software.amazon.awssdk.services.ssm.model.GetParameterResponse;

public  class CommonUtils {

    private static final String TENANT_REGION = "tenant_region";

    private static final String TENANT_SUBDOMAIN = "tenant_subdomain";

    private static Gson gson = new Gson();

    public static DatabaseAwsSecrets getDatabaseAwsSecret(String secretName, String regionName){
        Region region = Region.of(regionName);
        // Credentials come from the SDK default chain, such as environment variables, profile
        // files or an instance role.
        SecretsManagerClient client = SecretsManagerClient.builder().region(region)
                .credentialsProvider(DefaultCredentialsProvider.create()).build();

        GetSecretValueRequest getSecretValueRequest = GetSecretValueRequest.builder().secretId(secretName)
                .build();

        GetSecretValueResponse getSecretValueResponse;

        try {
            getSecretValueResponse = client.getSecretValue(getSecretValueRequest);
        } catch (Exception e) {
            // Rethrown unchanged, so SDK exceptions such as a missing secret reach the caller as
            // they are.
            throw e;
        }

        String secret = getSecretValueResponse.secretString();

        // Gson fills only the fields whose names match the JSON keys. A secret stored only as
        // binary has a null secretString, and fromJson then returns null.
        return gson.fromJson(secret, DatabaseAwsSecrets.class);
    }

    public static String getPropertyFromParameterStore(String propertyName, String regionName){
        Region region = Region.of(regionName);
        SsmClient ssmClient = SsmClient.builder().region(region).build();
        try {
            // Decryption returns SecureString parameters as plain text and leaves plain String
            // parameters unchanged.
            GetParameterRequest parameterRequest = GetParameterRequest.builder().name(propertyName).withDecryption(true).build();
            GetParameterResponse parameterResponse = ssmClient.getParameter(parameterRequest);
            // Only the parameter name is printed, never its value.
            System.out.println("The parameter value is retrieved for " + propertyName);
            return(parameterResponse.parameter().value());
        } catch (Exception e) {
            throw e;
        }
    }

    public static Map<String,String> parseTenantSubdomain(String tenantSubdomain , Set<String> setOfRegions) {

        // With regions {us, eu}, "acme_shop_eu" is matched by "(.*)_(us|eu)$". The greedy first
        // group gives subdomain "acme_shop" and region "eu". An empty set gives "(.*)_()$", which
        // matches any name ending in "_".
        String patternString = "(.*)_(" + String.join("|", setOfRegions) + ")$";
        Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);

        Map<String,String> responseMap = new HashMap<>();

        Matcher matcher = pattern.matcher(tenantSubdomain);

        if (matcher.find()) {
            responseMap.put(TENANT_SUBDOMAIN,matcher.group(1));
            // Because matching ignores case, the region keeps the case of the input, such as "EU".
            responseMap.put(TENANT_REGION,matcher.group(2));
        } else {
            // Without a match, tenant_region is absent, so callers get null when they look it up.
            responseMap.put(TENANT_SUBDOMAIN,tenantSubdomain);
        }

        return responseMap;
    }
}
