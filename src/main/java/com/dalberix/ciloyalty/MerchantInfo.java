package com.dalberix.ciloyalty;

import java.io.Serializable;

/**
 * Basic merchant information data object. 
 */
public class MerchantInfo implements Serializable {
	/**
	 * Only the setters change active, token and accessToken, so a new instance starts inactive
	 * with both tokens null.
	 */
	private boolean active ;
	private String token ;
	private String merchantId ;
	private String merchantName ;
	private String paymentMethod ;
	private String paymentReference ;
	private String merchantCity ;
	private double latitude ;
	private double longitude ;
	private String accessToken ;
	
	
	/**
	 * Payment method and payment reference stay null with this constructor.
	 */
	public MerchantInfo(String merchantId, String merchantName, String merchantCity, double latitude, double longitude) {
		this.merchantId = merchantId ;
		this.merchantName = merchantName ;
		this.merchantCity = merchantCity ;
		this.latitude = latitude ;
		this.longitude = longitude ;
	}
	
	public MerchantInfo(String merchantId, String merchantName, String merchantCity, double latitude, double longitude,
			String paymentMethod, String paymentReference) {
		this(merchantId, merchantName, merchantCity, latitude, longitude) ;
		this.paymentMethod = paymentMethod ;
		this.paymentReference = paymentReference ;
	}
	
	public String getMerchantId() {
		return merchantId ;
	}
	
	public String getMerchantName() {
		return merchantName ;
	}
	
	public String getMerchantCity() {
		return merchantCity ;
	}
	
	public String getPaymentMethod() {
		return paymentMethod ;
	}
	
	public String getPaymentReference() {
		return paymentReference ;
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

	public void setToken(String token) {
		this.token = token ;
	}
}
