/*
 * Persistent placement of a Camera at an integer position, stored in ZBOARDITEM with a many-to-one
 * link to that camera. Items order by position through compareTo, so sorting a list of them gives
 * board order; the camera column carries no NotNull rule.
 */
package com.bradano.cctv.bt.models;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Column;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.ManyToOne;
import org.orman.mapper.annotation.PrimaryKey;

@Entity(
        table = BoardItem.sTableName
)
public class BoardItem extends Model<BoardItem> implements java.lang.Comparable {

    public final static transient String sTableName = "ZBOARDITEM";
    public static final transient String sIndex = "BoardItemPageIndex";

    @Column(
            name = "Z_PK"
    )
    @PrimaryKey(autoIncrement = true)
    private int mId;

    @Column(
            name = "ZPOSITION"
    )
    private int mPosition;

    @Column(
            name = "ZCAMERA"
    )
    @ManyToOne()
    private Camera mCamera;

    public BoardItem() {
        super();
    }

    public BoardItem(int _position, Camera _camera) {
        super();
        this.mPosition = _position;
        this.mCamera = _camera;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public int getmPosition() {
        return mPosition;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public Camera getmCamera() {
        return mCamera;
    }

    public void setmCamera(Camera mCamera) {
        this.mCamera = mCamera;
    }

    @Override
    public int compareTo(Object other) {
        BoardItem b = (BoardItem) other;
        return (mPosition > b.getmPosition() ? 1 : (mPosition < b.getmPosition() ? -1 : 0));
    }
}
