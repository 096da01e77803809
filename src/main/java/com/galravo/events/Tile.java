/*
 * Holds one board cell's kind together with its flagged, effect, exploded and level state, and
 * converts between kinds and the integer ids used in level data. typeOf reads ids 1 to 25, but
 * idOf writes back only the twelve colored kinds, so most other kinds do not round-trip. setType
 * and reset clear level, effect and exploded, and setEffect then applies an encoded level and
 * effect. Static lists answer whether a kind is a plain color, a monster or an egg.
 */
package com.galravo.events;

import java.util.Arrays;
import java.util.List;

public class Tile {
    private TileType type;
    public boolean flagged;
    public TileEffect effect;
    public boolean exploded;
    public int level;
    public enum TileEffect {
        None,
        ThunderH // H: horizontally
    }
    /**
     * From locker1 onward, ordinals and level-data ids differ: locker1 has ordinal 15 but id 13.
     * Convert with typeOf and idOf, not ordinal(). Color and Boom have no id at all.
     */
    public enum TileType{
        sqEmpty, //0
        Type1, Type2, Type3, Type4, Type5, Type6, // 1 -> 6
        Type1Special, Type2Special, Type3Special, Type4Special, Type5Special, Type6Special, // 7 -> 12
        Transparent, Coin,
        locker1, locker2, locker3,
        Color, Boom, Hole,
        monster1, Egg, Egg1, Egg2, monster2, monster3
    }
    /**
     * flagged starts false by Java default, and no method here resets it.
     */
    public Tile(TileType newType) {
        type = newType;
        effect = TileEffect.None;
        exploded = false;
        level = 0;
    }

    public void reset() {
        type = TileType.sqEmpty;
        level =0;
        effect = TileEffect.None;
        exploded = false;
    }

    public TileType getType() {
        return type;
    }

    public void setType(TileType newType) {
        type = newType;
        level =0;
        effect = TileEffect.None;
        exploded = false;
    }

    public boolean sameType(Tile other) {
        // Compares kinds only and ignores effect, level and flags. other must not be null.
        return other.type == type;
    }

    public boolean isType(TileType other){
        return other == type;
    }

    /**
     * Id 17, and any value outside 1 to 25 including 0 and negatives, gives sqEmpty. For example,
     * typeOf(21) is Egg, whose ordinal is 22.
     */
    public static TileType typeOf(int id){
        switch (id){
            case 1 : return TileType.Type1;
            case 2 : return TileType.Type2;
            case 3 : return TileType.Type3;
            case 4 : return TileType.Type4;
            case 5 : return TileType.Type5;
            case 6 : return TileType.Type6;
            case 7 : return TileType.Type1Special;
            case 8 : return TileType.Type2Special;
            case 9 : return TileType.Type3Special;
            case 10 : return TileType.Type4Special;
            case 11 : return TileType.Type5Special;
            case 12 : return TileType.Type6Special;
            case 13 : return TileType.locker1;
            case 14 : return TileType.locker2;
            case 15 : return TileType.locker3;
            case 16 : return TileType.monster1;
            case 17 : return TileType.sqEmpty;
            case 18 : return TileType.Hole;
            case 19 : return TileType.Transparent;
            case 20 : return TileType.Coin;
            case 21: return TileType.Egg;
            case 22 : return TileType.monster2;
            case 23 : return TileType.monster3;
            case 24 : return TileType.Egg1;
            case 25 : return TileType.Egg2;
        }
        return TileType.sqEmpty;
    }

    /**
     * Values 0 to 2 set only the level and leave effect unchanged. Values 3 to 5 set level to data
     * minus 3 and add the horizontal thunder effect; for example, 4 gives level 1 with ThunderH.
     * Any other value changes nothing. Call this after setType, because setType resets both
     * fields.
     */
    public void setEffect(int data){
        switch (data){
            case 0 : level = 0; break;
            case 1 : level = 1; break;
            case 2 : level = 2; break;
            case 3 : level = 0; effect = TileEffect.ThunderH;break;
            case 4 : level = 1; effect = TileEffect.ThunderH;break;
            case 5 : level = 2; effect = TileEffect.ThunderH;break;
        }
    }

    /**
     * Inverts typeOf for the colored kinds only. Every other kind, including lockers, eggs and
     * monsters, maps to 0, and typeOf reads 0 back as sqEmpty.
     */
    public static int idOf(TileType type){
        switch (type){
            case Type1 : return 1;
            case Type2 : return 2;
            case Type3 : return 3;
            case Type4 : return 4;
            case Type5 : return 5;
            case Type6 : return 6;
            case Type1Special: return 7;
            case Type2Special: return 8;
            case Type3Special: return 9;
            case Type4Special: return 10;
            case Type5Special: return 11;
            case Type6Special: return 12;
        }
        return 0;
    }

    public boolean isEmpty(){
        return type == TileType.sqEmpty;
    }

    public String describe(){
        return nameOf(type);
    }

    /**
     * A type present in BoardModel.colorSwaps is named after its mapped value rather than its own
     * enum name.
     */
    public static String nameOf(TileType type){
        if (BoardModel.colorSwaps.containsKey(type)) {
            return BoardModel.colorSwaps.get(type).toString();
        }else {
            return type.toString();
        }
    }

    // advanced tile methods
    private static List<TileType> normalTypes = Arrays.asList(TileType.Type1, TileType.Type2, TileType.Type3, TileType.Type4, TileType.Type5, TileType.Type6);
    /**
     * Only Type1 to Type6 count as normal; their Special variants do not.
     */
    public static boolean isNormalType(TileType type){
        return normalTypes.contains(type);
    }
    public boolean isNormal(){
        return normalTypes.contains(type);
    }

    /**
     * Monsters and eggs are separate groups, so isMonster is false for every egg kind.
     */
    private static List<TileType> monsterTypes = Arrays.asList(TileType.monster1, TileType.monster2, TileType.monster3);
    public boolean isMonster(){
        return monsterTypes.contains(type);
    }
    public static boolean isMonsterType(TileType type){ return monsterTypes.contains(type);}
    private static List<TileType> specialTypes = Arrays.asList(TileType.Type1Special, TileType.Type2Special, TileType.Type3Special,
            TileType.Type4Special, TileType.Type5Special, TileType.Type6Special);
    private static List<TileType> eggTypes = Arrays.asList(TileType.Egg, TileType.Egg1, TileType.Egg2);
    public boolean isEgg(){
        return eggTypes.contains(type);
    }
    public static boolean isEggType(TileType type){ return eggTypes.contains(type);}

}
