/*
 * Wraps SOAP 1.1 calls, made with ksoap2, to DDNS web services for account actions (register,
 * change or reset password) and device lookups. Each public method builds a SoapObject in
 * NAMESPACE and puts it in an envelope. It then posts the envelope with a TIME_OUT transport to a
 * URL that getUserURL or getDeviceURL picks from a DEVICE_* type. Replies carry a "return" or
 * "errorCode" value that is either an integer status or JSON. Device data becomes DDNSDevice
 * objects, and bare domain names get the DEVICE_QUICK or DEVICE_DAHUA suffix appended. Exceptions
 * are caught and turned into -1 or null, and instances share nothing but constants and the lazily
 * created singleton.
 */
package com.mm.android.ddns;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DDNSHelper {
	/**
	 * DEVICE_* values choose the service host in getDeviceURL/getUserURL and, in the device
	 * parsers, whether credentials are read or a domain suffix is appended.
	 */
	public static final int DEVICE_P2P = 0;
	public static final int DEVICE_QUICK = 1;
	public static final int DEVICE_DAHUA = 2;
	public static final int DEVICE_P2P_IP  = 3;

	private static final String P2PURL = "www.p2p-cloud.example";
	private static final String QUICKURL = "www.ddns-a.example";
	private static final String DAHUAURL = "www.ddns-b.example";
	private static final String SUPERUSER = "admin@vendor.example";
	/**
	 * Suffixes appended to bare domain names from the matching service, and stripped from input in
	 * getDeviceByDomainName before the lookup is sent.
	 */
	public static final String DAHUASTR = ".ddns-b.example";
	public static final String QUICKSTR = ".ddns-a.example";

	private static final String NAMESPACE = "http://webservice.ddns.vendor.example/";
	/**
	 * Milliseconds handed to every HttpTransportSE created here.
	 */
	private static final int TIME_OUT = 5000;

	private static DDNSHelper mInstance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static DDNSHelper getInstance(){
		if(null == mInstance){
			mInstance = new DDNSHelper();
		}
		
		return mInstance;
	}
	
	/**
	 * Protected so that outside code obtains the instance through getInstance while subclasses can
	 * still call it.
	 */
	protected DDNSHelper() {
	}
	
	private static final String[] COUNTRYS = { "China", "US", "Spain", "UK",
			"Russia", "Canada", "Afghanistan", "Bangladesh", "Bhutan",
			"Burma", "Cambodia", "India", "Indonesia", "Japan", "Laos",
			"Malaysia", "Maldives", "Mongolia", "Nepal", "NorthKorea",
			"Pakistan", "Philippines", "Singapore", "SouthKorea", "SriLanka",
			"Thailand", "Turkey", "Vietnam", "Brunei", "Palestine", "Sikkim",
			"Albania", "Austria", "Belgium", "Bulgaria", "Croatia", "Cyprus",
			"Denmark", "Finland", "France", "Germany", "Greece", "Hungary",
			"Iceland", "Ireland", "Italy", "Liechtenstein", "Luxembourg",
			"Macedonia", "Malta", "Monaco", "Netherlands", "Norway", "Poland",
			"Portugal", "Romania", "SanMarino", "Slovenia", "Sweden",
			"Switzerland", "Yugoslavia", "Australien", "Fidschi", "Kiribati",
			"Nauru", "Neuseeland", "PapuaNeuguinea", "Salomonen", "Tonga",
			"Vanuatu", "Westsamoa", "Anguilla", "Argentina", "TheBahamas",
			"Barbados", "Belize", "Bermuda", "Bolivia", "Brazil",
			"BritishVirginIslands", "Canada", "Chile", "Colombia", "CostaRica",
			"Cuba", "DominicanRepublic", "Ecuador", "ElSalvador",
			"GreenlandNuuk", "Grenada", "Guadeloupe", "Guatemala", "Guyana",
			"Haiti", "Honduras", "Jamaica", "Martinique", "Mexico",
			"Montserrat", "Nicaragua", "Panama", "Paraguay", "Peru",
			"PuertoRico", "StLucia", "StVincentandtheGrenadines", "Suriname",
			"TrinidadandTobago", "Uruguay", "Venezuela", "VirginIslands",
			"Algeria", "Angola", "Benin", "Botswana", "Burundi", "Cameroon",
			"CentralAfricanRepublic", "Chad", "CongoRep", "Djibouti", "Egypt",
			"EquatorialGuinea", "Eritrea", "Ethiopia", "Gabon", "TheGambia",
			"Ghana", "Guinea", "GuineaBissau", "Kenya", "Lesotho", "Liberia",
			"Libya", "Madagasca", "Malawi", "Mali", "Mauritius", "Mauritania",
			"Morocco", "Mozambique", "Namibia", "Niger", "Nigeria", "Reunion",
			"RepublicoftheCongo", "Rwanda", "SaoTomeandPrincipe", "Senegal",
			"Seychelles", "SierraLeone", "Somalia", "SouthAfrica", "Sudan",
			"Swaziland", "Tanzania", "Togo", "Tunisia", "Uganda",
			"WesternSahara", "Zambia", "Zimbabwe" };

	
	/**
	 * Returns the array itself, not a copy, so a caller that writes into it changes what every
	 * later caller sees.
	 */
	public String[] getCountrys(){
		return COUNTRYS;
	}
	
	/**
	 * Sends ddnsUser as the JSON text from DDNSUser.toString, plus SUPERUSER, language and flag,
	 * to the RegisterInterface service chosen by type. Returns the server's integer "return"
	 * value, 0 when the reply body is null, or -1 on any exception.
	 */
	public int userRegister(DDNSUser ddnsUser, String language, int flag,
			int type) {
		int result = 0;
		String methodName = "userRegister";
		String gsonStr = "gsonStr";
		String superName = "superName";
		String mlanguage = "language";
		String mflag = "flag";

		SoapObject soapobject = new SoapObject(NAMESPACE, methodName);
		soapobject.addProperty(gsonStr, ddnsUser.toString());
		soapobject.addProperty(superName, SUPERUSER);
		soapobject.addProperty(mlanguage, language);
		soapobject.addProperty(mflag, flag);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// The transport serializes bodyOut into the request, so it has to be set before call.
		soapEnvelope.bodyOut = soapobject;

		String url = getUserURL(type);
		HttpTransportSE aht = new HttpTransportSE(url,TIME_OUT);

		try {
			// Blocks until a reply arrives or TIME_OUT expires; network errors, timeouts and
			// main-thread network use on Android all throw and end in the catch below.
			aht.call(null, soapEnvelope);
			SoapObject responseBody = (SoapObject) soapEnvelope.bodyIn;

			if (responseBody != null) {
				String rs = responseBody.getPropertyAsString("return");

				// A non-numeric reply throws NumberFormatException, which the catch maps to -1
				// like a network failure.
				result = Integer.parseInt(rs);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	/**
	 * Same request/response pattern as userRegister: the integer "return" value, 0 for a null
	 * body, -1 on any exception.
	 */
	public int updatePassword(final String oldPassword,
			final String userName, final String newPassword, int type) {
		int result = 0;
		String methodName = "updatePassword";
		String moldPassword = "oldPassword";
		String muserName = "userName";
		String mnewPassword = "newPassword";

		SoapObject soapobject = new SoapObject(NAMESPACE, methodName);
		soapobject.addProperty(moldPassword, oldPassword);
		soapobject.addProperty(muserName, userName);
		soapobject.addProperty(mnewPassword, newPassword);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.bodyOut = soapobject;

		String url = getUserURL(type);
		HttpTransportSE aht = new HttpTransportSE(url,TIME_OUT);

		try {
			aht.call(null, soapEnvelope);
			SoapObject responseBody = (SoapObject) soapEnvelope.bodyIn;

			if (responseBody != null) {
				String rs = responseBody.getPropertyAsString("return");
				result = Integer.parseInt(rs);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	/**
	 * Sends userName and language to the RegisterInterface service; the return codes follow
	 * userRegister's scheme.
	 */
	public int forgetPassword(final String userName, String language, int type) {
		int result = 0;
		String methodName = "forgetPassword";
		String muserName = "userName";
		String mlanguage = "language";

		SoapObject soapobject = new SoapObject(NAMESPACE, methodName);
		soapobject.addProperty(muserName, userName);
		soapobject.addProperty(mlanguage, language);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.bodyOut = soapobject;

		String url = getUserURL(type);
		HttpTransportSE aht = new HttpTransportSE(url, TIME_OUT);

		try {
			aht.call(null, soapEnvelope);
			SoapObject responseBody = (SoapObject) soapEnvelope.bodyIn;

			if (responseBody != null) {
				String rs = responseBody.getPropertyAsString("return");
				result = Integer.parseInt(rs);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}
	
	/**
	 * @return -1 on error, 0 on success, otherwise the error code sent by the server
	 */
	public int getDDNSDeviceList(final String email, final String password,
			final List<DDNSDevice> outDeviceList, int deviceType) {
		int result = 0;
		// A null output list fails at once with -1, before any network traffic.
		if (null == outDeviceList) {
			result = -1;
		} else {
			String methodName = "getDeviceList";
			String memail = "email";
			String mpassword = "password";

			SoapObject soapobject = new SoapObject(NAMESPACE, methodName);
			soapobject.addProperty(memail, email);
			soapobject.addProperty(mpassword, password);

			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			soapEnvelope.bodyOut = soapobject;

			// deviceType picks the host here and also decides, per item below, whether credentials
			// are read or a suffix is appended.
			String url = getDeviceURL(deviceType);
			HttpTransportSE aht = new HttpTransportSE(url,TIME_OUT);

			try {
				aht.call(null, soapEnvelope);
				final SoapObject responseBody = (SoapObject) soapEnvelope.bodyIn;
				if (responseBody != null) {
					// The first property is a container whose "errorCode" holds the status; on
					// success, device items follow it in the same container.
					SoapObject soapObj = (SoapObject) responseBody
							.getProperty(0);
					if (soapObj != null) {
						int rs = Integer.parseInt(soapObj
								.getPropertyAsString("errorCode"));
						switch (rs) {
						case 0:
							result = 0;
							int len = soapObj.getPropertyCount();
							// Starts at 1 and runs to getPropertyCount()-1; a container with 3
							// properties yields items 1 and 2, and one with a single property adds
							// nothing.
							int index = 1;
							while (index < len) {
								SoapObject ddnsItem = (SoapObject) soapObj
										.getProperty(index);
								String devName = ddnsItem
										.getPropertyAsString("devname");
								String domainName = ddnsItem
										.getPropertyAsString("domainName");
								// The item's "port" ends up in device.port below, not in
								// device.rtspport.
								int rtspport = Integer.parseInt(ddnsItem
										.getPropertyAsString("port"));
								String loginUserName = "";
								String loginUserPassword = "";
								// The safe accessor keeps a missing devSequence from throwing,
								// unlike the getPropertyAsString reads around it.
								String devSequence = ddnsItem.getPropertySafelyAsString("devSequence");
								final DDNSDevice device = new DDNSDevice();
								device.url = domainName;
								// Only DEVICE_P2P and DEVICE_P2P_IP read login credentials; for
								// other types they stay "". DEVICE_DAHUA and DEVICE_QUICK append
								// their suffix when it is missing, so "cam1" becomes
								// "cam1.ddns-b.example".
								switch (deviceType) {
								case DEVICE_P2P:
									loginUserName = ddnsItem
											.getPropertyAsString("loginUserName");
									loginUserPassword = ddnsItem
											.getPropertyAsString("loginUserPassword");
									break;
								case DEVICE_DAHUA:
									if (!domainName.endsWith(DAHUASTR)) {
										device.url = device.url + DAHUASTR;
									}
									break;
								case DEVICE_QUICK:
									if (!domainName.endsWith(QUICKSTR)) {
										device.url = device.url + QUICKSTR;
									}
									break;
								case DEVICE_P2P_IP:
									loginUserName = ddnsItem
											.getPropertyAsString("loginUserName");
									loginUserPassword = ddnsItem
											.getPropertyAsString("loginUserPassword");
									break;
								default:
									break;
								}

								// ksoap2 renders an empty element as "anyType{}"; in that case the
								// name falls back to the possibly suffixed url.
								if(devName.equals("anyType{}")) {
									devName = device.url;
								}
								device.devSequence = devSequence;
								device.devname = devName;
								device.port = rtspport;
								device.loginUserName = loginUserName;
								device.loginUserPassword = loginUserPassword;

								// Items are appended without clearing the list. If an item fails
								// to parse, the items added before it stay in the list even though
								// the result becomes -1.
								outDeviceList.add(device);
								index++;
							}
							break;
						// Every non-zero errorCode is passed through unchanged as the result;
						// cases 1 and 2 return the same value the default would.
						case 1:
							result = 1;
							break;
						case 2:
							result = 2;
							break;
						default:
							result = rs;
							break;
						}
					}
				} else {
					// A null body gives -1, whereas a null first property leaves the result at 0
					// with nothing added.
					result = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		}

		return result;
	}

	/**
	 * Lowercases the domain, picks the service by suffix and strips it: "Cam1.DDNS-B.example"
	 * becomes "cam1" sent to DEVICE_DAHUA. A domain with neither suffix goes unchanged to
	 * DEVICE_QUICK, and a null domain throws here, outside the try. Returns null when there is no
	 * match or an error.
	 */
	public DDNSDevice getDeviceByDomainName(final String domain) {
		DDNSDevice device = null;

		String methodName = "getDeviceByDomainName";
		String mdomain = "domainName";
		String muser = "userName";

		int type = DEVICE_QUICK;
		String domainName = domain.toLowerCase(Locale.US);
		if (domainName.contains(DAHUASTR)) {
			domainName = domainName.replace(DAHUASTR, "");
			type = DEVICE_DAHUA;
		} else if (domainName.contains(QUICKSTR)) {
			domainName = domainName.replace(QUICKSTR, "");
			type = DEVICE_QUICK;
		}

		SoapObject soapobject = new SoapObject(NAMESPACE, methodName);
		soapobject.addProperty(mdomain, domainName);
		// The userName property is sent with a null value.
		soapobject.addProperty(muser, null);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.bodyOut = soapobject;

		String url = getDeviceURL(type);
		HttpTransportSE aht = new HttpTransportSE(url, TIME_OUT);

		try {
			aht.call(null, soapEnvelope);
			SoapObject responseBody = (SoapObject) soapEnvelope.bodyIn;

			if (responseBody != null) {
				String rs = responseBody.getPropertyAsString("return");
				// "anyType{}" is an empty "return" and means no device; any other text is parsed
				// as a JSON device record.
				if (rs.equals("anyType{}")) {
					device = null;
				} else {
					JSONObject jObj = new JSONObject(rs);
					device = jsonToDDNSDevice(jObj, type);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return device;
	}

	/**
	 * Queries the DEVICE_P2P host first and falls back to the DEVICE_P2P_IP host only when the
	 * first attempt yields null, whether from no match or from an error.
	 */
	public DDNSDevice getDeviceBySequence(String devSequence) {
		DDNSDevice device = null;

		String methodName = "getDeviceByDevSequence";
		String mSequence = "devSequence";
		String muser = "userName";

		SoapObject soapobject = new SoapObject(NAMESPACE, methodName);
		soapobject.addProperty(mSequence, devSequence);
		soapobject.addProperty(muser, null);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.bodyOut = soapobject;

		String url = getDeviceURL(DEVICE_P2P);
		// The same envelope is reused for the fallback, so the second call overwrites bodyIn from
		// the first.
		device = getDeviceBySequence(soapEnvelope, url);
		if (device == null) {
			url = getDeviceURL(DEVICE_P2P_IP);
			device = getDeviceBySequence(soapEnvelope, url);
		}
		
		return device;
	}
	
	/**
	 * Parses with DEVICE_P2P so that no domain suffix is appended; any exception is printed and
	 * null is returned.
	 */
	private DDNSDevice getDeviceBySequence(SoapSerializationEnvelope soapEnvelope, String mUrl) {
		DDNSDevice device = null;
		HttpTransportSE aht = new HttpTransportSE(mUrl, TIME_OUT);

		try {
			aht.call(null, soapEnvelope);
			SoapObject responseBody = (SoapObject) soapEnvelope.bodyIn;

			if (responseBody != null) {
				String rs = responseBody.getPropertyAsString("return");
				if (rs.equals("anyType{}")) {
					device = null;
				} else {
					JSONObject jObj = new JSONObject(rs);
					device = jsonToDDNSDevice(jObj, DEVICE_P2P);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return device;
	}
	
	/**
	 * getString/getLong throw JSONException when devname, ipAddress, domainName or validdays is
	 * missing, while the opt* reads default to 0 or "". A suffix is added only when it is absent,
	 * so "cam1.ddns-a.example" stays unchanged for DEVICE_QUICK.
	 */
	private DDNSDevice jsonToDDNSDevice(JSONObject jObj, int type)
			throws JSONException {
		final DDNSDevice device = new DDNSDevice();
		device.devname = jObj.getString("devname");
		device.httpport = jObj.optInt("httpport");
		device.ip = jObj.getString("ipAddress");
		device.port = jObj.optInt("port");
		device.rtspport = jObj.optInt("rtspport");
		device.url = jObj.getString("domainName");
		device.validdays = jObj.getLong("validdays");
		device.devSequence = jObj.optString("devSequence");

		switch (type) {
		case DEVICE_QUICK:
			if (!device.url.endsWith(QUICKSTR)) {
				device.url = device.url + QUICKSTR;
			}
			break;
		case DEVICE_DAHUA:
			if (!device.url.endsWith(DAHUASTR)) {
				device.url = device.url + DAHUASTR;
			}
			break;
		default:
			break;
		}

		return device;
	}

	/**
	 * Formats the DEVICE_* type's host into the GetDeviceInterface WSDL URL; DEVICE_P2P_IP uses a
	 * fixed IP literal instead of a hostname.
	 */
	private String getDeviceURL(int type) {
		String host = "http://%s/webservice/GetDeviceInterface?wsdl";
		switch (type) {
		case DEVICE_P2P:
			host = String.format(host, P2PURL);
			break;
		case DEVICE_QUICK:
			host = String.format(host, QUICKURL);
			break;
		case DEVICE_DAHUA:
			host = String.format(host, DAHUAURL);
			break;
		case DEVICE_P2P_IP :
			host = String.format(host, "203.0.113.12");
		default:
			break;
		}

		return host;
	}

	/**
	 * Formats the host for DEVICE_P2P, DEVICE_QUICK or DEVICE_DAHUA into the RegisterInterface
	 * WSDL URL.
	 */
	private String getUserURL(int type) {
		String host = "http://%s/webservice/RegisterInterface?wsdl";
		switch (type) {
		case DEVICE_P2P:
			host = String.format(host, P2PURL);
			break;
		case DEVICE_QUICK:
			host = String.format(host, QUICKURL);
			break;
		case DEVICE_DAHUA:
			host = String.format(host, DAHUAURL);
			break;
		default:
			break; 
		}

		return host;
	}

}
