/*
 * Holds one title and value pair of strings, both starting empty, read and replaced through plain
 * accessors.
 */
package com.symbol.batterymanager;

public class AdvancedInfoModel{

	private String Title="";

	private String Value="";
	
	public void setTitle(String title) {
		Title = title;
	};
	
	public void setValue(String value) {
		Value =value;
	};
	
	public String getTitle(){
		return Title;
	}
	
	public String getValue(){
		return Value;
	}

}
