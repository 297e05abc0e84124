/*
 * Stand-in for LitePal (org.litepal.crud.ClusterQuery): the query that DataSupport.where(...)
 * returns, written from the app's calls.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

	private final String[] conditions;

	ClusterQuery(String[] conditions) {
		this.conditions = conditions;
	}

	/**
	 * The rows of the class's table that match the where conditions, ordered by id.
	 */
	public <T> List<T> find(Class<T> modelClass) {
		return DataSupport.query(modelClass, conditions);
	}
}
