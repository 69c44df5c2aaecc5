package com.bradano.cctv.bt.models;

import java.util.Date;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Column;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.ManyToOne;
import org.orman.mapper.annotation.NotNull;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * Persisted row of the ZSEQUENCE table: a named time span with a start and an end, an integer kind
 * and the camera it belongs to.
 */
@Entity(table = Sequence.sTableName)
public class Sequence extends Model<Sequence> {

  /* ------------------------------------------------------------------------------------------ */

  /* Constant values. */
  public static final transient String sTableName = "ZSEQUENCE";
  /* Id */
  @Column(name = "Z_PK")
  @PrimaryKey(autoIncrement = true)
  private int mId;
  /* Name */
  @Column(name = "ZNAME")
  @NotNull
  private String mName;
  /* Start At */
  @Column(name = "ZSTARTEDAT")
  @NotNull
  private Date mStartAt;
  /* End At */
  @Column(name = "ZENDEDAT")
  @NotNull
  private Date mEndAt;
  /* Kind */
  @Column(name = "ZKIND")
  private int mKind;
  /* Camera */
  @Column(name = "ZCAMERA")
  @ManyToOne
  @NotNull
  private Camera mCamera;

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Empty constructor.
   */
  public Sequence() {
  }

  /**
   * Constructor for easier creation.
   *
   * @param name    {@link String}
   * @param startAt {@link Date}
   * @param endAt   {@link Date}
   * @param kind    int
   * @param camera  {@link Camera}
   */
  public Sequence(String name, Date startAt, Date endAt, int kind, Camera camera) {

    // No check that the start comes before the end, and the Date objects are stored by reference,
    // so later changes to them show through.
    mName = name;
    mStartAt = startAt;
    mEndAt = endAt;
    mKind = kind;
    mCamera = camera;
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
   * Getter of startAt.
   *
   * @return {@link Date}
   */
  public Date getmStartAt() {
    return mStartAt;
  }

  /**
   * Setter of startAt.
   *
   * @param startAt {@link Date}
   * @return boolean
   */
  public boolean setmStartAt(Date startAt) {
    // A null is stored anyway, which breaks the NotNull column rule until it is corrected before
    // saving; the false return is the only signal.
    mStartAt = startAt;
    return startAt != null;
  }

  /**
   * Getter of endAt.
   *
   * @return {@link Date}
   */
  public Date getmEndAt() {
    return mEndAt;
  }

  /**
   * Setter of endAt.
   *
   * @param endAt {@link Date}
   * @return boolean
   */
  public boolean setmEndAt(Date endAt) {
    // Same as setmStartAt: the value is assigned before it is checked, and the ordering of start
    // and end is never compared.
    mEndAt = endAt;
    return endAt != null;
  }

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Getter of kind.
   *
   * @return int
   */
  public int getmKind() {
    return mKind;
  }

  /**
   * Setter of kind.
   *
   * @param kind int
   */
  public void setmKind(int kind) {
    mKind = kind;
  }

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Getter of camera.
   *
   * @return {@link Camera}
   */
  public Camera getmCamera() {
    return mCamera;
  }

  /**
   * Setter of camera.
   *
   * @param camera {@link Camera}
   * @return boolean
   */
  public boolean setmCamera(Camera camera) {
    // Assigned even when null; callers should check the result before saving, since the column is
    // NotNull.
    mCamera = camera;
    return camera != null;
  }
}
