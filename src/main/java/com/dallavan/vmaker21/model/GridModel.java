/*
 * Describes a grid layout by column and row count, picked from a numbered type. It can be rebuilt
 * from a Parcel that stores the type, the sizes and extraValue.
 */
package com.dallavan.vmaker21.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GridModel extends BaseModel {
  public int gridX;
  public int gridY;
  public int type;
  public int extraValue;
  public boolean reward = false;

  public static final Parcelable.Creator<GridModel> CREATOR = new Parcelable.Creator<GridModel>() {
    @Override
    public GridModel createFromParcel(Parcel source) {
      return new GridModel(source);
    }

    @Override
    public GridModel[] newArray(int size) {
      return new GridModel[size];
    }
  };

  /**
   * Reads type, gridX, gridY and extraValue in writeToParcel's order. reward is not in the parcel,
   * so a rebuilt model has reward false.
   */
  public GridModel(Parcel parcel) {
    super();
    type = parcel.readInt();
    gridX = parcel.readInt();
    gridY = parcel.readInt();
    extraValue = parcel.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(type);
    parcel.writeInt(gridX);
    parcel.writeInt(gridY);
    parcel.writeInt(extraValue);
  }

  public GridModel(int gridType) {
    super();
    type = gridType;
    // Maps a type number to its grid size. For example, type 4 gives 1 × 3, so getCellCount
    // returns 3. Type 6 is the only one that is 2 × 2 and sets reward.
    switch (type) {
      case 1:
        gridX = 1;
        gridY = 1;
        break;
      case 2:
        gridX = 1;
        gridY = 2;
        break;
      case 3:
        gridX = 2;
        gridY = 1;
        break;
      case 4:
        gridX = 1;
        gridY = 3;
        break;
      case 5:
        gridX = 3;
        gridY = 1;
        break;
      case 6:
        reward = true;
        gridX = 2;
        gridY = 2;
        break;
      // Any other type leaves both sizes at 0, so getCellCount returns 0.
      default:
        break;
    }
  }

  public int getGridX() {
    return gridX;
  }

  public int getGridY() {
    return gridY;
  }

  public int getCellCount() {
    return gridX * gridY;
  }

  public int getType() {
    return type;
  }

  public boolean isReward() {
    return reward;
  }

  public void setGridX(int gridX) {
    this.gridX = gridX;
  }

  public void setGridY(int gridY) {
    this.gridY = gridY;
  }

  public void setReward(boolean reward) {
    this.reward = reward;
  }
}
