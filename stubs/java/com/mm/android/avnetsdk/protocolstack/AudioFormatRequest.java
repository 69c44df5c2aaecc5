// Stand-in for the vendor SDK's AudioFormatRequest: asks for the talk audio formats: system info type 10.
package com.mm.android.avnetsdk.protocolstack;

public class AudioFormatRequest extends SI_SystemInfoGetRequest {
	public AudioFormatRequest() {
		m_nType = 10;
	}
}
