/*
 * Holds registration data for a DDNS account; toString turns it into the JSON text that
 * DDNSHelper.userRegister sends as gsonStr.
 */
package com.mm.android.ddns;

import org.json.JSONException;
import org.json.JSONObject;

public class DDNSUser {

	public String userName;
	public String password;
	public String realName;
	public int country;
	public String companyName;
	public String companyAddress;

	public String phone;

	public int isSendEmail;
	public int enableStat;

	/**
	 * Putting a null string removes that key, so unset fields are left out of the JSON, and a
	 * JSONException is only printed.
	 */
	@Override
	public String toString() {

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("userName", userName);
			jObj.put("password", password);
			jObj.put("realName", realName);
			jObj.put("country", country);
			jObj.put("companyName", companyName);
			jObj.put("companyAddress", companyAddress);
			jObj.put("phone", phone);
			jObj.put("isSendEmail", isSendEmail);
			jObj.put("enableStat", enableStat);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj.toString();
	}
}
