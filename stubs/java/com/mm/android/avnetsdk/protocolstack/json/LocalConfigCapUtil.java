// Stand-in for the vendor SDK's LocalConfigCapUtil: encode capabilities worked out on the phone for devices
// that cannot
// report them: codec and resolution names from the device masks, frame rates from the DSP budget.
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;
import com.mm.android.avnetsdk.utilty.ResolutionTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalConfigCapUtil {
	// Same order as the binary encode mode index.
	private static final String[] ENCODE_MODES = {"MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPG", "FCC-MPEG4", "H.264"};

	public static String getEncodeModeStr(int nEncodeMode, String profile) {
		String mode = (nEncodeMode >= 0 && nEncodeMode < ENCODE_MODES.length) ? ENCODE_MODES[nEncodeMode] : ENCODE_MODES[7];
		return (profile != null && mode.equals("H.264")) ? mode + " " + profile : mode;
	}

	// {min, max} in kbit/s: about one bit per pixel per frame for MJPG, a quarter of that for
	// other codecs (half again on IP cameras), min an eighth of max. The GOP does not change it.
	public static int[] GetImageBitRate(int nImageSize, int nFrames, int nGOP, int videoStandard, String encodeMode, boolean bLocal) {
		int[] wh = ResolutionTransform.GetWidthHeight(nImageSize, videoStandard);
		int max = wh[0] * wh[1] * Math.max(nFrames, 1) / 1024;
		if (!encodeMode.startsWith("MJPG")) {
			max /= bLocal ? 4 : 8;
		}
		return new int[] {max / 8, max};
	}

	// The frame rate the device lists for this size, else the full rate of the standard.
	public static int getSpecialMaxFrame(String deviceType, int nChannelCount, ClassPrevideoCapture[] preCapture, int videoStandard,
			int nMainImageSize, int nMainFrames, int nExtraImageSize, boolean bExtra, HashMap<Integer, Integer> frameMap) {
		Integer frames = frameMap == null ? null : frameMap.get(bExtra ? nExtraImageSize : nMainImageSize);
		return frames != null ? frames : fullRate(videoStandard);
	}

	// The DSP budget (pixels x frames per second) shared by the supported channels, divided by
	// the stream's pixels, at most the full rate (or what the front-end capture allows).
	public static int getMaxFrame(int nMaxEncodePower, int nMaxSupportChannel, int videoStandard, int nProtocolVersion, String deviceType,
			int nEncodeCap, int nChannel, ClassEncodeOption[] options, boolean bExtra, ClassPrevideoCapture[] preCapture) {
		int[] wh = ResolutionTransform.GetWidthHeight(bExtra ? options[nChannel].ImageSize : options[nChannel].mainImageSize, videoStandard);
		int frames = fullRate(videoStandard);
		if (wh[0] * wh[1] > 0) {
			frames = Math.min(frames, nMaxEncodePower / Math.max(nMaxSupportChannel, 1) / (wh[0] * wh[1]));
		}
		if (preCapture != null && nChannel < preCapture.length && preCapture[nChannel].maxFrames > 0) {
			frames = Math.min(frames, preCapture[nChannel].maxFrames);
		}
		return Math.max(frames, 1);
	}

	public static List<String> getBaseEncode(int nEncodeModeMask) {
		List<String> modes = new ArrayList<String>();
		for (int i = 0; i < ENCODE_MODES.length; i++) {
			if ((nEncodeModeMask & (1 << i)) != 0) {
				modes.add(ENCODE_MODES[i]);
			}
		}
		return modes;
	}

	public static List<String> getMainResolutionType(int nImageSizeMask, String deviceType, HashMap<Integer, Integer> frameMap) {
		return resolutions(nImageSizeMask, frameMap);
	}

	// The extra stream sizes allowed with the main stream's size.
	public static List<String> getSubResolutionType(int[] imageSizeMaskAssi, int nMainImageSize, int nEncodeCap, int videoStandard,
			String deviceType, HashMap<Integer, Integer> frameMap) {
		int mask = (imageSizeMaskAssi != null && nMainImageSize >= 0 && nMainImageSize < imageSizeMaskAssi.length) ? imageSizeMaskAssi[nMainImageSize] : 0;
		return resolutions(mask, frameMap);
	}

	private static int fullRate(int videoStandard) {
		return videoStandard == 0 ? 25 : 30;
	}

	// "width*height" of each size set in the mask, only those the frame map lists when it has any.
	private static List<String> resolutions(int nMask, HashMap<Integer, Integer> frameMap) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 32; i++) {
			int[] wh = ResolutionTransform.GetWidthHeight(i, 0);
			if ((nMask & (1 << i)) != 0 && wh[0] > 0 && (frameMap == null || frameMap.isEmpty() || frameMap.containsKey(i))) {
				names.add(wh[0] + "*" + wh[1]);
			}
		}
		return names;
	}
}
