/*
 * Persistent record of a network endpoint: an IP string, a port and an integer kind, stored in
 * table ZADDRESS and tied to one Equipment through a many-to-one column. The orman mapper builds
 * rows with the no-argument constructor, while code creating a new endpoint uses the four-argument
 * one. Equality looks only at the IP and the port.
 */
package com.bradano.cctv.bt.models;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Column;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.ManyToOne;
import org.orman.mapper.annotation.PrimaryKey;

@Entity(
        table = Address.sTableName
)
public class Address extends Model<Address> {
    public final static transient String sTableName = "ZADDRESS";

    @Column(
            name = "Z_PK"
    )
    @PrimaryKey(autoIncrement = true)
    private int mId;

    @Column(
            name = "ZIP"
    )
    @org.orman.mapper.annotation.NotNull()
    private String mIp;

    @Column(
            name = "ZPORT"
    )
    private int mPort;

    @Column(
            name = "ZKIND"
    )
    private int mKind;

    @Column(
            name = "ZEQUIPMENT"
    )
    @ManyToOne()
    @org.orman.mapper.annotation.NotNull()
    private Equipment mEquipment;

    public Address() {
        super();
    }

    public Address(String _ip, int _port, int _kind, Equipment _equipment) {
        super();
        this.mIp = _ip;
        this.mPort = _port;
        this.mKind = _kind;
        this.mEquipment = _equipment;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmIp() {
        return mIp;
    }

    public void setmIp(String mIp) {
        this.mIp = mIp;
    }

    public int getmPort() {
        return mPort;
    }

    public void setmPort(int mPort) {
        this.mPort = mPort;
    }

    public int getmKind() {
        return mKind;
    }

    public void setmKind(int mKind) {
        this.mKind = mKind;
    }

    public Equipment getmEquipment() {
        return mEquipment;
    }

    /**
     * The field is assigned in every case; the return value tells the caller whether a non-null
     * equipment was actually attached, since the column is NotNull.
     */
    public boolean setmEquipment(Equipment mEquipment) {
        this.mEquipment = mEquipment;
        return mEquipment != null;
    }

    @Override
    public boolean equals(Object obj) {
        Address c = (Address) obj;
        return mIp.equals(c.getmIp()) && mPort == c.getmPort();
    }
}
