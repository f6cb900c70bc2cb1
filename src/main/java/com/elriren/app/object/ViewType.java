/*
 * Display layouts with 1-based codes and zero-based indexOf; fromInt maps 1 and 2 to GRID and LINE
 * and falls back to GRID otherwise, so fromInt(0) gives GRID.
 */
package com.elriren.app.object;

public enum ViewType {
	GRID(1),
	LINE(2);
	
	private int intValue;
	
	private ViewType(int value){
		this.intValue = value;
	}
	
	public int valueOf(){
		return this.intValue;
	}
	public int indexOf(){
		return this.intValue - 1;
	}
	
	public static ViewType fromInt(int value){
		ViewType view = ViewType.GRID;
		switch(value){
		case 1:
			view = ViewType.GRID;
			break;
		case 2:
			view = ViewType.LINE;
			break;
		}
		return view;
	}
}
