/*
 * Implements ConnectionHandler by forwarding every call to a RaySharpSDKWrapper owned by this
 * handler, created when the handler is constructed.
 */
package com.bradano.cctv.bt.handlers.connection;

import com.bridanix.merchant.wrappers.RaySharpSDKWrapper;
import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.models.Address;

public class RaySharpConnectionHandler extends ConnectionHandler {

    /**
     * Package-private, so other classes in this package can replace it or set it to null, which
     * the channel-count null checks allow for.
     */
    RaySharpSDKWrapper mWrapper = new RaySharpSDKWrapper();

    public RaySharpConnectionHandler(Address ipAddress, String login, String password) {
        super(ipAddress, login, password);
    }

    @Override
    public void connect(ConnectionListener listener, int connectionIndex) {
        // Login results go to the listener with the given index; mLoginToken is not updated here.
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
        return mWrapper != null ? mWrapper.getChannelCount() : 0;
    }

    @Override
    public void setChannelCount(int channelCount) {
        if (mWrapper != null) {
            mWrapper.setChannelCount(channelCount);
        }
    }
}
