/*
 * Implements ConnectionHandler by forwarding every call to a DahuaSDKWrapper owned by this
 * handler, created when the handler is constructed.
 */
package com.bradano.cctv.bt.handlers.connection;

import com.bridanix.merchant.wrappers.DahuaSDKWrapper;
import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.models.Address;

public class DahuaConnectionHandler extends ConnectionHandler {
    private DahuaSDKWrapper mWrapper = new DahuaSDKWrapper();

    public DahuaConnectionHandler(Address ipAddress, String login, String password) {
        super(ipAddress, login, password);
    }

    @Override
    public void connect(ConnectionListener listener, int connectionIndex) {
            // Login results go to the listener with the given index; mLoginToken is not updated
            // here.
            mWrapper.connect(mIpAddress, mLogin, mPassword, listener, connectionIndex);
    }

    @Override
    public void disconnect() {
        // TODO: handle error messages in wrapper
        mWrapper.disconnect(mLoginToken);
        // Cleared after the wrapper call, so a second disconnect passes null to the wrapper.
        mLoginToken = null;
    }

    @Override
    public int getChannelCount() {
        // mWrapper is private and assigned only at construction, so this normally delegates; 0 is
        // the fallback.
        return mWrapper != null ? mWrapper.getChannelCount() : 0;
    }

    @Override
    public void setChannelCount(int channelCount) {
        if (mWrapper != null) {
            mWrapper.setChannelCount(channelCount);
        }
    }
}
