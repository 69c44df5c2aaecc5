// Stand-in for the vendor SDK's ParamHelper: maps a login reply's result code to a login error.
package com.mm.android.avnetsdk.param;

public class ParamHelper {
	// Result codes of the login reply: 1 wrong password, 2 unknown user.
	public static AV_Login_ErrorCode loginErrorConvert(int nResultCode) {
		switch (nResultCode) {
		case 1:
			return AV_Login_ErrorCode.AV_Login_Error_Password;
		case 2:
			return AV_Login_ErrorCode.AV_Login_Error_User;
		default:
			return AV_Login_ErrorCode.AV_Login_Error;
		}
	}
}
