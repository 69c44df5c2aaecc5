// Stand-in for the vendor SDK's SI_DeviceDiskStateResponse: the disks (system info type 2): 12 bytes per disk
// from 32,
// DWORD@0 state, DWORD@4 total MB, DWORD@8 free MB.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevDiskState;
import com.mm.android.avnetsdk.utilty.ExtByte;

public class SI_DeviceDiskStateResponse implements IPDU {
	public ClassDevDiskState[] m_diskStates = new ClassDevDiskState[0];

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		m_diskStates = new ClassDevDiskState[(pData.length - 32) / 12];
		for (int i = 0; i < m_diskStates.length; i++) {
			ClassDevDiskState disk = new ClassDevDiskState();
			disk.state = ExtByte.DINT(pData, 32 + i * 12);
			disk.totalSpace = ExtByte.DINT(pData, 36 + i * 12);
			disk.freeSpace = ExtByte.DINT(pData, 40 + i * 12);
			m_diskStates[i] = disk;
		}
		return true;
	}
}
