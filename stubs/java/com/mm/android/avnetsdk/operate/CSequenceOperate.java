// Stand-in for the vendor SDK's CSequenceOperate: an operation whose reply carries its sequence id.
package com.mm.android.avnetsdk.operate;

public class CSequenceOperate extends COperate {
	private int m_nSequenceID = 0;

	public void setSequenceID(int nSequenceID) {
		m_nSequenceID = nSequenceID;
	}

	public int getSequenceID() {
		return m_nSequenceID;
	}
}
