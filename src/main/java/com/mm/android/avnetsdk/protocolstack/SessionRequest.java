/*
 * Builds a request with a text body that asks the device to add a passive control connection,
 * tagged with a transaction id. The id is taken from SequenceHelper once, in the constructor, so
 * every Serialize on the same instance sends the same id.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.util.Locale;

public class SessionRequest implements IPDU {
    private int mSequence;

    public SessionRequest() {
        mSequence = SequenceHelper.getNextID();
    }

    @Override
    public byte[] Serialize() {

        int nExtLen = 0;
        // Each line ends in CRLF and a blank line closes the body; ConnectProtocol is always sent
        // as 0.
        String extString = String.format(Locale.US,
                "TransactionID:%d\r\n" +
                "Method:AddObject\r\n" +
                "ParameterName:Dahua.Device.Network.ControlConnection.Passive\r\n" +
                "ConnectProtocol:%d\r\n" +
                "\r\n",
                mSequence, 0
                );
        // The length counts chars, while the copy uses getBytes() with the platform charset; the
        // two match only while the text stays single-byte ASCII.
        nExtLen = extString.length();

        byte []data = new byte[nExtLen + 32];
        data[0] =  (byte) 0XF4;
        System.arraycopy(extString.getBytes(), 0 , data, 32, extString.length());
        // The body length is written at offset 4 so the receiver knows how many bytes follow the
        // 32-byte header.
        ExtByte.DWORD(data, 4, nExtLen);
        return data;
    }

    @Override
    public boolean Deserialize(byte[] serialize) {
        return false;
    }

}
