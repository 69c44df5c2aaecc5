/*
 * Base for device connections, holding the address, credentials and the token produced by a
 * successful login. Subclasses implement connect, disconnect and the channel count by delegating
 * to an SDK wrapper. The token is kept as a plain Object; the streaming tasks cast it to AV_HANDLE
 * before use. connect takes a listener and an index so results can be matched to the caller.
 */
package com.bradano.cctv.bt.handlers.connection;

import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.models.Address;

public abstract class ConnectionHandler {
    protected Address mIpAddress = null;
    protected String mLogin = null;
    protected String mPassword = null;
    protected Object mLoginToken = null;//Handler get Handshake after succesfull login

    public ConnectionHandler(Address ipAddress, String login, String password) {
        mIpAddress = ipAddress;
        mLogin = login;
        mPassword = password;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public Object getLoginToken() {
        return mLoginToken;
    }

    /**
     * The connect methods shown never store a token themselves, so a caller has to set it here
     * before disconnect can pass a real token to the SDK.
     */
    public void setLoginToken(Object loginToken) {
        mLoginToken = loginToken;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public abstract void connect(ConnectionListener listener, int connectionIndex);

    public abstract void disconnect();

    public abstract void setChannelCount(int channelCount);

    public abstract int getChannelCount();
}
