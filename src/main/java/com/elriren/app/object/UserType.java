/*
 * Account kinds with 1-based codes; indexOf subtracts one to index strValue, so BUSINESS prints as
 * "Business".
 */
package com.elriren.app.object;

public enum UserType {
	BASIC(1),
	BUSINESS(2),
	UNKNOWN(3);
	
	private String[] strValue = {"Basic", "Business", "UNKNOWN"};
	private int intValue;
	
	private UserType(int value){
		this.intValue = value;
	}
	public int valueOf(){
		return this.intValue;
	}
	public int indexOf(){
		return this.intValue - 1;
	}
	public String toString(){
		return this.strValue[this.indexOf()];
	}
}
