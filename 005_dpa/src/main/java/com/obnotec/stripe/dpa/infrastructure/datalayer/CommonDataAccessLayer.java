/*
 * Contract for generic persistence over EntityModelBase entities and caller-written query strings,
 * with every failure reported as DataAccessLayerException. Callers pass the full query text, and
 * stored procedures are selected by name with named parameters supplied in a map.
 */
package com.obnotec.stripe.dpa.infrastructure.datalayer;

import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.models.EntityModelBase;

import java.util.List;
import java.util.Map;

public interface CommonDataAccessLayer {

	public boolean insertRow(EntityModelBase entityModel) throws DataAccessLayerException;

	public boolean updateRow(EntityModelBase entityModel) throws DataAccessLayerException;


	public List<EntityModelBase> selectRows(String queryDetail) throws DataAccessLayerException;

	/**
	 * deleteRows has three overloads: this one removes a given entity, the String form runs a bulk
	 * query and returns a row count, and the Long form removes by entity type and id.
	 */
	public boolean deleteRows(EntityModelBase entity) throws DataAccessLayerException;

	public int deleteRows(String queryDetail) throws DataAccessLayerException;

	public List<Object> customQueryExecute(String query, Map<String, Object> inputParam) throws DataAccessLayerException;

	public List<Object> executeCustomEntityQuery(String queryDetail) throws DataAccessLayerException;

	public List callStoredProcedure(String StoredProcedureName, Map<String, Object> paramsMap) throws DataAccessLayerException;

	public boolean executeStoredProcedure(String storedProcedureName, Map<String, Object> paramsMap) throws DataAccessLayerException;

	public boolean deleteRows(EntityModelBase entity, Long id) throws DataAccessLayerException;

	/**
	 * In the implementation, the two-argument callStoredProcedure delegates here with
	 * requiresResult set to true.
	 */
	List callStoredProcedure(String StoredProcedureName, Map<String, Object> paramsMap, boolean requiresResult) throws DataAccessLayerException;

}
