/*
 * Persistent camera record (name, channel, credentials, PTZ flag and owning Equipment) that also
 * drives live view, recorded playback, PTZ orders and snapshots at run time. Every streaming call
 * goes through one StreamHandler that init creates lazily from mDeviceType, falling back to the
 * equipment's vendor UID; the handler, tokens, surface view and playback flag are held only in
 * memory. A session starts with startLiveStream, startPlayBack or getRecordedSequences, continues
 * with playPause, seekPlayBack or sendPTZOrder, and ends with closeStream or stopPlayBack. Child
 * sequences, images and board items sit in orman EntityLists created on first add.
 */
package com.bradano.cctv.bt.models;

import android.content.Context;
import android.view.View;

import com.bridanix.merchant.wrappers.raysharp.widget.OpenGLSurfaceView;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.bradano.cctv.bt.activities.interfaces.PlayBackControllerListener;
import com.bradano.cctv.bt.activities.interfaces.PlayBackStreamListener;
import com.bradano.cctv.bt.activities.interfaces.SequenceListener;
import com.bradano.cctv.bt.activities.interfaces.SnapshotListener;
import com.bradano.cctv.bt.activities.interfaces.StreamListener;
import com.bradano.cctv.bt.handlers.stream.DahuaStreamHandler;
import com.bradano.cctv.bt.handlers.stream.RaySharpStreamHandler;
import com.bradano.cctv.bt.handlers.stream.StreamHandler;
import com.bradano.cctv.bt.utils.DebugUtils;
import com.bradano.cctv.bt.utils.PTZOrder;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

import org.orman.mapper.EntityList;
import org.orman.mapper.Model;
import org.orman.mapper.annotation.Column;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.ManyToOne;
import org.orman.mapper.annotation.OneToMany;
import org.orman.mapper.annotation.PrimaryKey;

@Entity(
        table = Camera.sTableName
)
public class Camera extends Model<Camera> implements PlayBackControllerListener {

    public final static transient String sTableName = "ZCAMERA";
    public static final transient String sCamId = "CamID";

    @Column(
            name = "Z_PK"
    )
    @PrimaryKey(autoIncrement = true)
    private int mId;

    @Column(
            name = "ZNAME"
    )
    @org.orman.mapper.annotation.NotNull()
    private String mName;

    @Column(
            name = "ZCHANNEL"
    )
    private int mChannel;

    @Column(
            name = "ZLOGIN"
    )
    private String mLogin;

    @Column(
            name = "ZPASSWORD"
    )
    private String mPassword;

    @Column(
            name = "ZEQUIPMENT"
    )
    @ManyToOne()
    @org.orman.mapper.annotation.NotNull()
    private Equipment mEquipment;

    @Column(
            name = "ZPTZACTIVATED"
    )
    @org.orman.mapper.annotation.NotNull()
    private boolean mPtzActivated;

    /**
     * Camera's own login token; getLoginToken falls back to the equipment's connection handler
     * while this is null, and closeStream resets it.
     */
    private transient Object mLoginToken;
    /**
     * Token of the open live stream, used by closeStream and preferred by the DahuaStreamHandler
     * snapshot path.
     */
    private transient Object mLiveToken;
    /**
     * Token of the playback session, used by seek, stop, play/pause and as the second choice for
     * snapshots.
     */
    private transient Object mPlayBackToken;
    /**
     * True while playback runs; startPlayBack and stopPlayBack reset it to false,
     * onPlayBackStreamPlayPause toggles it, and playPause hands its current value to the handler.
     */
    private transient boolean mIsPlayBackPlaying;
    /**
     * Built once by init and then reused; seek, stop, play/pause, PTZ, stopAllTasks and
     * closeStream all do nothing while it is null.
     */
    private transient StreamHandler mStreamHandler;

    private transient View mSurfaceView;
    /**
     * Starts UNDEFINED; init replaces it from the equipment's vendor UID unless setmDeviceType
     * chose a type first.
     */
    private transient Device.Type mDeviceType = Device.Type.UNDEFINED;

    @OneToMany(
            onField = "ZSEQUENCE",
            toType = Sequence.class
    )
    private transient EntityList<Camera, Sequence> mSequences;

    @OneToMany(
            onField = "ZIMAGE",
            toType = Image.class
    )
    private transient EntityList<Camera, Image> mImages;

    @OneToMany(
            onField = "ZBOARDITEM",
            toType = BoardItem.class
    )
    private transient EntityList<Camera, BoardItem> mBoardItems;

    private transient int mDvrId;

    public Camera() {
        super();
    }

    /**
     * A new camera starts with PTZ enabled; login, password and device type stay unset until their
     * setters run.
     */
    public Camera(String _name, int _channel, Equipment _equipment) {
        super();
        this.mName = _name;
        this.mChannel = _channel;
        DebugUtils.logd("trololo", "Current channel : " + this.mChannel);
        this.mEquipment = _equipment;
        this.mPtzActivated = true;
    }

    public View getStreamedView() {
        return mSurfaceView;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public int getmChannel() {
        return mChannel;
    }

    public void setmChannel(int mChannel) {
        this.mChannel = mChannel;
    }

    public String getmLogin() {
        return mLogin;
    }

    public void setmLogin(String mLogin) {
        this.mLogin = mLogin;
    }

    public Device.Type getmDeviceType() {
        return mDeviceType;
    }

    public void setmDeviceType(Device.Type _type) {
        mDeviceType = _type;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public boolean ismPtzActivated() {
        return mPtzActivated;
    }

    public void setmPtzActivated(boolean mPtzActivated) {
        this.mPtzActivated = mPtzActivated;
    }

    public int getDvrId() {
        return mDvrId;
    }

    public void setDvrId(int _id) {
        this.mDvrId = _id;
    }

    public Object getLoginToken() {
        // Prefers the camera's own token, then the equipment handler's token, and gives null when
        // there is no equipment or no handler.
        return mLoginToken != null ? mLoginToken : (mEquipment != null && mEquipment.getConnectionHandler() != null) ? mEquipment.getConnectionHandler().getLoginToken() : null;
    }

    public void setLoginToken(Object _token) {
        // Writes the token to the equipment's handler as well, so other cameras of the same
        // equipment whose own token is null obtain it through getLoginToken.
        Equipment e = getmEquipment();
        if (e != null && e.getConnectionHandler() != null)
            e.getConnectionHandler().setLoginToken(_token);
        mLoginToken = _token;
    }

    public Object getLiveToken() {
        return mLiveToken;
    }

    public void setLiveToken(Object _token) {
        mLiveToken = _token;
    }

    public void setPlayBackTokenToken(Object _token) {
        this.mPlayBackToken = _token;
    }

    /**
     * Reports paused whenever playback is not marked playing, including before any playback has
     * started.
     */
    public boolean isInPause() {
        return !mIsPlayBackPlaying;
    }

    public Object getPlayBackToken() {
        return mPlayBackToken;
    }

    public void setPlayBackToken(Object _token) {
        this.mPlayBackToken = _token;
    }

    public StreamHandler getStreamHandler() {
        return mStreamHandler;
    }

    public void setStreamHandler(StreamHandler mStreamHandler) {
        this.mStreamHandler = mStreamHandler;
    }

    public Equipment getmEquipment() {
        return mEquipment;
    }

    public boolean setmEquipment(Equipment mEquipment) {
        this.mEquipment = mEquipment;
        return mEquipment != null;
    }

    public EntityList<Camera, Sequence> getSequences() {
        return mSequences;
    }

    /**
     * Clears the current list, then wraps the given items in a new EntityList owned by this
     * camera; returns true only if the new list is non-empty, and a null argument leaves
     * everything unchanged and returns false.
     */
    public boolean setSequences(EntityList<Camera, Sequence> mSequences) {
        boolean isSet = false;
        if (mSequences != null) {
            if (this.mSequences != null)
                this.mSequences.clear();
            this.mSequences = new EntityList<>(Camera.class, Sequence.class, this, mSequences);
            if (!this.mSequences.isEmpty())
                isSet = true;
        }
        return isSet;
    }

    public EntityList<Camera, Image> getImages() {
        return mImages;
    }

    /**
     * Same replace-and-report rule as setSequences, applied to images.
     */
    public boolean setImages(EntityList<Camera, Image> mImages) {
        boolean isSet = false;
        if (mImages != null) {
            if (this.mImages != null)
                this.mImages.clear();

            this.mImages = new EntityList<Camera, Image>(Camera.class, Image.class, this, mImages);
            if (!this.mImages.isEmpty())
                isSet = true;
        }

        return isSet;
    }

    public EntityList<Camera, BoardItem> getBoardItems() {
        return mBoardItems;
    }

    /**
     * Same replace-and-report rule as setSequences, applied to board items.
     */
    public boolean setBoardItems(EntityList<Camera, BoardItem> mBoardItems) {
        boolean isSet = false;
        if (mBoardItems != null) {
            if (this.mBoardItems != null)
                this.mBoardItems.clear();

            this.mBoardItems = new EntityList<Camera, BoardItem>(Camera.class, BoardItem.class, this, mBoardItems);
            if (!this.mBoardItems.isEmpty())
                isSet = true;
        }

        return isSet;
    }

    /**
     * Creates the list on first use so an add never meets a null list.
     */
    boolean addSequence(Sequence _seq) {
        if (mSequences == null)
            mSequences = new EntityList<>(Camera.class, Sequence.class, this);
        return mSequences.add(_seq);
    }

    /**
     * Adds in order and stops at the first failed add, returning the result of the last add tried;
     * with three items where the second fails, the first stays added, the third is never tried and
     * the result is false. Null or empty input returns false, though the list is still created.
     */
    public boolean addSequences(EntityList<Camera, Sequence> _listSeq) {
        boolean isSuccess = false;
        if (mSequences == null)
            mSequences = new EntityList<>(Camera.class, Sequence.class, this);
        if (_listSeq != null && !_listSeq.isEmpty()) {
            for (Sequence seq : _listSeq) {
                isSuccess = addSequence(seq);
                if (!isSuccess)
                    break;
            }
        }
        return isSuccess;
    }

    boolean removeSequence(Sequence _seq) {
        // Returns false without touching the list when the item is null or there is nothing to
        // remove from.
        return _seq != null && mSequences != null && !mSequences.isEmpty() && mSequences.remove(_seq);
    }

    /**
     * Stops at the first item that could not be removed; items removed before it stay removed, and
     * null or empty input returns false.
     */
    public boolean removeSequences(EntityList<Camera, Sequence> _listSeq) {
        boolean isSuccess = false;
        if (_listSeq != null && !_listSeq.isEmpty()) {
            for (Sequence seq : _listSeq) {
                isSuccess = removeSequence(seq);
                if (!isSuccess) {
                    break;
                }
            }
        }
        return isSuccess;
    }

    boolean addImage(Image _image) {
        if (mImages == null)
            mImages = new EntityList<>(Camera.class, Image.class, this);
        return mImages.add(_image);
    }

    /**
     * Same stop-at-first-failure rule as addSequences, for images.
     */
    public boolean addImages(EntityList<Camera, Image> _listImage) {
        boolean isSuccess = false;
        if (mImages == null)
            mImages = new EntityList<>(Camera.class, Image.class, this);
        if (_listImage != null && !_listImage.isEmpty()) {
            for (Image image : _listImage) {
                isSuccess = addImage(image);
                if (!isSuccess)
                    break;
            }
        }
        return isSuccess;
    }

    boolean removeImage(Image _image) {
        return _image != null && mImages != null && !mImages.isEmpty() && mImages.remove(_image);
    }

    /**
     * Same stop-at-first-failure rule as removeSequences, for images.
     */
    public boolean removeImages(EntityList<Camera, Image> _listImage) {
        boolean isSuccess = false;
        if (_listImage != null && !_listImage.isEmpty()) {
            for (Image image : _listImage) {
                isSuccess = removeImage(image);
                if (!isSuccess) {
                    break;
                }
            }
        }
        return isSuccess;
    }

    boolean addBoardItem(BoardItem _boardItem) {
        if (mBoardItems == null)
            mBoardItems = new EntityList<>(Camera.class, BoardItem.class, this);
        return mBoardItems.add(_boardItem);
    }

    /**
     * Same stop-at-first-failure rule as addSequences, for board items.
     */
    public boolean addBoardItems(EntityList<Camera, BoardItem> _listBoardItem) {
        boolean isSuccess = false;
        if (mBoardItems == null)
            mBoardItems = new EntityList<>(Camera.class, BoardItem.class, this);
        if (_listBoardItem != null && !_listBoardItem.isEmpty()) {
            for (BoardItem boardItem : _listBoardItem) {
                isSuccess = addBoardItem(boardItem);
                if (!isSuccess)
                    break;
            }
        }
        return isSuccess;
    }

    boolean removeBoardItem(BoardItem _boardItem) {
        return _boardItem != null && mBoardItems != null && !mBoardItems.isEmpty() && mBoardItems.remove(_boardItem);
    }

    /**
     * Same stop-at-first-failure rule as removeSequences, for board items.
     */
    public boolean removeBoardItems(EntityList<Camera, BoardItem> _listBoardItem) {
        boolean isSuccess = false;
        if (_listBoardItem != null && !_listBoardItem.isEmpty()) {
            for (BoardItem boardItem : _listBoardItem) {
                isSuccess = removeBoardItem(boardItem);
                if (!isSuccess) {
                    break;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Picks the handler from mDeviceType. A type never set is taken from the equipment's device
     * vendor, as the screens do; an unknown vendor still leaves no handler.
     */
    private void init(int streamType) {
        if (mDeviceType == Device.Type.UNDEFINED && mEquipment != null && mEquipment.getmDevice() != null)
            mDeviceType = Device.Type.getTypeForVendorUID(mEquipment.getmDevice().getmVendorUID());
        // streamType reaches only the RAYSHARP handler; getRecordedSequences passes -1 here.
        switch (mDeviceType) {
            case DAHUA:
                mStreamHandler = new DahuaStreamHandler(this, getLoginToken());
                break;
            case RAYSHARP:
                mStreamHandler = new RaySharpStreamHandler(this, getLoginToken(), streamType);
                break;
        }
    }


    public View getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * The view is stored before init so the handler and later snapshots use it. The handler is
     * built only on the first streaming call, so streamType shapes handler creation only then,
     * though each call still passes it on together with the current login token.
     */
    public void startLiveStream(StreamListener listener, int streamType, View surfaceView) {
        mSurfaceView = surfaceView;
        if (mStreamHandler == null) {
            init(streamType);
        }
        mStreamHandler.startLiveStream(mSurfaceView, listener, streamType, getLoginToken());
    }

    /**
     * Closes with the live token, then drops the login token, live token and view, so the next
     * getLoginToken falls back to the equipment handler. The handler itself is kept for the next
     * stream; nothing is cleared when no handler exists.
     */
    public void closeStream() {
        if (mStreamHandler != null) {
            mStreamHandler.closeStream(getLiveToken());
            mLoginToken = null;
            mLiveToken = null;
            mSurfaceView = null;
        }
    }

    /**
     * Marks playback as not playing before asking the handler to start, and passes this camera as
     * the PlayBackControllerListener whose onPlayBackStreamPlayPause toggles that flag.
     */
    public void startPlayBack(Context context, Sequence sequence, IAV_PlayerEventListener listener, PlayBackStreamListener playBackListener, int streamType, View surfaceView) {
        if (mStreamHandler == null) {
            init(streamType);
        }
        mIsPlayBackPlaying = false;
        mSurfaceView = surfaceView;
        mStreamHandler.playbackStream(context, mSurfaceView, sequence, listener, playBackListener, getLoginToken(), streamType, this);
    }

    public void setPlaybackStreamPlaying(boolean playing) {
        mIsPlayBackPlaying = playing;
    }

    /**
     * Acts only once a start call has created the handler, and addresses the session through the
     * current playback token.
     */
    public void seekPlayBack(Context context, Calendar start, Calendar stop, IAV_PlayerEventListener listener, PlayBackStreamListener playBackListener, int streamType, View surfaceView) {
        if (mStreamHandler != null)
            mStreamHandler.seekPlayBack(context, mSurfaceView, start, stop, listener, playBackListener, getPlayBackToken(), streamType, this);
    }

    /**
     * After stopping, the flag goes back to paused and the view is dropped.
     */
    public void stopPlayBack() {
        if (mStreamHandler != null) {
            mStreamHandler.stopPlayBack(getPlayBackToken());
            mIsPlayBackPlaying = false;
            mSurfaceView = null;
        }
    }

    /**
     * The flag is only read here; it changes through onPlayBackStreamPlayPause or
     * setPlaybackStreamPlaying.
     */
    public void playPause() {
        if (mStreamHandler != null) {
            mStreamHandler.playPause(getPlayBackToken(), mIsPlayBackPlaying, this);
        }
    }

    /**
     * Sends the login token, the camera's stored channel, the order and the caller's channel
     * together to the handler.
     */
    public void sendPTZOrder(PTZOrder order, int channel) {
        if (mStreamHandler != null)
            mStreamHandler.sendPtzOrder(getLoginToken(), mChannel, order, channel);
    }

    public void stopAllTasks() {
        if (mStreamHandler != null) {
            mStreamHandler.stopAllTasks();
        }
    }

    /**
     * May be the first streaming call, so it builds the handler with stream type -1 if needed,
     * then queries the camera's own channel for the given date, handing the listener and tag to
     * the handler.
     */
    public void getRecordedSequences(GregorianCalendar date, SequenceListener listener, Object tag) {
        if (mStreamHandler == null) {
            init(-1);
        }
        mStreamHandler.getRecordedSequences(getLoginToken(), mChannel, date, listener, tag);
    }

    /**
     * Does nothing without a listener or a stored view. The file name joins epoch milliseconds and
     * the camera name, e.g. 12345_Door.jpg for millis 12345 and name Door. With a view that is not
     * an OpenGLSurfaceView and a handler that is not a DahuaStreamHandler, the listener is never
     * called.
     */
    public void takeSnapshot(Context context, SnapshotListener listener) {
        String path;
        if (listener != null) {
            path = String.format("%d_%s.jpg", new Date().getTime(), mName);
            String root = context.getFilesDir().getAbsolutePath();
            if (mSurfaceView != null) {
                //RAY SHARP
                if (mSurfaceView instanceof OpenGLSurfaceView) {
                    // The GL view receives the bare file name and the listener.
                    OpenGLSurfaceView glView = ((OpenGLSurfaceView) mSurfaceView);
                    glView.takeSnapshot(context, path, listener);
                }
                //DAHUA
                else if (mStreamHandler != null && mStreamHandler instanceof DahuaStreamHandler) {
                    boolean success;
                    DahuaStreamHandler handler = (DahuaStreamHandler) mStreamHandler;
                    // This path needs a full file path under the app's files directory.
                    path = root + File.separator + path;
                    // The live token wins over the playback token; a failed snapshot reports null,
                    // and so does having neither token.
                    if (mLiveToken != null) {
                        success = handler.snapshot(mLiveToken, path);
                        if (!success)
                            path = null;
                        listener.onSnapshotDone(path);
                    } else if (mPlayBackToken != null) {
                        success = handler.snapshot(mPlayBackToken, path);
                        if (!success)
                            path = null;
                        listener.onSnapshotDone(path);
                    } else {
                        listener.onSnapshotDone(null);
                    }
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        Camera c = (Camera) obj;
        return c != null && mName.equals(c.getmName()) && mChannel == c.getmChannel();
    }

    @Override
    public int hashCode() {
        return Objects.hash(mName, mChannel);
    }

    @Override
    public String toString() {
        return mName;
    }

    @Override
    public void onPlayBackStreamPlayPause() {
        mIsPlayBackPlaying = !mIsPlayBackPlaying;

    }
}
