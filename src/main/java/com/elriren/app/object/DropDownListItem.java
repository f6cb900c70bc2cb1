package com.elriren.app.object;

/**
 * One choice of a drop-down or list: caption, description and icon to show, and the value it
 * stands for (an Integer, Location, Gender, Country or sort type, cast back by the caller).
 */
public class DropDownListItem {

	/**
	 * Private Members
	 */
	private String caption = "";
	private String description = "";
	private int icon = 0;
	private Object value = null;

	/**
	 * Getters
	 */
	public String getCaption() {
		return this.caption;
	}
	public String getDescription() {
		return this.description;
	}
	public int getIcon() {
		return this.icon;
	}
	public Object getValue() {
		return this.value;
	}

	/**
	 * Setters
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public void setValue(Object value) {
		this.value = value;
	}
}
