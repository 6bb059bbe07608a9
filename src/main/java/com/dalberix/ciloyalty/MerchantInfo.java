/*
 * Serializable value object for a merchant. Identity, name, phone, location and payment settings
 * are fixed at construction. The active flag, token and access token can be changed later through
 * setters.
 */
package com.dalberix.ciloyalty;

import java.io.Serializable;

/**
 * Basic merchant information data object. 
 */
public class MerchantInfo implements Serializable {
	/**
	 * False until setActive is called, because neither constructor sets it.
	 */
	private boolean active ;
	/**
	 * Separate from accessToken; both stay null until their setters run.
	 */
	private String token ;
	private String merchantId ;
	private String merchantName ;
	private String paymentUsername ;
	private String paymentCurrency ;
	private String phoneNumber ;
	/**
	 * Stored as given; there is no range check on latitude or longitude.
	 */
	private double latitude ;
	private double longitude ;
	private String accessToken ;
	
	
	/**
	 * Payment username and currency stay null with this constructor.
	 */
	public MerchantInfo(String merchantId, String merchantName, String phoneNumber, double latitude, double longitude) {
		this.merchantId = merchantId ;
		this.merchantName = merchantName ;
		this.phoneNumber = phoneNumber ;
		this.latitude = latitude ;
		this.longitude = longitude ;
	}
	
	/**
	 * Chains to the five-argument constructor, then sets only the two payment fields.
	 */
	public MerchantInfo(String merchantId, String merchantName, String phoneNumber, double latitude, double longitude,
			String paymentUsername, String paymentCurrency) {
		this(merchantId, merchantName, phoneNumber, latitude, longitude) ;
		this.paymentUsername = paymentUsername ;
		this.paymentCurrency = paymentCurrency ;
	}
	
	public String getMerchantId() {
		return merchantId ;
	}
	
	public String getMerchantName() {
		return merchantName ;
	}
	
	public String getPhoneNumber() {
		return phoneNumber ;
	}
	
	public String getPaymentUsername() {
		return paymentUsername ;
	}
	
	public String getPaymentCurrency() {
		return paymentCurrency ;
	}
	
	public double getLatitude() {
		return this.latitude ;
	}
	
	public double getLongitude() {
		return this.longitude ;
	}
	
	public boolean isActive() {
		return active ;
	}

	public void setActive(boolean active) {
		this.active = active ;
	}

	public String getAccessToken() {
		return accessToken ;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken ;
	}

	public String getToken() {
		return token ;
	}

	/**
	 * Overwrites any earlier token; there is no check for null or empty.
	 */
	public void setToken(String token) {
		this.token = token ;
	}
}
