// Stand-in for the vendor SDK's ResolutionTransform: image size index <-> width and height.
package com.mm.android.avnetsdk.utilty;

public class ResolutionTransform {
	// Per index: width, height for PAL, height for NTSC (D1, HD1, BCIF, CIF, QCIF, VGA, QVGA, SVCD,
	// QQVGA, SVGA, XVGA, WXGA, SXGA, WSXGA, UXGA, WUXGA, LTF, 720p, 1080p, 1.3M).
	private static final int[][] SIZES = {
		{704, 576, 480}, {352, 576, 480}, {704, 288, 240}, {352, 288, 240}, {176, 144, 120},
		{640, 480, 480}, {320, 240, 240}, {480, 480, 480}, {160, 128, 128}, {800, 592, 592},
		{1024, 768, 768}, {1280, 800, 800}, {1280, 1024, 1024}, {1600, 1024, 1024}, {1600, 1200, 1200},
		{1920, 1200, 1200}, {240, 192, 192}, {1280, 720, 720}, {1920, 1080, 1080}, {1280, 960, 960}};

	// videoStandard: 0 PAL, 1 NTSC. An unknown index gives {0, 0}.
	public static int[] GetWidthHeight(int nImageSize, int videoStandard) {
		if (nImageSize < 0 || nImageSize >= SIZES.length) {
			return new int[] {0, 0};
		}
		return new int[] {SIZES[nImageSize][0], SIZES[nImageSize][videoStandard == 0 ? 1 : 2]};
	}

	// -1 when no index has this size.
	public static int getImageSize(int nWidth, int nHeight) {
		for (int i = 0; i < SIZES.length; i++) {
			if (SIZES[i][0] == nWidth && (SIZES[i][1] == nHeight || SIZES[i][2] == nHeight)) {
				return i;
			}
		}
		return -1;
	}
}
