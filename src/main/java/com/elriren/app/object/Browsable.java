/*
 * Base type with a name and a description; the name defaults to the runtime class's simple name,
 * e.g. "BuildboardItem" for that subclass.
 */
package com.elriren.app.object;

public class Browsable {
	/**
	 * Private Members
	 */
	private String name = "";
	protected String description = "";
	
	/**
	 * Constructor
	 */
	public Browsable() {
		this.name = this.getClass().getSimpleName();
	}

	/**
	 * Getters
	 */
	public String getName() {
		return this.name;
	}
	public String getDescription() {
		return this.description;
	}
}
