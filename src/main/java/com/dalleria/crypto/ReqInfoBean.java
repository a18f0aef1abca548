/*
 * Holds one request item as name, value and address strings, set and read through plain accessors
 * with no checks.
 */
package com.dalleria.crypto;

public final class ReqInfoBean 
{
	
	private String	name;
	private String  value;
	private String  address;

	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	public String getName()
	{
		return name;
	}
	public String getValue()
	{
		return value;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
