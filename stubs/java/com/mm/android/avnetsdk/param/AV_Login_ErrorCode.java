// Stand-in for the vendor SDK's AV_Login_ErrorCode: why a login failed.
package com.mm.android.avnetsdk.param;

public enum AV_Login_ErrorCode {
	AV_Login_Error, AV_Login_Error_Connect, AV_Login_Error_Timeout, AV_Login_Error_Password, AV_Login_Error_User
}
