package com.dvr;

// DVR服务支持使用Java程序
// 需要加载libt2u.so共享库
// 端口参数的类型为char
public class T2u {
	static {
		// Loads the native t2u library once when the class is first used; every native method here
		// throws UnsatisfiedLinkError if this load fails or the library is absent.
		System.loadLibrary("t2u");
	}
	
	//发送初始化命令
	/*
	 * Init(String IP,char Port,String SN);
	 * IP -- 服务器IP
	 * Port -- 服务器端口
	 * SN -- 设备序列号
	 */
	public static native void Init(String IP,char Port,String SN);
	
	//关闭服务功能，结束服务。
	public static native void Exit();
	
	//服务器状态指示功能
	public static native int Status();
	
	//端口的使用状态指示功能
	/*
	 * Port -- 端口号
	 */
	public static native int PortStatus(char Port);
	
	//添加端口
	/*
	 * IP -- 服务器IP
	 * Port -- 服务器端口
	 * CH -- 通道
	 * */
	public static native int AddPort(String IP,char Port,char CH);
	
	//添加端口到服务
	/*
	 * SN -- 序列号
	 * Password -- 用户权限认证密码
	 * Port -- 服务器端口
	 * CH -- 通道
	 */
	public static native int AddPortEx(String SN,String Password,char Port,char CH);
	
	//删除端口
	public static native void DelPort(char Port);
	
	//DVR搜索功能
	/*
	 * SN -- 序列号
	 * Buf -- 存放搜索结果的数组
	 */
	public static native int SearchDVR(String SN,byte[] Buf);
	
	//搜索服务
	/*
	 * Buf -- 存放搜索结果的数组
	 */
	public static native int Search(byte[] Buf);
	
	//查询功能
	/*
	 * Data -- 查询信息
	 */
	public static native int Query(String Data);
}
