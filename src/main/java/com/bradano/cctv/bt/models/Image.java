package com.bradano.cctv.bt.models;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Column;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.NotNull;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * Persisted row of the ZIMAGE table, holding a file path together with an asset id and asset type.
 */
@Entity(table = Image.sTableName)
public class Image extends Model<Image> {

  /* ------------------------------------------------------------------------------------------ */

  /* Constant values. */
  public static final transient String sTableName = "ZIMAGE";
  /* Id */
  @Column(name = "Z_PK")
  @PrimaryKey(autoIncrement = true)
  private int mId;
  /* Path */
  @Column(name = "ZPATH")
  @NotNull
  private String mPath;
  /* Asset ID */
  @Column(name = "ZASSETID")
  private int mAssetId;
  /* Asset Type */
  @Column(name = "ZASSETTYPE")
  @NotNull
  private String mAssetType;

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Empty constructor.
   */
  public Image() {
  }

  /**
   * Constructor for easier creation.
   *
   * @param path      {@link String}
   * @param assetmId  asset id in form of int.
   * @param asserType asset type {@link String}
   */
  public Image(String path, int assetmId, String asserType) {

    // The id is left at 0 until the mapper assigns the auto-incremented key.
    mPath = path;
    mAssetId = assetmId;
    mAssetType = asserType;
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
   * Getter of path.
   *
   * @return {@link String}
   */
  public String getmPath() {
    return mPath;
  }

  /**
   * Setter of path.
   *
   * @param path {@link String}
   * @return boolean
   */
  public boolean setmPath(String path) {
    // The null value is still stored; the return only reports whether the path was non-null.
    mPath = path;
    return path != null;
  }

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Getter of asset id.
   *
   * @return int
   */
  public int getmAssetId() {
    return mAssetId;
  }

  /**
   * Setter of asset id.
   *
   * @param assetId int
   */
  public void setmAssetId(int assetId) {
    mAssetId = assetId;
  }

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Getter of asset type.
   *
   * @return {@link String}
   */
  public String getmAssetType() {
    return mAssetType;
  }

  /**
   * Setter of asset type.
   *
   * @param assetType {@link String}
   * @return boolean
   */
  public boolean setmAssetType(String assetType) {
    // Stored even when null; the mapper's NotNull rule for this column is not checked here.
    mAssetType = assetType;
    return assetType != null;
  }
}
