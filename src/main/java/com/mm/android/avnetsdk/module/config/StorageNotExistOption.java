/*
 * Holds the enable switch and linked event handling for the missing-storage report.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;

/**发生磁盘错误报警时 磁盘不存在上报*/
public class StorageNotExistOption {
	public EventHandler eventHandler;	// 上报联动
	public boolean enable; // 使能开关
}
