/*
 * A serializable name and value pair for an operation parameter.
 */
package com.elriren.app.object;

import java.io.Serializable;

public class OperationParam implements Serializable{
	private static final long serialVersionUID = -3359455930734629598L;
	public String name;
	public String value;
}
