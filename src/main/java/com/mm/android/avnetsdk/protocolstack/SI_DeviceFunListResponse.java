/*
 * Reads a device's function-list reply into a map from upper-cased function name to its value, and
 * sets m_bHighVersion when the text contains "Json". Deserialize only reads data, and Serialize
 * returns null.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

public class SI_DeviceFunListResponse implements IPDU {
    public boolean m_bHighVersion = false;
    public boolean m_success = true;
    public HashMap<String, String> mFunMap = new HashMap<String, String>();
    @Override
    public byte[] Serialize() {
        return null;
    }

    @Override
    public boolean Deserialize(byte[] serialize) {
        int nLen = serialize.length;
        m_bHighVersion = false;
        String strContent = null;
        // A nonzero status byte at offset 16 clears m_success, but the text is still parsed.
        if (serialize[8 + 8] != 0) {
            m_success = false;
        }
        try {
            // The text starts after the 32-byte header and runs to the end of the reply.
            strContent = new String(serialize, 32, nLen - 32, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        if (strContent.contains("Json")) {
            m_bHighVersion = true;
        }
        
        if (strContent == null) {
            return true;
        }
        
        // entries are "name:...:value" separated by "&&"
        String[] funs = strContent.split("&&");
        for (int j = 0; j < funs.length; j++) {
            String[] fun = funs[j].split(":");
            // Only entries with at least three colon-separated fields and a non-empty third field
            // are kept; "Talk:x:1" stores TALK -> 1, while "Talk:1" is dropped. A repeated name
            // keeps its last value.
            if (fun.length - 1 >=2 && fun[2] != null && !fun[2].equals("")) {
                // Locale.US keeps upper-casing independent of the device's default locale.
                String funName = fun[0].toUpperCase(Locale.US);
                mFunMap.put(funName, fun[2]);
            }
        }
        
        return true;
    }

}
