// Stand-in for the vendor SDK's FileRecorder: writes the frames a player hands it to a file.
package com.mm.android.avplaysdk;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileRecorder {
    private FileOutputStream m_output;

    public synchronized boolean openRecord(String strFilePath)
    {
        closeRecord();
        try {
            m_output = new FileOutputStream(strFilePath);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void closeRecord()
    {
        if (m_output != null) {
            try {
                m_output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_output = null;
        }
    }

    public synchronized boolean isRecording()
    {
        return m_output != null;
    }

    public synchronized boolean recordData(byte[] data, int nOffset, int nLen)
    {
        try {
            m_output.write(data, nOffset, nLen);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
