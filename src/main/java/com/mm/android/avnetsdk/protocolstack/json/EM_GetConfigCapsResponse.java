/*
 * Parses a device reply that lists encoding capabilities. The status byte at offset 12 gates
 * parsing, and the JSON after the 32-byte header must carry result true. Each entry under
 * params.caps becomes an EncodeCapabilities appended to mCapabilities. JSONObjectToEncodeCap reads
 * three MainFormat entries and one ExtraFormat entry. parseEncodeCapabilities fills each of these
 * with audio, video, bit-rate and profile values. Serialize is not used.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapabilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EM_GetConfigCapsResponse implements IPDU {

	public EM_GetConfigCapsResponse(){
		
	}
	public int mRetCode = 0;
	public boolean mRetResult = false;

	@Override
	public byte[] Serialize() {
		return null;
	}
	/**
	 * Never cleared, so a second Deserialize on the same object appends to the entries from the
	 * first. Entries added before a failure also remain.
	 */
	public List<EncodeCapabilities> mCapabilities = new ArrayList<EncodeCapabilities>();
	@Override
	public boolean Deserialize(byte[] serialize) {
		// Read as a signed byte. Only zero leads to parsing; any other code returns true with the
		// list untouched.
		mRetCode = serialize[12];
		
		if(mRetCode == 0){
			int nOffset = 32;
			
			int nLen =serialize.length - nOffset;
			String strContent;
			try {
				strContent = new String(serialize, nOffset, nLen, "utf-8");
				
				JSONObject object = new JSONObject(strContent);
				mRetResult = object.getBoolean("result");
				// A false result returns false before params is read. A missing "result" key
				// throws and is caught, which also returns false.
				if(!mRetResult){
					return false;
				}
				JSONObject paramsObject = object.getJSONObject("params");
				// "caps" may be one object or an array of objects. Any other type adds nothing,
				// yet the method still returns true.
				Object capObj = paramsObject.get("caps");

				if(capObj instanceof JSONObject){
					JSONObject jsonCap = (JSONObject)capObj;
					EncodeCapabilities encodeCap = JSONObjectToEncodeCap(jsonCap);
					mCapabilities.add(encodeCap);
				}else if(capObj instanceof JSONArray){
					JSONArray arr = (JSONArray)capObj;
					int length = arr.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonCap = arr.getJSONObject(i);
						EncodeCapabilities encodeCap = JSONObjectToEncodeCap(jsonCap);
						mCapabilities.add(encodeCap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
				
		return true;
	}
	
	private EncodeCapabilities JSONObjectToEncodeCap(JSONObject jsonObject) throws JSONException{
		EncodeCapabilities encodeCap = new EncodeCapabilities();
		// Takes exactly the first three MainFormat entries and the first ExtraFormat entry. Fewer
		// entries throw, and extra ones are ignored. mainFormat and extraFormat must already have
		// room for these indexes.
		for (int i = 0; i < 3; i++) {
			encodeCap.mainFormat[i] = new EncodeCapOption();
			JSONArray array = jsonObject.getJSONArray("MainFormat");
			JSONObject jsonOption = array.getJSONObject(i);
			parseEncodeCapabilities(encodeCap.mainFormat[i], jsonOption);
		}
		
		for (int i = 0; i < 1; i++) {
			encodeCap.extraFormat[i] = new EncodeCapOption();
			JSONArray array = jsonObject.getJSONArray("ExtraFormat");
			JSONObject jsonOption = array.getJSONObject(i);
			parseEncodeCapabilities(encodeCap.extraFormat[i], jsonOption);
		}
		return encodeCap;
		
	}

	private void parseEncodeCapabilities(EncodeCapOption encodeOption, JSONObject jsonOption) throws JSONException{
		// isNull is true for a missing key or a JSON null, so Audio is optional. When Audio is
		// present, its CompressionTypes array is required.
		if(!jsonOption.isNull("Audio")){
			JSONObject audio = jsonOption.getJSONObject("Audio");
			JSONArray compress = audio.getJSONArray("CompressionTypes");
			for (int j = 0; j < compress.length(); j++) {
				encodeOption.AudioCompressionTypes.add(compress.getString(j));
			}
			encodeOption.AudioMaxBufferTime = audio.optInt("MaxBufferTime", 0);
		}
		
		// Video is required, as are its CompressionTypes, ResolutionTypes, BitRateOptions and
		// FPSMax. A missing one throws and fails the whole reply.
		JSONObject video = jsonOption.getJSONObject("Video");
		
		JSONArray compress = video.getJSONArray("CompressionTypes");
		for (int j = 0; j < compress.length(); j++) {
			encodeOption.VideoCompressionTypes.add(compress.getString(j));
		}
		
		JSONArray resolution = video.getJSONArray("ResolutionTypes");
		for (int j = 0; j < resolution.length(); j++) {
			String strResol = resolution.getString(j);
			// Any resolution containing "5_1M" is replaced whole, so "5_1M" becomes
			// "5_1M(2560*1920)". Other strings pass through unchanged.
			if (strResol.contains("5_1M")){
				strResol="5_1M(2560*1920)";
			}
			encodeOption.VideoResolutionTypes.add(strResol);
			
		}
		
		JSONArray bitRate = video.getJSONArray("BitRateOptions");
		// Element 0 is the minimum and element 1 the maximum. An array with fewer than two entries
		// throws.
		encodeOption.BitRateMin = bitRate.getInt(0);
		encodeOption.BitRateMax = bitRate.getInt(1);
		
		encodeOption.FPSMax = video.getInt("FPSMax");
		encodeOption.MaxBufferTime = video.optInt("MaxBufferTime", 0);// if don't have MaxBufferTime,set default as 0
		encodeOption.MaxROICount = video.optInt("MaxROICount", 0);// if don't have MaxROICount,set default as 0
		encodeOption.Channle = video.optString("Channle",null);// if don't have Channle,set default as null
		// When no profile list is given, Baseline and Main are assumed. The H264Profile list is
		// added to, not reset.
		if(video.isNull("H264Profile")){
			encodeOption.H264Profile.add("Baseline");
			encodeOption.H264Profile.add("Main");
		}else{
			JSONArray profile = video.getJSONArray("H264Profile");
			for(int i = 0; i < profile.length(); i++){
				encodeOption.H264Profile.add(profile.getString(i));
			}
		}
	}

}
