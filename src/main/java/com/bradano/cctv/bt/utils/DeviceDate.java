package com.bradano.cctv.bt.utils;

import java.util.Date;

public class DeviceDate {

	/*
	 * Attribute container
	 */
	private Date _given_date;
	private Date _raysharp_date;
	private Date _dahua_date;
	
	/**
	 * Private constructor
	 */
	@SuppressWarnings("unused")
	private DeviceDate(){
		
	}
	
	/**
	 * DeviceDate constructor
	 * 
	 * @param given_date
	 * @param raysharp_date 
	 * @param dahua_date
	 */
	public DeviceDate(Date given_date, Date raysharp_date, Date dahua_date)
	{
		this._given_date     = given_date;
		this._raysharp_date  = raysharp_date;
		this._dahua_date     = dahua_date;
	}
	
	/**
	 * Get the given date
	 * 
	 * @return Date
	 */
	public Date getGivenDate()
	{
		return this._given_date     ;
	}
	
	/**
	 * Get the raysharp date
	 * 
	 * @return Date
	 */
	public Date getRaysharpDate()
	{
		return this._raysharp_date  ;
	}
	
	/**
	 * Get the dahua date
	 * 
	 * @return Date
	 */	
	public Date getDahuaDate()
	{
		return this._dahua_date     ;
	}
	
}
