package com.bradano.cctv.bt.models;

import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.handlers.connection.ConnectionHandler;
import com.bradano.cctv.bt.handlers.connection.DahuaConnectionHandler;
import com.bradano.cctv.bt.handlers.connection.RaySharpConnectionHandler;
import com.bradano.cctv.bt.handlers.stream.DahuaStreamHandler;
import com.bradano.cctv.bt.handlers.stream.RaySharpStreamHandler;


import org.orman.mapper.EntityList;
import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.mapper.annotation.Column;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.ManyToOne;
import org.orman.mapper.annotation.NotNull;
import org.orman.mapper.annotation.OneToMany;
import org.orman.mapper.annotation.PrimaryKey;
import org.orman.sql.C;

/**
 * Persisted row of the ZEQUIPMENT table. Name, MAC, login, password and device are mapped columns;
 * the connecting flag, the connection handler and the stream handler class are transient and exist
 * only for the lifetime of this object.
 */
@Entity(table = Equipment.sTableName)
public class Equipment extends Model<Equipment> {

  /* ------------------------------------------------------------------------------------------ */

  /* Constant values. */
  public static final transient String sTableName = "ZEQUIPMENT";
  /**
   * Public key name, not a column; no code in this class reads it.
   */
  public static final transient String sEqId = "EqID";
  /* Id */
  @Column(name = "Z_PK")
  @PrimaryKey(autoIncrement = true)
  private int mId;
  /* Name */
  @Column(name = "ZNAME")
  @NotNull
  private String mName;
  /* Mac */
  @Column(name = "ZMAC")
  @NotNull
  private String mMac;

  /* ------------------------------------------------------------------------------------------ */

  /* Patameters & members */
  /* State */
  private transient boolean mConnecting = false;
  /* Credential fields. */
  @Column(name = "ZLOGIN")
  @NotNull
  private String mLogin;
  /**
   * Stored as a column and passed unchanged to the connection handler built in init().
   */
  @Column(name = "ZPASSWORD")
  @NotNull
  private String mPassword;
  /* Device. */
  @ManyToOne
  @Column(name = "ZDEVICE")
  @NotNull
  private Device mDevice;
  /* Addresses */
  @OneToMany(onField = "ZADDRESS", toType = Address.class)
  @NotNull
  private transient EntityList<Equipment, Address> mAddresses;
  /* Cameras */
  @OneToMany(onField = "ZCAMERA", toType = Camera.class)
  @NotNull
  private transient EntityList<Equipment, Camera> mCameras;
  /* Connection handlers. */
  private transient ConnectionHandler mConnectionHandler;
  /**
   * Chosen in init() to match the vendor of the connection handler; it stays null until init()
   * runs or for a vendor other than Dahua and RaySharp.
   */
  private transient Class mStreamHandlerClass;

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Empty constructor.
   */
  public Equipment() {
  }

  /**
   * Constructor for easier creation.
   *
   * @param name     {@link String}
   * @param mac      {@link String}
   * @param login    {@link String}
   * @param password {@link String}
   * @param device   {@link Device}
   */
  public Equipment(String name, String mac, String login, String password, Device device) {

    // The id is not set here; it stays 0 until the mapper assigns the auto-incremented key.
    this.mName = name;
    this.mMac = mac;
    this.mLogin = login;
    this.mPassword = password;
    this.mDevice = device;
  }

  /* ------------------------------------------------------------------------------------------ */

  /* Getters & setters */

  /**
   * Getter for id.
   *
   * @return int
   */
  public int getmId() {
    return mId;
  }

  /**
   * Setter for id.
   *
   * @param id int
   */
  public void setmId(int id) {
    mId = id;
  }

  /**
   * Getter of name.
   *
   * @return {@link String}
   */
  public String getmName() {
    return mName;
  }

  /**
   * Setter of name.
   *
   * @param name {@link String}
   * @return boolean
   */
  public boolean setmName(String name) {
    mName = name;
    return name != null;
  }

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Getter of mac.
   *
   * @return {@link String}
   */
  public String getmMac() {
    return mMac;
  }

  /**
   * Setter of mac.
   *
   * @param mac {@link String}
   * @return boolean
   */
  public boolean setmMac(String mac) {
    mMac = mac;
    return mac != null;
  }

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Getter of login.
   *
   * @return {@link String}
   */
  public String getmLogin() {
    return mLogin;
  }

  /**
   * Setter of login.
   *
   * @param login {@link String}
   * @return boolean
   */
  public boolean setmLogin(String login) {
    mLogin = login;
    return login != null;
  }

  /**
   * Getter of password.
   *
   * @return {@link String}
   */
  public String getmPassword() {
    return mPassword;
  }

  /**
   * Setter of password.
   *
   * @param password {@link String}
   * @return boolean
   */
  public boolean setmPassword(String password) {
    mPassword = password;
    return password != null;
  }

  /**
   * Return the login token received by login attempt.
   *
   * @return the token if already logged in, null if not.
   */
  public Object getLoginToken() {
    // Null both when init() has not run and when the handler has no token yet.
    return mConnectionHandler != null ? mConnectionHandler.getLoginToken() : null;
  }

  /**
   * Return the connection handler for this model.
   *
   * @return {@link ConnectionHandler}
   */
  public ConnectionHandler getConnectionHandler() {
    return mConnectionHandler;
  }

  /**
   * Setter for connection handler.
   *
   * @param connectionHandler {@link ConnectionHandler}
   */
  public void setConnectionHandler(ConnectionHandler connectionHandler) {
    mConnectionHandler = connectionHandler;
  }

  /**
   * Getter for stream handler class.
   *
   * @return {@link Class}
   */
  public Class getStreamHandlerClass() {
    return mStreamHandlerClass;
  }

  /**
   * Setter for stream handler class.
   *
   * @param streamHandlerClass {@link Class}
   */
  public void setStreamHandlerClass(Class streamHandlerClass) {
    mStreamHandlerClass = streamHandlerClass;
  }

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Getter of device.
   *
   * @return {@link Device}
   */
  public Device getmDevice() {
    return mDevice;
  }

  /**
   * Setter of device.
   *
   * @param device {@link Device}
   * @return boolean
   */
  public boolean setmDevice(Device device) {
    mDevice = device;
    return device != null;
  }

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Deletes this equipment's row with its device's row, if any, and its addresses' rows, as a
   * connect attempt that is not kept leaves them.
   */
  public void deleteWithDeviceAndAddresses() {
    if (mDevice != null) {
      mDevice.delete();
    }
    delete();
    for (Address address : mAddresses) address.delete();
  }

  /**
   * Getter for addresses.
   *
   * @return {@link EntityList}<{@link Equipment}, {@link Address}>
   */
  public EntityList<Equipment, Address> getAddresses() {
    return mAddresses;
  }

  /**
   * Setter for addresses.
   *
   * @param addresses {@link EntityList}<{@link Equipment}, {@link Address}>
   * @return boolean
   */
  public boolean setAddresses(EntityList<Equipment, Address> addresses) {

    // An empty or null list is refused and leaves the current addresses untouched, so this setter
    // can never clear the addresses.
    if (addresses == null || addresses.isEmpty()) {
      return false;
    }
    // The old list is cleared before being replaced, so anyone holding a reference from
    // getAddresses() sees it emptied.
    if (mAddresses != null) {
      mAddresses.clear();
    }
    mAddresses = new EntityList<Equipment, Address>(Equipment.class, Address.class, this, addresses);
    // The return value reports whether the new list ended up non-empty, not whether it matched the
    // argument.
    return !mAddresses.isEmpty();
  }

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Getter for cameras.
   *
   * @return {@link EntityList}<{@link Equipment}, {@link Camera}>
   */
  public EntityList<Equipment, Camera> getCameras() {
    return mCameras;
  }

  /**
   * Setter for cameras.
   *
   * @param cameras {@link EntityList}<{@link Equipment}, {@link Camera}>
   * @return boolean
   */
  public boolean setCameras(EntityList<Equipment, Camera> cameras) {

    // Same rules as setAddresses: null or empty is refused, and the old list is cleared and then
    // replaced.
    if (cameras == null || cameras.isEmpty()) {
      return false;
    }
    if (mCameras != null) {
      mCameras.clear();
    }
    mCameras = new EntityList<Equipment, Camera>(Equipment.class, Camera.class, this, cameras);
    return !mCameras.isEmpty();
  }

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Add a new address.
   *
   * @param address {@link Address}
   * @return boolean
   */
  public boolean addAddress(Address address) {

    // On first use the list is created empty; the address is added below.
    if (mAddresses == null) {
      mAddresses = new EntityList<Equipment, Address>(Equipment.class, Address.class, this);
    }
    /* Check for duplicate. */
    if (address != null && mAddresses.contains(address)) {
      return false;
    }
    // Returns false for null, so the null check above only guards the contains call.
    return address != null && mAddresses.add(address);
  }

  /**
   * Add multiple addresses to the equipment.
   *
   * @param addresses {@link EntityList}<{@link Equipment}, {@link Address}>
   * @return boolean
   */
  public boolean addAddresses(EntityList<Equipment, Address> addresses) {

    if (mAddresses == null) {
      mAddresses = new EntityList<Equipment, Address>(Equipment.class, Address.class, this);
    }
    if (addresses == null || addresses.isEmpty()) {
      return false;
    }
    /* Iterator for every address. */
    for (Address a : addresses) {
      // Stops at the first address that is refused, such as a duplicate, leaving the earlier ones
      // added; false does not mean nothing changed.
      if (!addAddress(a)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Remove an address.
   *
   * @param address {@link Address}
   * @return boolean
   */
  public boolean removeAddress(Address address) {

    // The list is never created here; with no list it returns false.
    return address != null && mAddresses != null && !mAddresses.isEmpty() &&
        mAddresses.remove(address);
  }

  /**
   * Remove a list of addresses.
   *
   * @param addresses {@link EntityList}<{@link Equipment}, {@link Address}>
   * @return boolean
   */
  public boolean removeAddresses(EntityList<Equipment, Address> addresses) {

    if (addresses == null || addresses.isEmpty()) {
      return false;
    }
    /* Iterator for every address. */
    for (Address a : addresses) {
      // Stops at the first address not found, so earlier removals are kept even when this returns
      // false.
      if (!removeAddress(a)) {
        return false;
      }
    }
    return true;
  }

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Add a new camera.
   *
   * @param camera {@link Camera}
   * @return boolean
   */
  public boolean addCamera(Camera camera) {

    if (mCameras == null) {
      mCameras = new EntityList<Equipment, Camera>(Equipment.class, Camera.class, this);
    }
    // Unlike addAddress, there is no duplicate or null check; the result is whatever
    // EntityList.add returns.
    return mCameras.add(camera);
  }

  /**
   * Add a list of cameras.
   *
   * @param cameras {@link EntityList}<{@link Equipment}, {@link Camera}>
   * @return boolean
   */
  public boolean addCameras(EntityList<Equipment, Camera> cameras) {

    if (mCameras == null) {
      mCameras = new EntityList<Equipment, Camera>(Equipment.class, Camera.class, this);
    }
    if (cameras == null || cameras.isEmpty()) {
      return false;
    }
    /* Iterator for every camera. */
    for (Camera c : cameras) {
      // Stops at the first refused camera; cameras already added remain.
      if (!this.addCamera(c)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Remove a camera.
   *
   * @param camera {@link Camera}
   * @return boolean
   */
  public boolean removeCameras(Camera camera) {

    return camera != null && mCameras != null && !mCameras.isEmpty() && mCameras.remove(camera);
  }

  /**
   * Remove a list of cameras.
   *
   * @param cameras {@link EntityList}<{@link Equipment}, {@link Camera}>
   * @return boolean
   */
  public boolean removeCameras(EntityList<Equipment, Camera> cameras) {

    if (cameras == null || cameras.isEmpty()) {
      return false;
    }
    /* Iterator for every camera. */
    for (Camera c : cameras) {
      // Stops at the first camera not found; earlier removals remain.
      if (!removeCameras(c)) {
        return false;
      }
    }
    return true;
  }

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Initialize the equipment object.
   *  - Check vendor type
   *  - Find connection address
   *  - Set connection handler
   *  - Set stream handler class.
   */
  private void init() {

    // mDevice must be set, otherwise this throws a NullPointerException.
    Device.Type deviceType = Device.Type.getTypeForVendorUID(mDevice.getmVendorUID());
    /* Address kind looked up for the connection. */
    int addrType = 0;
    // The query filters on this row's id, so before the equipment is saved (id 0) it finds no
    // address linked to it.
    Address ipAddress = fetchSingle(ModelQuery.select().from(Address.class)
        .where(C.and(C.eq("ZEQUIPMENT", this.getmId()), C.eq("ZKIND", addrType))).getQuery(),
        Address.class);
    // A null address is not stored, but it is still passed to the handler constructors below.
    if (ipAddress != null) {
      addAddress(ipAddress);
    }
    switch (deviceType) {
      case DAHUA:
        mConnectionHandler = new DahuaConnectionHandler(ipAddress, mLogin, mPassword);
        mStreamHandlerClass = DahuaStreamHandler.class;
        break;
      case RAYSHARP:
        mConnectionHandler = new RaySharpConnectionHandler(ipAddress, mLogin, mPassword);
        mStreamHandlerClass = RaySharpStreamHandler.class;
        break;
      // An unknown vendor leaves the connection handler null, and connect() then throws a
      // NullPointerException.
      default:
        break;
    }
  }

  /**
   * Connect and keep the token.
   *
   * @param listener {@link ConnectionListener}
   * @param connectionIndex int
   */
  public void connect(ConnectionListener listener, int connectionIndex) {

    // The flag is set before init() and the handler call, and nothing here clears it; callers
    // reset it through setConnecting().
    mConnecting = true;

    // init() runs only once per object; changing the login, password or device afterwards does not
    // rebuild the handler.
    if (mConnectionHandler == null) {
      init();
    }
    mConnectionHandler.connect(listener, connectionIndex);
  }

  /**
   * Initialize if needed and request the login token.
   *
   * @param listener {@link ConnectionListener}
   * @param connectionIndex int
   */
  public void connectForUnitTest(final ConnectionListener listener, final int connectionIndex) {

    if (mConnectionHandler == null) {
      init();
    }

    // The token is requested but not kept here; the listener and connection index are ignored.
    mConnectionHandler.getLoginToken();
  }

  /**
   * Disconnect the device.
   */
  public void disconnect() {

    // A no-op when the equipment was never connected.
    if (mConnectionHandler != null) {
      mConnectionHandler.disconnect();
    }
  }

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Check whether the equipment is connecting or not.
   *
   * @return boolean
   */
  public boolean isConnecting() {
    return mConnecting;
  }

  /**
   * Setter for connecting.
   *
   * @param connecting boolean
   */
  public void setConnecting(boolean connecting) {
    mConnecting = connecting;
  }
}
