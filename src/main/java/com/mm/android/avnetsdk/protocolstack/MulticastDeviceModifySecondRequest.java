/*
 * Builds the same configuration packet as the first modify request, but with a password encoded
 * from the device's challenge. authorityType selects the encoding: null, empty or "default" uses
 * an MD5 digest over random and realm, "OldDigest" sends the plain password and "Basic" sends
 * Base64 of user and password. lanDev, random, realm and encryption must all be set before
 * Serialize, and the header and length layout match the other discovery packets.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.LanDevice;
import com.mm.android.avnetsdk.utilty.Base64;
import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class MulticastDeviceModifySecondRequest implements IPDU {
	public LanDevice lanDev;
	public String random;
	public String realm;
	public String encryption;
	@Override
	public byte[] Serialize() {
		byte[] body = null;
		try {
			JSONObject sample = new JSONObject();
			sample.put("method", "DHDiscover.setConfig");
			sample.put("mac", lanDev.MAC);
			JSONObject params = new JSONObject();
			JSONObject deviceConfig = new JSONObject();
			params.put("deviceConfig", deviceConfig);
			JSONObject IPV4Address = new JSONObject();
			IPV4Address.put("DefaultGateway", lanDev.IPV4.gateway);
			IPV4Address.put("DhcpEnable", lanDev.IPV4.DHCPEnable);
			IPV4Address.put("IPAddress", lanDev.IPV4.IPAddress);
			IPV4Address.put("SubnetMask", lanDev.IPV4.subnetMask);
			deviceConfig.put("IPv4Address", IPV4Address);
			deviceConfig.put("Port", lanDev.port);
			
			params.put("userName", lanDev.username);
			params.put("authorityType", encryption);
			String encryptionPWD = null;
			if (encryption == null || encryption.isEmpty()
					|| encryption.equalsIgnoreCase("default")) {
				// Only this branch uses random and realm, so they matter only for the digest form.
				encryptionPWD = getMD5Password(lanDev.username,lanDev.password, random, realm);
			} else if (encryption.equalsIgnoreCase("OldDigest")) {
				encryptionPWD = lanDev.password;
			}else if (encryption.equalsIgnoreCase("Basic")) {
				encryptionPWD = getBase64Password(lanDev.username,lanDev.password);
			}
			// Any other authority type leaves encryptionPWD null, and org.json's put with a null
			// value removes the key, so no password is sent.
			params.put("password", encryptionPWD);
			sample.put("params", params);
			body = sample.toString().getBytes();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int nLength = body.length + 32;
		byte[] data = new byte[nLength];
		data[0] = 0x20;
		data[4] = 0x44;
		data[5] = 0x48;
		data[6] = 0x49;
		data[7] = 0x50;
		ExtByte.DWORD(data, 16, body.length);
		ExtByte.DWORD(data, 24, body.length);
		System.arraycopy(body, 0, data, 32, body.length);
		return data;
	}
	
	private String getMD5Password(String username,String password, String random,
			String realm) {
		// Two rounds of MD5, each as uppercased hex: first H1 = MD5("user:realm:password"), then
		// MD5("user:random:H1"); e.g. user admin, realm R and random N hash "admin:R:pw" and then
		// "admin:N:" plus that hash.
		String md5Password = username + ":" + realm + ":" + password;
		String password_a = username + ":" + random + ":" + MD5.get32MD5(md5Password).toUpperCase();
		return MD5.get32MD5(password_a).toUpperCase();
	}

	private String getBase64Password(String username, String password) {
		// Base64 of "username:password" with no digest.
		return Base64.encode(username+":"+password);
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}



}
