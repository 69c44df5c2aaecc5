/*
 * Builds a media request packet whose layout is chosen by the operate flag given at construction.
 * Flag 0 uses the first constructor's channel and media-type byte arrays with a fixed 16-byte
 * extension. Flags 1 and 2 use the second constructor's channel, state, connection and stream
 * numbers, written as CRLF key text after a 32-byte header. Each layout stores its extension
 * length as a DWORD at offset 4, and Deserialize parses nothing.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.util.Locale;

public class MediaRequest implements IPDU {
    private byte[] m_channelNum;
    private byte[] m_mediaType;
    private int mOperateFlag;
    private int mChannel, mState, mConnectId, mSubType;
    private int m_previewNo, m_previewType;

	/**
	 * Used with flag 0; the int fields for channel, state, connection and stream stay 0 here.
	 */
	public MediaRequest(int nOperateFlag, byte[] pchn, byte[] pMediaType,int nPreviewNo,int nPreviewType) {
		mOperateFlag = nOperateFlag;
		m_channelNum = pchn;
		m_mediaType = pMediaType;
		m_previewNo = nPreviewNo;
		m_previewType = nPreviewType;
	}

    public MediaRequest(int nOperateFlag, int nChannel, int nState, int nConnectID, int nSubType, int preview, int previewType) {
        mOperateFlag = nOperateFlag;
        mChannel = nChannel;
        mState = nState;
        mConnectId = nConnectID;
        mSubType = nSubType;
		m_previewNo = preview;
		m_previewType = previewType;
    }

	@Override
	public byte[] Serialize() {
		byte[] serialized = null;
		switch (mOperateFlag) {
			case 0:
				// The channel bytes are copied last, so a channel array longer than 16 bytes would
				// overwrite offsets 24 and 25; the media-type array must fit in the 16 bytes from
				// offset 32.
				serialized = new byte[32 + 16];
				serialized[0] = (byte) 17;
				ExtByte.DWORD(serialized, 4, 16);

				serialized[24] = (byte) m_previewNo;
				serialized[25] = (byte) m_previewType;
				System.arraycopy(m_channelNum, 0, serialized, 8, m_channelNum.length);
				System.arraycopy(m_mediaType, 0, serialized, 32, m_mediaType.length);
				break;
			case 1:
				String extString = String.format(Locale.US,
                    "ChannelName:%d\r\nStream:%d\r\nOperate:%d\r\nProtocol:tcp\r\n\r\n",
                    mChannel, mSubType, mState);

				// The character count equals the byte count because the formatted text holds only
				// ASCII letters, digits and CRLF.
				int nExtlen = extString.length();
				serialized = new byte[32 + nExtlen];
				serialized[0] = (byte) 17;
				serialized[26] = (byte) 8;
				System.arraycopy(extString.getBytes(), 0, serialized, 32, extString.length());
				ExtByte.DWORD(serialized, 4, nExtlen);
				break;
			case 2:
				// -1 selects a monitor request, anything else a preview request
				if(m_previewNo==-1) {
					// Each call draws a new transaction ID from SequenceHelper, so serializing the
					// same request twice gives different packets.
					extString = String.format(Locale.US, "TransactionID:%d\r\nMethod:GetParameterNames\r\nParameterName:Dahua.Device.Network.Monitor.General\r\n" +
							"channel:%d\r\nstate:%d\r\nConnectionID:%d\r\nstream:%d\r\n\r\n",
						SequenceHelper.getNextID(), mChannel, mState, mConnectId, mSubType);
				}else {
					extString = String.format(Locale.US, "TransactionID:%d\r\nMethod:GetParameterNames\r\nParameterName:Dahua.Device.Network.Preview.General\r\n" +
							"SplitType:%d\r\nConnectionID:%d\r\nSubMode:%d\r\n\r\n",
						SequenceHelper.getNextID(), m_previewNo, mConnectId, m_previewType);
				}

				nExtlen = extString.length();
				serialized = new byte[32 + nExtlen];
				serialized[0] = (byte) 0xf4;
				System.arraycopy(extString.getBytes(), 0, serialized, 32, extString.length());
				ExtByte.DWORD(serialized, 4, nExtlen);
				break;
			// Any other flag makes Serialize return null.
			default:
				break;
		}
		return serialized;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;

	}
}
