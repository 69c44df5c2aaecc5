// Stand-in for the vendor SDK's SI_TalkPropertyResponse: the talk audio formats (system info type 10), as
// AudioFormatResponse.
package com.mm.android.avnetsdk.protocolstack;

public class SI_TalkPropertyResponse extends AudioFormatResponse {
}
