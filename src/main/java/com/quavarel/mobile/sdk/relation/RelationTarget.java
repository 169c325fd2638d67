/*
 * Base for the things a relation can point at: each subclass supplies an id, and all of them share
 * a settable label.
 */
package com.quavarel.mobile.sdk.relation;

public abstract class RelationTarget {
	protected String label;

	public abstract String getId();

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
