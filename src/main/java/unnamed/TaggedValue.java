/*
 * Holds one grid, map, second map type or jump object together with an integer kind (0 to 3) fixed
 * by the constructor that was used. Callers check getKind before calling the matching getter,
 * because each getter casts the value and a mismatched one throws ClassCastException.
 */
package unnamed;

public final class TaggedValue {
    private final int kind;
    private final Object value;

    private TaggedValue(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public TaggedValue(TileGrid grid) {
        this(0, grid);
    }

    public TaggedValue(TileMap map) {
        this(1, map);
    }

    public TaggedValue(TileMap2 map2) {
        this(2, map2);
    }

    public TaggedValue(JumpData jump) {
        this(3, jump);
    }

    public final int getKind() {
        return this.kind;
    }

    public final TileGrid getGrid() {
        return (TileGrid) this.value;
    }

    public final TileMap getMap() {
        return (TileMap) this.value;
    }

    public final TileMap2 getMap2() {
        return (TileMap2) this.value;
    }

    public final JumpData getJump() {
        return (JumpData) this.value;
    }
}
