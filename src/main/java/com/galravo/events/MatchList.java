/*
 * A list of board positions that form one match, with a score field and a lookup that compares
 * positions with isSameAs.
 */
package com.galravo.events;

import java.util.ArrayList;

public class MatchList extends ArrayList<GridPosition> {
    private boolean active = true;
    public double score = 0;

    public boolean matches(GridPosition position) {
        for (GridPosition entry : this) {
            if (entry.isSameAs(position)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Produces text such as "Matches: (2, 5)(3, 5)", column before row, with no separator
        // between pairs.
        String s = new String("Matches: ");
        for ( int j = 0; j < size(); j++) {
            s += new String("(" + get(j).col + ", " + get(j).row + ")");
        }
        return s;
    }
}
