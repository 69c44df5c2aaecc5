// Stand-in for the vendor SDK's CM_GetConfigEncodeResponse: the F6 "Encode" config: [12] return code, params
// "table" holding
// one encode object per channel (MainFormat, ExtraFormat, SnapFormat as EncodeManagerParser writes them).
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeOption;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CM_GetConfigEncodeResponse implements IPDU {
	public int mRetCode = 0;
	public List<Encode> mEncodeList = new ArrayList<Encode>();

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		mRetCode = serialize[12];
		if (mRetCode != 0) {
			return false;
		}
		try {
			JSONObject params = new JSONObject(new String(serialize, 32, serialize.length - 32, StandardCharsets.UTF_8)).getJSONObject("params");
			JSONArray tables = params.optJSONArray("table");
			if (tables == null) {
				tables = new JSONArray().put(params.getJSONObject("table"));
			}
			for (int i = 0; i < tables.length(); i++) {
				mEncodeList.add(toEncode(tables.getJSONObject(i)));
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	// Reads the F6 form ("AudioEnable", "Audio", "Video") and the F5 form ("AudioEn", "Video").
	public static Encode toEncode(JSONObject json) {
		Encode encode = new Encode();
		readFormats(json.optJSONArray("MainFormat"), encode.mainFormat);
		readFormats(json.optJSONArray("ExtraFormat"), encode.extraFormat);
		readFormats(json.optJSONArray("SnapFormat"), encode.snapFormat);
		return encode;
	}

	private static void readFormats(JSONArray array, EncodeOption[] options) {
		for (int i = 0; array != null && i < Math.min(array.length(), options.length); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json == null) {
				continue;
			}
			EncodeOption option = new EncodeOption();
			option.AudioEnable = json.optBoolean("AudioEnable") || json.optInt("AudioEn") == 1;
			option.VideoEnable = json.optBoolean("VideoEnable") || json.optInt("VideoEn") == 1;
			JSONObject audio = json.optJSONObject("Audio");
			if (audio != null) {
				option.AudioCompression = audio.optString("Compression", null);
				option.AudioFrequency = audio.optInt("Frequency");
				option.AudioDepth = audio.optInt("Depth");
				option.AudioPacketPeriod = audio.optInt("PacketPeriod");
				option.AudioMode = audio.optInt("Mode");
				option.AudioPack = audio.optString("Pack", null);
			}
			JSONObject video = json.optJSONObject("Video");
			if (video != null) {
				option.VideoCompression = video.optString("Compression", null);
				option.VideoWidth = video.optInt("Width");
				option.VideoHeight = video.optInt("Height");
				option.VideoCustomResolutionName = video.optString("CustomResolutionName", null);
				option.VideoBitRateControl = video.optString("BitRateControl", null);
				option.VideoBitRate = video.optInt("BitRate");
				option.VideoSize = video.optString("Size", null);
				option.VideoFPS = video.optInt("FPS");
				option.VideoGOP = video.optInt("GOP", 255);
				option.VideoQualityRange = video.optInt("QualityRange");
				option.VideoQuality = video.optInt("Quality");
				option.VideoPack = video.optString("Pack", null);
				option.VideoProfile = video.optString("Profile", null);
			}
			options[i] = option;
		}
	}
}
