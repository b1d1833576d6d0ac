/*
 * Runs JPA persistence work for the data access contract, creating a fresh EntityManager from the
 * injected factory for each call and closing it before returning. Write operations begin and
 * commit a resource-local EntityTransaction within the same method, while reads run without one.
 * When a write fails, the shared release helper rolls back any active transaction and closes the
 * manager, and the error is rethrown as DataAccessLayerException with the original message. No
 * manager outlives a call, so entities returned by reads are detached.
 */
package com.obnotec.stripe.dpa.infrastructure.datalayer;

import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.models.EntityModelBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.PersistenceUnit;
import javax.persistence.Query;
import javax.persistence.StoredProcedureQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class MYSQLDBService implements CommonDataAccessLayer {

	/**
	 * Supplied by the container from the persistence unit. Each method creates and closes its own
	 * EntityManager from it.
	 */
	@PersistenceUnit
	private EntityManagerFactory emFactory;

	/**
	 * Persists a new entity in its own transaction. The method never returns false: it returns
	 * true on commit, and any failure surfaces only as an exception.
	 */
	@Override
	public boolean insertRow(EntityModelBase entityModel) throws DataAccessLayerException {
		EntityManager entityManagerRepo = null;
		try {
			entityManagerRepo = emFactory.createEntityManager();
			EntityTransaction transaction = entityManagerRepo.getTransaction();
			transaction.begin();
			entityManagerRepo.persist(entityModel);
			transaction.commit();
			entityManagerRepo.close();
			return true;
		} catch (Exception ex) {
			release(entityManagerRepo);
			throw new DataAccessLayerException(ex.getMessage());
		}
	}

	@Override
	public List selectRows(String queryDetail) throws DataAccessLayerException {
		try {
			EntityManager entityManagerRepo = emFactory.createEntityManager();
			// createQuery takes JPQL, so queryDetail must name entity classes and fields, not
			// tables.
			List result = entityManagerRepo.createQuery(queryDetail).getResultList();
			entityManagerRepo.close();
			return (result);
		} catch (Exception ex) {
			throw new DataAccessLayerException(ex.getMessage());
		}
	}

	/**
	 * merge copies the argument's state onto a managed instance, so the argument itself stays
	 * unmanaged after the commit.
	 */
	@Override
	public boolean updateRow(EntityModelBase entityModel) throws DataAccessLayerException {
		EntityManager entityManagerRepo = null;
		try {
			entityManagerRepo = emFactory.createEntityManager();
			EntityTransaction transaction = entityManagerRepo.getTransaction();
			transaction.begin();
			entityManagerRepo.merge(entityModel);
			transaction.commit();
			entityManagerRepo.close();
			return true;
		} catch (Exception ex) {
			release(entityManagerRepo);
			throw new DataAccessLayerException(ex.getMessage());
		}
	}

	@Override
	public boolean deleteRows(EntityModelBase entity) throws DataAccessLayerException {
		EntityManager entityManagerRepo = null;
		try {
			entityManagerRepo = emFactory.createEntityManager();
			EntityTransaction transaction = entityManagerRepo.getTransaction();
			transaction.begin();
			// detached entities must be merged into this manager before removal
			entityManagerRepo.remove(entityManagerRepo.contains(entity) ? entity : entityManagerRepo.merge(entity));
			transaction.commit();
			entityManagerRepo.close();
			return true;
		} catch (Exception ex) {
			release(entityManagerRepo);
			throw new DataAccessLayerException(ex.getMessage());
		}
	}

	/**
	 * Runs a JPQL bulk UPDATE or DELETE and returns executeUpdate's affected-row count, for
	 * example 3 when three rows match.
	 */
	@Override
	public int deleteRows(String queryDetail) throws DataAccessLayerException {
		EntityManager entityManagerRepo = null;
		try {
			entityManagerRepo = emFactory.createEntityManager();
			// executeUpdate requires an active transaction, which is why one is begun before the
			// query is built.
			entityManagerRepo.getTransaction().begin();
			int result = entityManagerRepo.createQuery(queryDetail).executeUpdate();
			entityManagerRepo.flush();
			entityManagerRepo.getTransaction().commit();
			entityManagerRepo.close();
			return result;
		} catch (Exception ex) {
			release(entityManagerRepo);
			throw new DataAccessLayerException(ex.getMessage());
		}

	}

	@Override
	public List<Object> customQueryExecute(String query, Map<String, Object> inputParam)
			throws DataAccessLayerException {
		try {
			EntityManager entityManagerRepo = emFactory.createEntityManager();
			Query jpaQuery = entityManagerRepo.createQuery(query);
			// A null map means the query has no parameters. Each key must match a named parameter
			// in the query, or setParameter throws.
			if (!Objects.isNull(inputParam)) {
				for (Map.Entry<String, Object> params : inputParam.entrySet()) {
					jpaQuery.setParameter(params.getKey(), params.getValue());
				}
			}
			List<Object> result = jpaQuery.getResultList();

			entityManagerRepo.close();

			return result;
		} catch (Exception ex) {
			throw new DataAccessLayerException(ex.getMessage());
		}
	}

	@Override
	public List<Object> executeCustomEntityQuery(String queryDetail) throws DataAccessLayerException {
		try {
			EntityManager entityManagerRepo = emFactory.createEntityManager();

			List<Object> result = entityManagerRepo.createQuery(queryDetail).getResultList();
			entityManagerRepo.close();
			return (result);
		} catch (Exception ex) {
			throw new DataAccessLayerException(ex.getMessage());
		}
	}


	/**
	 * With requiresResult true, the procedure runs without a transaction and its result rows are
	 * returned. With false, it runs in a committed transaction and the list holds one Boolean from
	 * execute, which is true when the first result is a result set.
	 */
	@Override
	public List callStoredProcedure(String StoredProcedureName, Map<String, Object> paramsMap, boolean requiresResult) throws DataAccessLayerException {
		EntityManager entityManagerRepo = null;
		try {
			List returnValue = null;

			entityManagerRepo = emFactory.createEntityManager();
			// The name refers to a named stored procedure query mapped in JPA metadata, which in
			// turn names the database procedure.
			StoredProcedureQuery query = entityManagerRepo.createNamedStoredProcedureQuery(StoredProcedureName);

			if (!Objects.isNull(paramsMap)) {
				for (Map.Entry<String, Object> params : paramsMap.entrySet()) {
					query.setParameter(params.getKey(), params.getValue());

				}
			}
			if (requiresResult) {
				returnValue = query.getResultList();

			} else {
				EntityTransaction transaction = entityManagerRepo.getTransaction();
				transaction.begin();
				boolean returnObject = query.execute();
				entityManagerRepo.flush();
				transaction.commit();

				// wrap the execute flag so both paths return a list
				returnValue = new ArrayList();
				returnValue.add(returnObject);

			}
			entityManagerRepo.close();
			return returnValue;

		} catch (Exception ex) {
			ex.printStackTrace();
			release(entityManagerRepo);
			throw new DataAccessLayerException(ex.getMessage(), ex);
		}
	}

	/**
	 * Defaults to the result-returning path, so no transaction is opened.
	 */
	@Override
	public List callStoredProcedure(String StoredProcedureName, Map<String, Object> paramsMap)
			throws DataAccessLayerException {
		return callStoredProcedure(StoredProcedureName, paramsMap, true);
	}

	@Override
	public boolean executeStoredProcedure(String storedProcedureName, Map<String, Object> paramsMap)
			throws DataAccessLayerException {
		EntityManager entityManagerRepo = null;
		try {
			entityManagerRepo = emFactory.createEntityManager();
			StoredProcedureQuery query = entityManagerRepo.createNamedStoredProcedureQuery(storedProcedureName);
			// Unlike callStoredProcedure, this method calls isEmpty directly, so paramsMap must be
			// a non-null map; an empty map is allowed.
			if (!paramsMap.isEmpty()) {
				for (Map.Entry<String, Object> params : paramsMap.entrySet()) {
					query.setParameter(params.getKey(), params.getValue());
				}
			}
			EntityTransaction transaction = entityManagerRepo.getTransaction();
			transaction.begin();
			// execute's return value reports whether the first result is a result set, not whether
			// the procedure succeeded.
			boolean returnValue = query.execute();
			entityManagerRepo.flush();
			transaction.commit();
			entityManagerRepo.close();

			return (returnValue);
		} catch (Exception ex) {
			release(entityManagerRepo);
			throw new DataAccessLayerException(ex.getMessage());
		}
	}

	/**
	 * Loads the row by the argument's runtime class and id, then removes that managed instance.
	 * Only the argument's class is used, not its state. If no row matches, find returns null and
	 * remove throws, which is rethrown as DataAccessLayerException.
	 */
	@Override
	@Transactional
	public boolean deleteRows(EntityModelBase enity, Long id) throws DataAccessLayerException {
		EntityManager entityManagerRepo = null;
		try {
			entityManagerRepo = emFactory.createEntityManager();
			EntityTransaction transaction = entityManagerRepo.getTransaction();
			transaction.begin();
			entityManagerRepo.flush();
			entityManagerRepo.remove(entityManagerRepo.find(enity.getClass(), id));
			transaction.commit();
			entityManagerRepo.close();
			return true;
		} catch (Exception ex) {
			release(entityManagerRepo);
			throw new DataAccessLayerException(ex.getMessage());
		}

	}

	/**
	 * Cleanup for failure paths. A null manager, meaning creation failed, or an already closed one
	 * is skipped. Rolling back an active transaction keeps partial work from being committed, and
	 * the finally block still closes the manager if the rollback itself throws.
	 */
	private void release(EntityManager entityManagerRepo) {
		if (entityManagerRepo != null && entityManagerRepo.isOpen()) {
			try {
				if (entityManagerRepo.getTransaction().isActive()) {
					entityManagerRepo.getTransaction().rollback();
				}
			} finally {
				entityManagerRepo.close();
			}
		}
	}
}
