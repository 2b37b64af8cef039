package unnamed;

public final class TaggedValue {
    private final int kind;
    private final Object value;

    private TaggedValue(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public TaggedValue(TileGrid group) {
        this(0, group);
    }

    public TaggedValue(TileMap frame1) {
        this(1, frame1);
    }

    public TaggedValue(TileMap2 block1) {
        this(2, block1);
    }

    public TaggedValue(JumpData jump) {
        this(3, jump);
    }

    public final int getKind() {
        return this.kind;
    }

    public final TileGrid getGroup() {
        return (TileGrid) this.value;
    }

    public final TileMap getFrame() {
        return (TileMap) this.value;
    }

    public final TileMap2 getBlock() {
        return (TileMap2) this.value;
    }

    public final JumpData getJump() {
        return (JumpData) this.value;
    }
}
