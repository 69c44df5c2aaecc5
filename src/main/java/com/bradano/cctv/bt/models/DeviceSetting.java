/*
 * Persistent key/value setting owned by one Device, stored in ZDEVICESETTING; the key and the
 * owning device are NotNull columns, while the value may be null. The orman mapper uses the empty
 * constructor, and new settings are built from key, value and device.
 */
package com.bradano.cctv.bt.models;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Column;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.ManyToOne;
import org.orman.mapper.annotation.PrimaryKey;

@Entity(
        table = DeviceSetting.sTableName
)
public class DeviceSetting extends Model<DeviceSetting> {

    public final static transient String sTableName = "ZDEVICESETTING";

    @Column(
            name = "Z_PK"
    )
    @PrimaryKey(autoIncrement = true)
    private int mId;

    @Column(name = "ZKEY")
    @org.orman.mapper.annotation.NotNull()
    private String mKeyword;

    @Column(name = "ZVALUE")
    private String mValue;

    @Column(
            name = "ZDEVICE"
    )
    @ManyToOne()
    @org.orman.mapper.annotation.NotNull()
    private Device mDevice;

    public DeviceSetting(){
        super();
    }

    public DeviceSetting(String _key, String _value, Device _device) {
        super();
        this.mKeyword = _key;
        this.mValue = _value;
        this.mDevice = _device;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmKeyword() {
        return mKeyword;
    }

    public void setmKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }

    public String getmValue() {
        return mValue;
    }

    public void setmValue(String mValue) {
        this.mValue = mValue;
    }

    public Device getmDevice() {
        return mDevice;
    }

    /**
     * Assigns even a null device, returning false in that case so callers can tell whether the
     * required owner was set.
     */
    public boolean setmDevice(Device mDevice) {
        this.mDevice = mDevice;
        return mDevice != null;
    }
}
