/*
 * Contract for grid adapters to turn an offset into a Position, which is a mutable pair of an item
 * position and an offset.
 */
package com.teltarix.firetv.common.grid;

/**
 * Interface for grid requests
 */
public interface GridAdapterInterface {

  class Position {
    private int position;
    private int offset;

    public Position(int position, int offset) {
      this.position = position;
      this.offset = offset;
    }

    public int getOffset() {
      return this.offset;
    }

    public int getPosition() {
      return this.position;
    }

    public void setOffset(int offset) {
      this.offset = offset;
    }

    public void setPosition(int position) {
      this.position = position;
    }
  }

  public GridAdapterInterface.Position getPositionForOffset(int offset);

}
