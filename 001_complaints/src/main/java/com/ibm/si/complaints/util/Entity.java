package com.ibm.si.complaints.util;

import java.io.Serializable;

/**
 * One row of ENTITY_TYPE_MASTER: entity type id, name and colour code. It travels inside a Spark
 * closure, so it is Serializable.
 */
public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long entityTypeId;
	private String entityTypeName;
	private String entityColorCode;

	public Long getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(Long entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public void setEntityTypeName(String entityTypeName) {
		this.entityTypeName = entityTypeName;
	}

	public String getEntityColorCode() {
		return entityColorCode;
	}

	public void setEntityColorCode(String entityColorCode) {
		this.entityColorCode = entityColorCode;
	}
}
