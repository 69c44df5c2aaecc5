/*
 * Converts camera encode settings between three forms: a packed binary record (ClassEncodeOption),
 * the Encode/EncodeOption object form, and JSON. binaryToEncode and encodeToBinary map between the
 * record and slot 0 of the main and extra streams, in opposite directions. They translate codec
 * and profile codes through the three static name tables by position, so the order of those tables
 * is the encoding. encodeToF5Json patches an existing JSON tree in place, while encodeToJSONObject
 * builds a new tree from all three slots of each format array.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeOption;
import com.mm.android.avnetsdk.utilty.ResolutionTransform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncodeManagerParser {
	/**
	 * A name's position in each table is the numeric code stored in ClassEncodeOption, so
	 * reordering or inserting entries changes the meaning of every stored code in both directions.
	 */
	private static String[] AudioCompression = {"G.711A", "PCM", "G.711Mu", "AMR", "AAC"};
	private static String[] VideoCompression = {"MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPG", "FCC-MPEG4", "H.264"};
	/**
	 * Profiles are stored 1-based: code 1 is "Baseline", code 4 is "High", and 0 means no profile.
	 */
	private static String[] H264Profile = {"Baseline", "Main", "Extended", "High"};
	/**
	 * Converts the records one by one through binaryToEncode and keeps their input order; an empty
	 * array gives an empty list.
	 */
	public static List<Encode> binaryToEncodeList(ClassEncodeOption[] classEncode, int videoStandard)
	{
		List<Encode> encodeList = new ArrayList<Encode>();
		for(int i = 0, len = classEncode.length; i < len; i++)
		{
			Encode encode = binaryToEncode(classEncode[i], videoStandard);
			encodeList.add(encode);
		}
		return encodeList;
	}
	
	/**
	 * Only slot 0 of mainFormat and extraFormat is filled here; the other slots and snapFormat are
	 * left as Encode creates them.
	 */
	public static Encode binaryToEncode(ClassEncodeOption classEncode, int videoStandard) {
		Encode encode = new Encode();
		encode.mainFormat[0] = new EncodeOption();
		encode.mainFormat[0].AudioEnable = classEncode.mainAudioEnable ==1;
		encode.mainFormat[0].VideoEnable = classEncode.mainVideoEnable ==1;
		// Codes past the end of the table clamp to the last name, so a main audio code of 9 gives
		// "AAC"; a negative code gives "G.711A".
		if (classEncode.mainAudioCompression >=0){
        	encode.mainFormat[0].AudioCompression = AudioCompression[(classEncode.mainAudioCompression>=AudioCompression.length)? AudioCompression.length -1:classEncode.mainAudioCompression] ;
        }else{
        	encode.mainFormat[0].AudioCompression = AudioCompression[0];
        }
		
        // Codes 8 and up clamp to "H.264", and a negative code falls back to entry 7, which is
        // also "H.264".
        if (classEncode.mainEncodeMode >=0){
        	encode.mainFormat[0].VideoCompression = VideoCompression[(classEncode.mainEncodeMode>=VideoCompression.length)?VideoCompression.length -1:classEncode.mainEncodeMode];   
        }else{
        	encode.mainFormat[0].VideoCompression = VideoCompression[7];   
        }
		// GetWidthHeight returns the width in element 0 and the height in element 1 for the size
		// code under the given video standard.
		int wh[]  = ResolutionTransform.GetWidthHeight(classEncode.mainImageSize, videoStandard);
		encode.mainFormat[0].VideoWidth = wh[0];
		encode.mainFormat[0].VideoHeight = wh[1];
		// Any nonzero control byte reads as "VBR".
		encode.mainFormat[0].VideoBitRateControl = classEncode.mainBitRateControl == 0 ? "CBR" : "VBR";
		encode.mainFormat[0].VideoBitRate = classEncode.mainusBitRate;
		encode.mainFormat[0].VideoFPS = classEncode.mainFrames;
		// Any interval other than 255 is replaced by twice the frame rate, so 25 fps gives a GOP
		// of 50; only 255 is copied as is.
		if (classEncode.mainIFrameInterval != 255){
			encode.mainFormat[0].VideoGOP = classEncode.mainFrames * 2;
		}
		else{
			encode.mainFormat[0].VideoGOP = classEncode.mainIFrameInterval;
		}
		encode.mainFormat[0].VideoQuality = classEncode.mainImgQlty;

		// Profile codes 1 to 4 map to H264Profile[code-1]; 0 or any out-of-range code leaves
		// VideoProfile untouched.
		if ((classEncode.mainProfile>=1) && classEncode.mainProfile < H264Profile.length+1) {
			encode.mainFormat[0].VideoProfile = H264Profile[classEncode.mainProfile-1];
		}
		// The extra stream repeats the main-stream mapping, using the record's unprefixed fields.
		encode.extraFormat[0] = new EncodeOption();
		encode.extraFormat[0].AudioEnable = classEncode.AudioEnable ==1;
		encode.extraFormat[0].VideoEnable = classEncode.VideoEnable ==1;
		// A non-positive extra audio index gives entry 0, "G.711A"; a negative extra video index
		// falls back to entry 7, "H.264", as on the main stream.
		if (classEncode.AudioCompression >0){
			encode.extraFormat[0].AudioCompression = AudioCompression[(classEncode.AudioCompression>=AudioCompression.length)?AudioCompression.length -1:classEncode.AudioCompression] ;
		}else{
			encode.extraFormat[0].AudioCompression = AudioCompression[0];
		}
		
		if (classEncode.EncodeMode >=0){
			encode.extraFormat[0].VideoCompression = VideoCompression[(classEncode.EncodeMode>=VideoCompression.length)? VideoCompression.length -1 :classEncode.EncodeMode];   
		}else{
			encode.extraFormat[0].VideoCompression = VideoCompression[7];   
		}
		int wh2[]  = ResolutionTransform.GetWidthHeight(classEncode.ImageSize,videoStandard);
		encode.extraFormat[0].VideoWidth = wh2[0];
		encode.extraFormat[0].VideoHeight = wh2[1];
		encode.extraFormat[0].VideoBitRateControl = classEncode.BitRateControl == 0 ? "CBR" : "VBR";
		encode.extraFormat[0].VideoBitRate = classEncode.usBitRate;
		encode.extraFormat[0].VideoFPS = classEncode.Frames;
		// Uses the same GOP rule as the main stream: 255 passes through, and anything else becomes
		// Frames * 2.
		if (classEncode.IFrameInterval != 255){
			encode.extraFormat[0].VideoGOP = classEncode.Frames * 2;
		}
		else{
			encode.extraFormat[0].VideoGOP= classEncode.IFrameInterval;
		}
		encode.extraFormat[0].VideoQuality = classEncode.ImgQlty;
		if ((classEncode.Profile>=1) && classEncode.Profile < H264Profile.length+1) {
			encode.extraFormat[0].VideoProfile = H264Profile[classEncode.Profile-1];
		}
		return encode;
	}
	
	/**
	 * Reverses binaryToEncode for slot 0 of the extra and main streams. A name found in none of
	 * the tables leaves the matching code as the new ClassEncodeOption has it.
	 */
	public static ClassEncodeOption encodeToBinary(Encode encode) {
		ClassEncodeOption classOption = new ClassEncodeOption();
		
        for (int index = 0, len = AudioCompression.length; index < len; index++) {
        	// Does a linear, case-sensitive search by exact name; the index found becomes the
        	// code.
        	if (AudioCompression[index].equals( encode.extraFormat[0].AudioCompression)) {
            	classOption.AudioCompression= (byte) index;
            	break;
    		}
		}
        
        classOption.AudioEnable = (byte) (encode.extraFormat[0].AudioEnable ? 1:0);
        // Only the exact string "CBR" gives 0; "VBR", any other text or null gives 1.
        classOption.BitRateControl = (byte) ("CBR".equals(encode.extraFormat[0].VideoBitRateControl) ? 0:1);    
        for (int index = 0, len = VideoCompression.length; index < len; index++) {
        	if (VideoCompression[index].equals(encode.extraFormat[0].VideoCompression)) {
            	classOption.EncodeMode= (byte) index;
            	break;
    		}
		}
        // The cast to byte keeps only the low 8 bits, so values above 127 wrap; for example, 200
        // fps is stored as -56.
        classOption.Frames = (byte) encode.extraFormat[0].VideoFPS;
        // The GOP is copied without the 255 handling used when decoding, so a decoded GOP of 50 is
        // written back as 50.
        classOption.IFrameInterval = encode.extraFormat[0].VideoGOP;
        classOption.ImageSize = (byte) ResolutionTransform.getImageSize(encode.extraFormat[0].VideoWidth,encode.extraFormat[0].VideoHeight);
        classOption.ImgQlty = (byte) encode.extraFormat[0].VideoQuality;
		// A null profile is written as 0; a non-null name that is not in H264Profile leaves
		// Profile as constructed.
		if (encode.extraFormat[0].VideoProfile != null) {
			for (int index = 0, len = H264Profile.length; index < len; index++) {
				if (H264Profile[index].equals(encode.extraFormat[0].VideoProfile)) {
					classOption.Profile = (byte) (index + 1);
					break;
				}
			}
		} else {
			classOption.Profile = 0;
		}
        classOption.usBitRate = encode.extraFormat[0].VideoBitRate;
        classOption.VideoEnable = (byte) (encode.extraFormat[0].VideoEnable ? 1:0);
        // Packs audio into bit 1 and video into bit 0: both on gives 3, audio only gives 2, video
        // only gives 1. This reads the two bytes assigned above, so they must be set first.
        classOption.AVEnable = (byte) ((classOption.AudioEnable << 1) | classOption.VideoEnable);
		
		// The main stream follows the same steps, using the main-prefixed fields.
		for (int index = 0, len = AudioCompression.length; index < len; index++) {
        	if (AudioCompression[index].equals( encode.mainFormat[0].AudioCompression) ) {
            	classOption.mainAudioCompression= (byte) index;
            	break;
    		}
		}
        classOption.mainAudioEnable = (byte) (encode.mainFormat[0].AudioEnable ? 1:0);
        classOption.mainBitRateControl = (byte) ("CBR".equals(encode.mainFormat[0].VideoBitRateControl) ? 0:1);
        for (int index = 0, len = VideoCompression.length; index < len; index++) {
        	if (VideoCompression[index].equals( encode.mainFormat[0].VideoCompression)) {
            	classOption.mainEncodeMode= (byte) index;
            	break;
    		}
		}
        classOption.mainFrames = (byte) encode.mainFormat[0].VideoFPS;
        classOption.mainIFrameInterval = encode.mainFormat[0].VideoGOP;
        classOption.mainImageSize = (byte) ResolutionTransform.getImageSize(encode.mainFormat[0].VideoWidth,encode.mainFormat[0].VideoHeight);
        classOption.mainImgQlty = (byte) encode.mainFormat[0].VideoQuality;
		if (encode.mainFormat[0].VideoProfile!=null) {
			for (int index = 0, len = H264Profile.length; index < len; index++) {
				if (H264Profile[index].equals(encode.mainFormat[0].VideoProfile)) {
					classOption.mainProfile = (byte) (index + 1);
					break;
				}
			}
		} else {
			classOption.mainProfile = 0;
		}
        classOption.mainusBitRate = encode.mainFormat[0].VideoBitRate;
        classOption.mainVideoEnable = (byte) (encode.mainFormat[0].VideoEnable ? 1:0);
        classOption.mainAVEnable = (byte) ((classOption.mainAudioEnable << 1) | classOption.mainVideoEnable);
        return classOption;
	}
	
    /**
     * Writes slot 0 of the main, extra and snap formats into an existing JSON tree. json must hold
     * an "Encode" object with "MainFormat", "ExtraFormat" and "SnapFormat" arrays, each with an
     * element 0, or the get calls throw JSONException.
     */
    public static void encodeToF5Json(Encode encode, JSONObject json) throws JSONException
    {
        JSONObject jsonEncode = json.getJSONObject("Encode");
        
        // The loop runs only for i = 0, so the i < 3 test below always passes and the snap format
        // is always written.
        for(int i = 0; i < 1; i++)
        {
        	EncodeOption mainEncode = encode.mainFormat[i];
        	parseEncodeF5(mainEncode, jsonEncode.getJSONArray("MainFormat").getJSONObject(i));
            
            EncodeOption extraEncode = encode.extraFormat[i];
            parseEncodeF5(extraEncode, jsonEncode.getJSONArray("ExtraFormat").getJSONObject(i));
            
            if(i < 3)
            {
                EncodeOption snapEncode = encode.snapFormat[i];
                parseEncodeF5(snapEncode, jsonEncode.getJSONArray("SnapFormat").getJSONObject(i));
            }
        }
    }

    /**
     * Overwrites only the enable flags and some video fields of an existing format object; the
     * audio settings and profile already in the JSON are kept. The enables are written as 1 or 0,
     * not as booleans, and an existing "Video" object is required.
     */
    private static void parseEncodeF5(EncodeOption encodeOption, JSONObject encodeObject) throws JSONException {
    	encodeObject.put("AudioEn", encodeOption.AudioEnable?1:0);
        encodeObject.put("VideoEn", encodeOption.VideoEnable?1:0);
        JSONObject encodeVideo = encodeObject.getJSONObject("Video");
        encodeVideo.put("Compression", encodeOption.VideoCompression);
        encodeVideo.put("Width", encodeOption.VideoWidth);
        encodeVideo.put("Height", encodeOption.VideoHeight);
        encodeVideo.put("FPS", encodeOption.VideoFPS);
        encodeVideo.put("BitRateControl", encodeOption.VideoBitRateControl);
        encodeVideo.put("Quality", encodeOption.VideoQuality);
        encodeVideo.put("BitRate", encodeOption.VideoBitRate);
		// The GOP already in the JSON decides: if it is not 255 it becomes FPS * 2 (25 fps gives
		// 50), otherwise 255 stays. getInt throws JSONException if GOP is absent or not a number,
		// and the option's VideoGOP is never read.
		if(encodeVideo.getInt("GOP") != 255)
            encodeVideo.put("GOP", encodeOption.VideoFPS* 2);
	}
    
    /**
     * Produces one JSON object per Encode, in list order; an empty list gives an empty array.
     */
    public static JSONArray encodeToJSONArray(List<Encode> encodeList) throws JSONException
    {
        JSONArray jsonArray = new JSONArray();
        for(Encode encode : encodeList)
        {
            JSONObject jsonObject = encodeToJSONObject(encode);
            jsonArray.put(jsonObject);
        }
        
        return jsonArray;
    }
    
    /**
     * Builds a new object with three entries in each of MainFormat, ExtraFormat and SnapFormat.
     * Each format array of encode must therefore have at least three elements, and none may be
     * null, since insertEncodeOption reads their fields.
     */
    public static JSONObject encodeToJSONObject(Encode encode) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        
        JSONArray mainArray = new JSONArray();
        JSONArray extraArray = new JSONArray();
        JSONArray snapArray = new JSONArray();
        
        for(int i = 0; i < 3; i++)
        {
            JSONObject main = new JSONObject();
            
            EncodeOption mainOption = encode.mainFormat[i];
            insertEncodeOption(main, mainOption);
            
            // put(i, ...) sets position i, so filling 0, 1 and 2 in order gives a dense
            // three-element array.
            mainArray.put(i, main);
        }
        
        for(int i = 0; i < 3; i++)
        {
            JSONObject extra = new JSONObject();
            
            EncodeOption extraOption = encode.extraFormat[i];
            insertEncodeOption(extra, extraOption);
            
            extraArray.put(i, extra);
        }
        
        for(int i = 0; i < 3; i++)
        {
            JSONObject snap = new JSONObject();
            
            EncodeOption snapOption = encode.snapFormat[i];
            insertEncodeOption(snap, snapOption);
            
            snapArray.put(i, snap);
        }
        
        jsonObject.put("MainFormat", mainArray);
        jsonObject.put("ExtraFormat", extraArray);
        jsonObject.put("SnapFormat", snapArray);
        
        return jsonObject;
    }
    
    /**
     * Writes the enables as JSON booleans and the audio and video settings in nested "Audio" and
     * "Video" objects. org.json drops a key whose put value is null, so a null VideoProfile, for
     * example, leaves out "Profile".
     */
    private static void insertEncodeOption(JSONObject jsonObject, EncodeOption option) throws JSONException
    {
        jsonObject.put("AudioEnable", option.AudioEnable);
        jsonObject.put("VideoEnable", option.VideoEnable);
        
        JSONObject audio = new JSONObject();
        audio.put("Compression", option.AudioCompression);
        audio.put("Frequency", option.AudioFrequency);
        audio.put("Depth", option.AudioDepth);
        audio.put("PacketPeriod", option.AudioPacketPeriod);
        audio.put("Mode", option.AudioMode);
        audio.put("Pack", option.AudioPack);
        jsonObject.put("Audio", audio);
             
        JSONObject video = new JSONObject();
        video.put("Compression", option.VideoCompression);
        video.put("Width", option.VideoWidth);
        video.put("Height", option.VideoHeight);
        video.put("CustomResolutionName", option.VideoCustomResolutionName);
        video.put("BitRateControl", option.VideoBitRateControl);
        video.put("BitRate", option.VideoBitRate);
        video.put("Size", option.VideoSize);
        video.put("FPS", option.VideoFPS);
		// When VideoGOP is 255 the "GOP" key is left out; any other value is replaced by FPS * 2,
		// so 30 fps writes 60.
		if(option.VideoGOP != 255)
		    video.put("GOP", option.VideoFPS * 2);
        video.put("QualityRange", option.VideoQualityRange);
        video.put("Quality", option.VideoQuality);
        video.put("Pack", option.VideoPack);
        video.put("Profile", option.VideoProfile);
		
        jsonObject.put("Video", video);
    }
}
