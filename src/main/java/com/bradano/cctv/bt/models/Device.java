/*
 * Persistent device model record (firmware, name, vendor UID and vendor name, all NotNull columns)
 * in ZDEVICE, owning lists of DeviceSetting and Equipment through one-to-many relations. Its
 * nested Type enum is how Camera chooses a stream handler: the vendor UID picks a type, and an
 * ordinal maps back to one. The setters and add/remove methods use EntityLists in the same way
 * Camera does, creating lists lazily and reporting success as booleans.
 */
package com.bradano.cctv.bt.models;

import java.util.List;

import org.orman.mapper.EntityList;
import org.orman.mapper.Model;
import org.orman.mapper.annotation.Column;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.OneToMany;
import org.orman.mapper.annotation.PrimaryKey;

@Entity(
        table = Device.sTableName
)
public class Device extends Model<Device> {

    public enum Type {
        DAHUA, RAYSHARP, UNDEFINED;

        /**
         * Exact, case-sensitive match against two fixed UID strings; any other value gives
         * UNDEFINED. The argument must be non-null because equals is called on it.
         */
        public static Type getTypeForVendorUID(String _vendorUID) {
            return _vendorUID.equals("08") ? DAHUA : _vendorUID.equals("0C") ? RAYSHARP : UNDEFINED;
        }

        /**
         * Follows declaration order: 0 gives DAHUA, 1 gives RAYSHARP, and every other value,
         * negatives included, gives UNDEFINED.
         */
        public static Type fromOrdinal(int _ordinal) {
            return _ordinal == 0 ? DAHUA : _ordinal == 1 ? RAYSHARP : UNDEFINED;
        }
    }

    public final static transient String sTableName = "ZDEVICE";

    @Column(
            name = "Z_PK"
    )
    @PrimaryKey(autoIncrement = true)
    private int mId;

    @Column(
            name = "ZFIRMWARE"
    )
    @org.orman.mapper.annotation.NotNull()
    private String mFirmware;

    @Column(
            name = "ZVENDORUID"
    )
    @org.orman.mapper.annotation.NotNull()
    private String mVendorUID;

    @Column(
            name = "ZVENDORNAME"
    )
    @org.orman.mapper.annotation.NotNull()
    private String mVendorName;

    @Column(
            name = "ZNAME"
    )
    @org.orman.mapper.annotation.NotNull()
    private String mName;

    @OneToMany(
            onField = "ZDEVICESETTING",
            toType = DeviceSetting.class
    )
    private transient EntityList<Device, DeviceSetting> deviceSettings;

    @OneToMany(
            onField = "ZEQUIPMENT",
            toType = Equipment.class
    )
    private transient EntityList<Device, Equipment> equipments;

    public Device() {
        super();
    }

    public Device(String _firmware, String _name, String _vendorUID, String _vendorName) {
        super();
        this.mFirmware = _firmware;
        this.mName = _name;
        this.mVendorUID = _vendorUID;
        this.mVendorName = _vendorName;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmFirmware() {
        return mFirmware;
    }

    public void setmFirmware(String mFirmware) {
        this.mFirmware = mFirmware;
    }

    public String getmVendorUID() {
        return mVendorUID;
    }

    public void setmVendorUID(String mVendorUID) {
        this.mVendorUID = mVendorUID;
    }

    public String getmVendorName() {
        return mVendorName;
    }

    public void setmVendorName(String mVendorName) {
        this.mVendorName = mVendorName;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public EntityList<Device, DeviceSetting> getDeviceSettings() {
        return deviceSettings;
    }

    /**
     * Clears the old list, then wraps the given plain List in an EntityList owned by this device;
     * returns true only when the result is non-empty, and nothing changes on null.
     */
    public boolean setmDeviceSettings(List<DeviceSetting> _settings) {
        boolean isSet = false;
        if (_settings != null) {
            if (deviceSettings != null) {
                deviceSettings.clear();
            }

            this.deviceSettings = new EntityList<>(Device.class, DeviceSetting.class, this, _settings);
            if (!this.deviceSettings.isEmpty())
                isSet = true;
        }

        return isSet;
    }

    public EntityList<Device, Equipment> getEquipments() {
        return equipments;
    }

    /**
     * Same replace-and-report rule as setmDeviceSettings, applied to equipments.
     */
    public boolean setEquipments(List<Equipment> _equipments) {
        boolean isSet = false;
        if (_equipments != null) {
            if (equipments != null) {
                equipments.clear();
            }

            this.equipments = new EntityList<>(Device.class, Equipment.class, this, _equipments);
            if (!this.equipments.isEmpty())
                isSet = true;
        }

        return isSet;
    }

    /**
     * The list is created even for a null argument, but a null is never added and gives false.
     */
    public boolean addEquipment (Equipment _equip) {
        if (equipments == null)
            equipments = new EntityList<>(Device.class, Equipment.class, this);
        return _equip != null && equipments.add(_equip);
    }

    public boolean removeEquipment(Equipment _equip) {
        // Returns false without calling remove when the list is missing or empty or the argument
        // is null.
        return equipments != null && !equipments.isEmpty() && _equip != null && equipments.remove(_equip);
    }
}
