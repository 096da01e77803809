/*
 * Holds a level's bubble grid as rows of Tile and answers the questions that play asks of the
 * board. initFromLevel builds the grid from the level layout, adds one empty row below it, counts
 * each colour and draws a random colour swap table. popBubble and setBubbleColor keep those counts
 * in step, and pickType uses them to choose the next shot's type. findConnected and
 * findFallingBubbles walk the grid breadth-first through getNeighbors and mark tiles with exploded
 * or flagged, so clearVisited must run before each walk. adjustRows then grows or trims the grid
 * using highestRow, which findFallingBubbles sets.
 */
package com.galravo.events;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BoardModel {

    public LevelData level;
    public int columns = 8;
    public int rows = 8;
    /**
     * Static, and replaced by every constructor call, so all boards share the map from the last
     * BoardModel built.
     */
    public static HashMap<Tile.TileType, Tile.TileType> colorSwaps;
    /**
     * Index of the lowest occupied row. initFromLevel sets it, findFallingBubbles recomputes it,
     * and adjustRows reads it.
     */
    public int highestRow;
    private int moveCount = 0;
    /**
     * The last normal type pickType chose; pickType falls back to it when no colour is left on the
     * board.
     */
    private Tile.TileType lastChosen;

    /**
     * Work queue shared by both breadth-first walks; each walk clears it first.
     */
    Queue<GridPosition> queue = new LinkedList<GridPosition>();
    private List<List<Tile>> grid = new ArrayList<List<Tile>>();


    private boolean eggDropped = false;
    /**
     * Live tile count per tile id; only ids below 7 are counted.
     */
    private int[] colorCounts = new int[7];

    public BoardModel() {
        colorSwaps = new HashMap<Tile.TileType, Tile.TileType>();
        // Zero until initFromLevel, overriding the field defaults of 8.
        rows = 0;
        columns = 0;
    }


    public Tile getBubble(int col, int row) {
        // Out-of-range cells give null here, whereas the other accessors index the grid directly.
        if (col < 0 || col >= columns || row < 0 || row >= rows) return null;
        return this.grid.get(row).get(col);
    }

    public void popBubble(int col, int row) {
        final int id = Tile.idOf(this.grid.get(row).get(col).getType());

        // Counts are floored at zero, so popping an uncounted id cannot make them negative.
        if (id < this.colorCounts.length) {
            if (this.colorCounts[id] > 0) this.colorCounts[id]--;
        }

        if (this.grid.get(row).get(col).isType(Tile.TileType.Egg)) {
            // Once set, findFallingBubbles returns every occupied tile, so the whole board drops.
            this.eggDropped = true;
        }

        this.grid.get(row).get(col).reset();
    }

    public void initFromLevel(LevelData level) {
        this.level = level;
        this.eggDropped = false;
        this.lastChosen = Tile.TileType.sqEmpty;

        int[] shuffledColors = new int[7];

        for (int i = 0; i<this.colorCounts.length;i++) {
            this.colorCounts[i] = 0;
            shuffledColors[i] = i;
        }

        // Swaps each of colours 1 to 6 with a random slot from 1 to 6; slot 0 never moves.
        for (int i=1; i<=6; i++) {
            int slot = MathUtils.random(1, 6);
            if (slot != i) {
                int temp = shuffledColors[i];
                shuffledColors[i] = shuffledColors[slot];
                shuffledColors[slot] = temp;
            }
        }

        this.columns = level.cols;
        // For a 10-row layout the grid gets 11 rows, with row 10 empty.
        this.rows = level.rows + 1; // always add 1 empty row below the layout

        grid.clear();

        int colI, rowI;

        for (rowI=0; rowI< this.rows; rowI++) {
            List<Tile> tileRow = new ArrayList<Tile>(columns);
            grid.add(tileRow);

            for (colI=0; colI<this.columns; colI++) {
                if (rowI >= level.rows) {
                    tileRow.add(new Tile(Tile.TileType.sqEmpty));

                } else {
                    // A layout cell holds a two-digit tile id followed by one effect digit, so for
                    // example "030" reads as id 3 with no effect.
                    int id = Integer.parseInt(this.level.layout[rowI][colI].substring(0, 2));

                    if (id == 0) {
                        // Id 0 means a random colour from 1 to the level's colorCount.
                        id =  MathUtils.random(1, this.level.colorCount);

                        // Action mode: colour 6 becomes type 19 or a random colour 1-5
                        if (this.level.mode== LevelData.GameMode.Action && id == 6) {
                            int rnd = MathUtils.random(1, 4);
                            // rnd is 2 in one draw of four, so type 19 appears a quarter of the
                            // time and a colour from 1 to 5 otherwise.
                            id = (rnd == 2) ? 19 : MathUtils.random(1, 5);
                        }
                    }

                    if (id < this.colorCounts.length) {
                        this.colorCounts[id] += 1;
                    }

                    tileRow.add(new Tile(Tile.typeOf(id)));

                    if (!this.grid.get(rowI).get(colI).isType(Tile.TileType.sqEmpty)) {
                        // Rows are filled top to bottom, so this ends as the deepest row holding a
                        // tile.
                        highestRow = rowI;

                        if (this.level.layout[rowI][colI].charAt(2) != '0') {
                            this.grid.get(rowI).get(colI).setEffect(Integer.parseInt("" + this.level.layout[rowI][colI].charAt(2)));
                        }

                        if (this.level.mode== LevelData.GameMode.Action) {
                            // random effect on some normal bubbles
                            if (this.grid.get(rowI).get(colI).isNormal() && MathUtils.random(1, 10) == 2) {
                                int rnd = MathUtils.random(1, 3);
                                // One normal bubble in ten gets an effect: effect 3 with a
                                // one-in-three chance, otherwise effect 1.
                                this.grid.get(rowI).get(colI).setEffect((rnd == 2) ? 3 : 1);
                            }
                        }
                    }
                }
            }
        }

        // colorCount is rebuilt while the swap table is filled. Colour i and its i+6 counterpart
        // both map to the shuffled colour, so for example if slot 2 holds 5, 2 maps to 5 and 8
        // maps to 11.
        this.level.colorCount = 0;
        this.colorSwaps.clear();

        for (int i=1; i<=6; i++) {
            if (this.colorCounts[i] >= 0) {
                this.level.colorCount++;
                this.colorSwaps.put(Tile.typeOf(i), Tile.typeOf(shuffledColors[i]));
                this.colorSwaps.put(Tile.typeOf(i + 6), Tile.typeOf(shuffledColors[i] + 6));
            }
        }
    }

    public void clearVisited() {
        // Resyncs rows with the grid, because adjustRows may have changed the grid's length.
        this.rows = this.grid.size();
        for (int colI=0; colI< this.columns; colI++) {
            for (int rowI=0; rowI< this.rows; rowI++) {
                this.grid.get(rowI).get(colI).exploded = false;
                this.grid.get(rowI).get(colI).flagged = false;
            }
        }
    }


    public void setBubbleColor(GridPosition pos, Tile.TileType tileType) {

        // Setting the same type is a no-op, which keeps the counts from moving.
        if (this.grid.get(pos.row).get(pos.col).isType(tileType)) return;

        final int oldId = Tile.idOf(this.grid.get(pos.row).get(pos.col).getType());
        if (oldId < this.colorCounts.length) {
            if (this.colorCounts[oldId] > 0)
                this.colorCounts[oldId]--;
        }

        this.grid.get(pos.row).get(pos.col).setType(tileType);

        final int newId = Tile.idOf(tileType);

        if (newId < this.colorCounts.length) {
            this.colorCounts[newId] += 1;
        }
    }

    public Tile.TileType pickType(Tile.TileType current) {
        Tile.TileType picked = current;

        // Boom and Color keep their type, and so does a colour still on the board. Only an empty
        // type or a colour that has run out is re-picked.
        if (current == Tile.TileType.Boom || current == Tile.TileType.Color) {

        } else if ((current != Tile.TileType.sqEmpty) && (this.colorCounts[Tile.idOf(current)] > 0)) {

        } else {
            int r = MathUtils.random(1, this.level.colorCount);

            int colorI = 0;

            int noneFound = 1;
            int found = 0;

            // Looks for the r-th colour with a live count, scanning 1 to 6 and wrapping. With
            // counts 0,3,0,2,0,0 for colours 1 to 6 and r = 3, the scan finds 2, then 4, wraps,
            // and picks 2. A full pass that finds nothing breaks out to the fallback instead.
            while (found != r) {

                if (++colorI >= this.colorCounts.length) {
                    if (noneFound != 0) {
                        // nothing to pick? reuse the last chosen tile
                        if (this.lastChosen == Tile.TileType.sqEmpty) {
                            colorI = MathUtils.random(1, 6);
                        } else {
                            colorI = Tile.idOf(this.lastChosen);
                        }
                        break;
                    } else {
                        colorI = 1;
                    }
                }

                if (this.colorCounts[colorI] > 0) {
                    found++;
                    noneFound = 0;
                }
            }

            picked = Tile.typeOf(colorI);


            // occasionally turn the pick into a Boom or Color bubble
            final int chance = (this.level.mode == LevelData.GameMode.Action) ? 20 : 30;
            r = MathUtils.random(1, chance);

            // A roll of 18 in 20 (Action) or 30 turns the pick into Boom or Color at even odds.
            if (r == 18) {
                picked = MathUtils.randomBoolean() ? Tile.TileType.Boom : Tile.TileType.Color;
            }

            if (Tile.isNormalType(picked)) {
                this.lastChosen = picked;
            }
        }

        return picked;

    }

    public Tile.TileType nextType(Tile.TileType tileType) {
        return pickType(tileType);
    }

    public MatchList findConnected(GridPosition origin) {
        Tile tile = this.grid.get(origin.row).get(origin.col);
        MatchList result = new MatchList();

        // Tiles already visited, or with a level above zero, start no group and yield an empty
        // list.
        if (tile.exploded || tile.level > 0) return result;

        this.queue.clear();

        // Marking the tile before it is queued keeps it from being queued twice. Each neighbour is
        // matched against the tile being expanded.
        tile.exploded = true;
        this.queue.add(new GridPosition(origin));

        while (!this.queue.isEmpty()) {

            GridPosition currGrid = this.queue.poll();
            result.add(currGrid);

            MatchList neighbors = getNeighbors(currGrid);

            for (GridPosition neighbor : neighbors) {
                if (this.grid.get(neighbor.row).get(neighbor.col).exploded
                        || this.grid.get(neighbor.row).get(neighbor.col).level != 0
                        || !this.grid.get(neighbor.row).get(neighbor.col).sameType(this.grid.get(currGrid.row).get(currGrid.col))) continue;

                this.grid.get(neighbor.row).get(neighbor.col).exploded = true;
                this.queue.add(neighbor);
            }
        }

        return result;
    }

    public MatchList findFallingBubbles() {
        MatchList result = new MatchList();

        queue.clear();

        for (int colI=0; colI< columns; colI++) {
            // Occupied top-row tiles are the anchors; everything reachable from them stays put.
            if(this.grid.get(0).get(colI).isEmpty()) continue;

            this.grid.get(0).get(colI).flagged = true;
            this.queue.add(new GridPosition(colI, 0));
        }

        this.highestRow = 0;
        this.rows = this.grid.size(); // size may change

        GridPosition currGrid;

        while (!queue.isEmpty()) {
            currGrid = queue.poll();

            MatchList neighbors = getNeighbors(currGrid);
            for (GridPosition neighbor : neighbors) {
                if (this.grid.get(neighbor.row).get(neighbor.col).isEmpty() || this.grid.get(neighbor.row).get(neighbor.col).flagged) continue;
                this.grid.get(neighbor.row).get(neighbor.col).flagged = true;

                if (neighbor.row > highestRow) {
                    highestRow = neighbor.row;
                }

                queue.add(neighbor);
            }
        }

        for (int rowI=0; rowI < rows; rowI++) {
            for (int colI=0; colI < columns; colI++ ) {
                if (this.grid.get(rowI).get(colI).isEmpty()) continue;

                // An unflagged tile has no path to the top row and falls.
                if (!this.grid.get(rowI).get(colI).flagged || this.eggDropped) {
                    result.add(new GridPosition(colI, rowI));
                }
            }
        }

        return result;
    }


    public boolean inBounds(int col, int row) {
        return col >= 0 && col < columns && row>=0 && row < rows;
    }

    /*
     * raw coordinate neighbours
     */
    public MatchList getNeighbors(GridPosition cell) {
        // Rows are offset. Even rows take their diagonal neighbours at col-1 and odd rows at
        // col+1, so even cell (3,2) yields (2,2), (4,2), (3,1), (2,1), (3,3) and (2,3). Cells are
        // returned whatever they hold. An even row's column 0 and an odd row's last column get no
        // diagonals.
        MatchList neighbors = new MatchList();

        if (cell.row % 2 == 0) {
            if (cell.col > 0) {
                neighbors.add(new GridPosition(cell.col - 1, cell.row));
                if (cell.col < this.columns - 1)
                    neighbors.add(new GridPosition(cell.col + 1, cell.row));
                if (cell.row > 0) {
                    neighbors.add(new GridPosition(cell.col, cell.row - 1));
                    neighbors.add(new GridPosition(cell.col - 1, cell.row - 1));
                }
                if (cell.row < this.rows - 1) {
                    neighbors.add(new GridPosition(cell.col, cell.row + 1));
                    neighbors.add(new GridPosition(cell.col - 1, cell.row + 1));
                }
            } else {
                if (cell.col < this.columns - 1)
                    neighbors.add(new GridPosition(cell.col + 1, cell.row));

                if (cell.row > 0) neighbors.add(new GridPosition(cell.col, cell.row - 1));
                if (cell.row < this.rows - 1)
                    neighbors.add(new GridPosition(cell.col, cell.row + 1));
            }
        } else {
            if (cell.col < this.columns - 1) {
                neighbors.add(new GridPosition(cell.col + 1, cell.row));
                if (cell.col > 0)
                    neighbors.add(new GridPosition(cell.col - 1, cell.row));

                if (cell.row > 0) {
                    neighbors.add(new GridPosition(cell.col, cell.row - 1));
                    neighbors.add(new GridPosition(cell.col + 1, cell.row - 1));
                }
                if (cell.row < this.rows - 1) {
                    neighbors.add(new GridPosition(cell.col, cell.row + 1));
                    neighbors.add(new GridPosition(cell.col + 1, cell.row + 1));
                }
            } else {
                if (cell.col > 0) neighbors.add(new GridPosition(cell.col - 1, cell.row));
                if (cell.row > 0)
                    neighbors.add(new GridPosition(cell.col, cell.row - 1));

                if (cell.row < this.rows - 1)
                    neighbors.add(new GridPosition(cell.col, cell.row + 1));
            }
        }

        return neighbors;
    }

    /*
     * append an empty row when the last row is occupied, otherwise drop the rows after highestRow + 1
     */
    public void adjustRows() {

        // Keeps an empty row under the deepest tile. With 10 rows and highestRow 5, indices 9, 8
        // and 7 are removed, leaving 7 rows. Removing from the end keeps the lower indices valid.
        if (this.highestRow == rows - 1) {
            List<Tile> tileRow = new ArrayList<Tile>(this.columns);
            for (int i=0; i < this.columns; i++) tileRow.add(new Tile(Tile.TileType.sqEmpty));

            this.grid.add(tileRow);

        } else {
            for (int i=(this.rows - 1); i>this.highestRow + 1; i--) this.grid.remove(i);
        }
        this.rows = this.grid.size();
    }

}
