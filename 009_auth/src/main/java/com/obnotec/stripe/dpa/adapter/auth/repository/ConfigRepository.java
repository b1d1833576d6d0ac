/*
 * Reads the PSP configuration, and stores, looks up, replaces and purges public-key cache rows
 * through the injected data-access layer, which runs select queries, row inserts and updates, and
 * named stored procedures. Lookups by key id come in two forms: retrieveKeyInformation returns the
 * first matching row as it is, while the other two also delete an unlocked row whose expiry time
 * has passed and report it as absent. Replacing or purging keys for a region first asks the
 * inactive-key procedure for candidate rows, then deletes them by cache id through
 * deletePublicKeyCacheEntryByKeyId. Every public method except selectData and callStoredProcedure
 * is transactional.
 */
package com.obnotec.stripe.dpa.adapter.auth.repository;

import com.obnotec.stripe.dpa.adapter.auth.entity.PSPConfig;
import com.obnotec.stripe.dpa.adapter.auth.entity.PublicKeyCache;
import com.obnotec.stripe.dpa.adapter.auth.util.Utilities;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.infrastructure.datalayer.CommonDataAccessLayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class ConfigRepository {

    /**
     * The data-access bean registered under the "dbaccess" qualifier; every query, insert, update
     * and procedure call in this class goes through it.
     */
    @Autowired
    @Qualifier("dbaccess")
    private CommonDataAccessLayer commonDataAccessLayer;

    /**
     * Used only to obtain PSPConfig instances from the Spring context.
     */
    @Autowired
    private ApplicationContext applicationContext;

    @Transactional
    public Optional<PSPConfig> readPSPConfig() throws DataAccessLayerException{
        Optional<Object[]> optionalOfSelectedData = selectData("select pspConfigId,pspCode from PSPConfig");
         // selectData returns empty for both a null and an empty result, so no configuration rows
         // means an empty Optional here.
         if ( ! optionalOfSelectedData.isPresent()) {
            return Optional.empty();
        }
        // Each element of the selected array is itself a row array; only the first row is read,
        // with column 0 as the id and column 1 as the code, matching the order in the select list.
        Object [] selectedFirstRows = (Object[]) optionalOfSelectedData.get()[0];


        // The instance comes from the Spring context rather than a constructor, so whether a fresh
        // object is returned depends on how that bean is scoped.
        PSPConfig pspConfig = applicationContext.getBean(PSPConfig.class);
        pspConfig.setPspConfigId((Long) Long.class.cast(selectedFirstRows[0]));
        pspConfig.setPspCode((String) String.class.cast(selectedFirstRows[1]));

        return Optional.of(pspConfig);
    }

    @Transactional
    public boolean savePublicKeyCache(final PublicKeyCache publicKeyCache) throws DataAccessLayerException{
        boolean insertStatus = commonDataAccessLayer.insertRow(publicKeyCache);
        return insertStatus;
    }

    @Transactional
    public boolean deletePublicKeyCacheEntry(final PublicKeyCache newPublicKey) throws DataAccessLayerException{
        // Both branches insert the new key, so the result is always the insert status; when
        // inactive rows exist, only the first one is deleted before the insert.
        boolean flag = false;
        Map<String,Object> tempMap = new HashMap<>();
        tempMap.put("regionName", newPublicKey.getRegion());
        List<?> listOfSelectedElements = commonDataAccessLayer.callStoredProcedure("find_inactive_public_key_cache",tempMap);   // Stored Procedure
        if (listOfSelectedElements.isEmpty()) {                     
            flag = commonDataAccessLayer.insertRow(newPublicKey);
        }else{
            deletePublicKeyCacheEntryByKeyId((PublicKeyCache) listOfSelectedElements.get(0));
            flag = commonDataAccessLayer.insertRow(newPublicKey);
        }

        return flag;
    }

    @Transactional
    public boolean deleteInactiveKeys(String regionInfo) throws DataAccessLayerException {
        // Returns false only when the procedure finds no inactive rows for the region; otherwise
        // it deletes each one and returns true whatever the individual delete results were.
        boolean flag = false;
        Map<String,Object> tempMap = new HashMap<>();
        tempMap.put("regionName", regionInfo);
        List<PublicKeyCache> listOfSelectedElements = commonDataAccessLayer.callStoredProcedure("find_inactive_public_key_cache",tempMap);   // Stored Procedure
        if (listOfSelectedElements.isEmpty()) {                 
            return flag;
        }else{
            for (Object tempObject : listOfSelectedElements) {
                deletePublicKeyCacheEntryByKeyId((PublicKeyCache)tempObject);
            }
        }
        return true;
    }

    @Transactional
    public boolean updatePublicKeyCacheEntry(PublicKeyCache publicKeyCache) throws DataAccessLayerException{

        boolean updateStatus = commonDataAccessLayer.updateRow(publicKeyCache);
        return updateStatus;
    }

    @Transactional
    public boolean deletePublicKeyCacheEntryByKeyId(final PublicKeyCache publicKeyCache) throws DataAccessLayerException{
        Object authorizationPublicKeyCacheId = publicKeyCache.getAuthorizationPublicKeyCacheId();
        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("authpkid", authorizationPublicKeyCacheId);
        // The procedure's result list is expected to carry a Boolean as its first element, which
        // becomes this method's return value.
        List<Object> deletePublicKeyQueryList = commonDataAccessLayer.callStoredProcedure("public_key_delete",paramsMap,false);
        return (Boolean) deletePublicKeyQueryList.get(0);
    }



    public Optional<Object[]> selectData(String selectQuery) throws DataAccessLayerException {
        List<?> listOfSelectedElements = commonDataAccessLayer.selectRows(selectQuery);

        // A null or empty list from the data layer maps to an empty Optional; otherwise the rows
        // are returned as an array in list order.
        if (listOfSelectedElements == null || listOfSelectedElements.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(listOfSelectedElements.toArray());
    }

    @Transactional
    public Optional<PublicKeyCache> getPublicKeyCacheForSignatureValidation(String keyId) throws DataAccessLayerException{
        Map<String,Object> tempMap = new HashMap<>();
        tempMap.put("keyId",keyId);
        List<?> listOfSelectedElements = commonDataAccessLayer.callStoredProcedure("find_public_key_cache_kid", tempMap);
        if ( listOfSelectedElements == null || listOfSelectedElements.isEmpty()) {
            return Optional.empty();
        }
        
        PublicKeyCache publicKeyCache = (PublicKeyCache) listOfSelectedElements.get(0);


        // A locked row is returned without checking its expiry, so a locked key past its expiry
        // time is still handed back.
        if ( publicKeyCache.isLocked()) {
            return  Optional.of(publicKeyCache);
        }

        // An unlocked row past its expiry time is deleted through the key-id procedure and
        // reported as absent, so the next lookup for the same key id finds nothing unless the key
        // has been stored again.
        if ( Utilities.isDateExpired(publicKeyCache.getKeyExpiryTime())) {
            deletePublicKeyCacheEntryByKeyId(publicKeyCache);
            return Optional.empty();
        }
        return Optional.of(publicKeyCache);
    }

    @Transactional
    public Optional<PublicKeyCache> retrieveKeyInformation(String keyId) throws DataAccessLayerException{
        Map<String,Object> tempMap = new HashMap<>();
        tempMap.put("keyId", keyId);
        List<?> listOfSelectedElements = commonDataAccessLayer.callStoredProcedure("find_public_key_cache_kid", tempMap);
        if ( listOfSelectedElements == null || listOfSelectedElements.isEmpty()) {
            return Optional.empty();
        }
        
        // Unlike the other two key-id lookups, this returns the first row with no lock or expiry
        // check and never deletes anything.
        PublicKeyCache publicKeyCache = (PublicKeyCache) listOfSelectedElements.get(0);
        return  Optional.of(publicKeyCache);
    }

    @Transactional
    public Optional<PublicKeyCache> getPublicKeyCacheByKeyId(String keyId) throws DataAccessLayerException{
        Map<String,Object> tempMap = new HashMap<>();
        tempMap.put("keyId", keyId);
        List<?> listOfSelectedElements = commonDataAccessLayer.callStoredProcedure("find_public_key_cache_kid", tempMap);
        if ( listOfSelectedElements == null || listOfSelectedElements.isEmpty()) {
            return Optional.empty();
        }
        
        PublicKeyCache publicKeyCache = (PublicKeyCache) listOfSelectedElements.get(0);

        // Same lock-then-expiry order as getPublicKeyCacheForSignatureValidation: locked rows are
        // returned even when expired.
        if ( publicKeyCache.isLocked()) {
            return  Optional.of(publicKeyCache);
        }
        
        if ( Utilities.isDateExpired(publicKeyCache.getKeyExpiryTime())) {
            deletePublicKeyCacheEntryByKeyId(publicKeyCache);
            return Optional.empty();
        }
        return Optional.of(publicKeyCache);
    }

    /**
     * The first argument is the name of the procedure to run; the region is passed as its
     * "regionName" parameter, and the data layer's execution status is returned as is.
     */
    public boolean callStoredProcedure(String userSpDeleteOldCacheKey, String regionInfo) throws DataAccessLayerException {
        Map<String,Object> tempMap = new HashMap<>();
        tempMap.put("regionName", regionInfo);
        return commonDataAccessLayer.executeStoredProcedure(userSpDeleteOldCacheKey, tempMap);
    }  
}
