/*
 * Holds a mutable column and row pair. The no-argument constructor gives (-1, -1), which LevelData
 * uses for a tutorial target.
 */
package com.galravo.events;

public class GridPosition {
    public int col;
    public int row;

    public GridPosition() {
        this.col = -1;
        this.row = -1;
    }

    public GridPosition(GridPosition other) {
        this.col = other.col;
        this.row = other.row;
    }

    public GridPosition(int col, int row) {
        this.col = col;
        this.row = row;
    }

    public boolean isSameAs(GridPosition another) {
        return (this.col == another.col && this.row == another.row);
    }
}
