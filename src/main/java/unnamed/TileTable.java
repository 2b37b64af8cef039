/*
 * Loads sprites into a shared cache by group and hands them out by id. groups lists the sprite ids
 * of each group, with -1 marking empty slots. loadGroup walks one 300-entry chunk of a group,
 * skipping -1 entries and, in group 4, the tower ranges of other building types. It caches a new
 * AnimationPlayer for each remaining id. getTile only reads the cache, so a tile is available only
 * after its group has been loaded. The static block fills groups first because the range bounds
 * are looked up in it.
 */
package unnamed;

import java.util.Hashtable;

public final class TileTable
{
    /**
     * Maps an Integer sprite id to its AnimationPlayer. Every getTile call for the same id returns
     * this one instance, so its animation state is shared by all users.
     */
    private static Hashtable cache = new Hashtable();
    private static final int[][] groups;
    private static final int type0First;
    private static final int type0Last;
    private static final int type1First;
    private static final int type1Last;
    private static final int type3First;
    private static final int type3Last;
    private static final int type2First;
    private static final int type2Last;
    static
    {
        groups = new int[][] {
            new int[0], new int[] {
                589827, 589826, 589828, 589829, 589830, 589831, 589832, 589833, 589834, 589835, 
                589836, 589837, 589838, 589839, 589840, 589841, 589842, 589843, 589844, 589845, 
                589846, 589847, 589848, 589849, 589850, 589851, 589852, 589853, 589854, 589855, 
                589856, 589857, 589858, 589859, 589860, 589861, 589862, 589863, 589864, 589865, 
                589866, 589867, 589868, 589869, 589870, 589871, 589872, 589873, 589874, 589875
            }, new int[] {
                393242, 393240, 393243, 393244, 393245, 393241, 393320, 393321, 393319, 393322, 
                393323, 393239, 327690, 327692, 327687, 327689
            }, new int[] {
                393282, 393278, 393277, 393281, 393283, 393351, 393274, 393275, 393284, 393273, 
                393276, 393353, 458790, 458785, 458782, 458781, 458779, 458784, 458778, 458786, 
                458780, 458776, 458775, 458777, 393285, 524333, 393286, 458847, 458842, 393287, 
                458802, 458803, 458800, 458801, 393330, 393332, 458798, 458799, 524336, 393289, 
                393288, 393329, 458829, 458830, 524295, 524296, 393314, 458845, 458846, 524302, 
                393352, 458821, 458820, 393356, 393355, 393358, 393357, 393354, 458819, 458838, 
                458833, 458823, 458822, 458831, 524304, 524308, 524306, 524307, 524312, 524303, 
                524334, 524335, 524342, 524343, 524339, -1, -1, -1, -1, -1, 
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
                393260, 393318, 393335, 393334, 458793, 458797, 393259, 393341, 393343, 393255, 
                393256, 458791, 393250, 393258, 393257, 393252, 393251, 393253, 393327, 393342, 
                393325, 393326, 458771, 458770, 393346, 393345, 393344, 393324, 393328, 458774, 
                458772, 458769, 458773, 458796, 458794, 458795, 393254, 458763, 458768, 589883, 
                589882, 589877, 458760, 458761, 458756, 458755, 458759, 458765, 458757, 458752, 
                589886, 589885, 589887, 589889, 589888
            }, new int[] {
                589890, 393236, 458792, 458843, 393237, 393247, 393261, 393262, 393336, 393337, 
                393311, 393313, 393306, 393310, 393298, 393347, 393303, 393309, 393300, 393302, 
                393299, 393338, 393301, 393312, 393308, 393305, 393304, 393339, 393307, 458844, 
                393333, 393238, -1, -1, -1, -1, -1, 393246, 393340, 393359, 
                458783, 458787, 458789, 458788, -1, -1, 393263, 458834, -1, 393264, 
                458825, 393265, 393266, 393267, 393268, 393269, 393270, 393271, 393272, 458836, 
                393280, 393315, 393248, 458835, 393290, 393296, 393293, 458758, 458754, 393350, 
                393279, -1, 524288, 524291, 524293, 524292, 524294
            }
        };
        // With the table as given these come to slots 5..9 for type 0, 10..15 for type 1, 16..21
        // for type 3 and 22..27 for type 2, so type0First..type2Last spans slots 5..27.
        type0First = findSlot(4, 393247);
        type0Last = findSlot(4, 393337);
        type1First = findSlot(4, 393311);
        type1Last = findSlot(4, 393347);
        type3First = findSlot(4, 393303);
        type3Last = findSlot(4, 393338);
        type2First = findSlot(4, 393301);
        type2Last = findSlot(4, 393339);
    }

    private static int findSlot(final int groupId, final int tileId)
    {
        // Only group 4 is searched. The result is the first matching slot, or -1 for a tileId of
        // -1 or an id not in the group.
        final int[] group = groups[4];
        for(int i = 0; i < group.length; i++)
        {
            if(tileId == -1)
                return -1;
            if(tileId == group[i])
                return i;
        }

        return -1;
    }

    public static int chunkCount(final int gid)
    {
        // Chunks hold 300 ids: group 3's 155 entries give 1 chunk, while a group of exactly 300
        // would report 2, the second one empty.
        return 1 + groups[gid].length / 300;
    }

    public static void loadGroup(int gid, int chunk, int uid)
    {
tiles:
        for(int i = chunk * 300; i < (chunk + 1) * 300 && i < groups[gid].length; i++)
        {
            int slot = i;
            int groupId = gid;
            if(slot >= groups[groupId].length)
                continue;
            int id = groups[groupId][slot];
            if (id == -1)
                continue;
            // in group 4, of the tower models (type0First..type2Last) only the current building type's are loaded
            if (groupId == 4)
                switch(Assets.getBuildingType())
                {
                case 0:
                    // Skips slots inside 5..27 that fall outside this type's range: type 0 keeps
                    // 5..9 and drops 10..27. Slots outside 5..27 load for every type, and a
                    // building type other than 0 to 3 skips nothing.
                    if(slot >= type0First && slot <= type2Last && (slot < type0First || slot > type0Last))
                        continue tiles;
                    break;
                case 1:
                    if(slot >= type0First && slot <= type2Last && (slot < type1First || slot > type1Last))
                        continue tiles;
                    break;
                case 2:
                    if(slot >= type0First && slot <= type2Last && (slot < type2First || slot > type2Last))
                        continue tiles;
                    break;
                case 3:
                    if(slot >= type0First && slot <= type2Last && (slot < type3First || slot > type3Last))
                        continue tiles;
                    break;
                }

            Integer key = new Integer(id);
            // Each load builds a new player, and put replaces any earlier one for the same id, so
            // reloading a group discards its animation state.
            AnimationPlayer val = new AnimationPlayer(ImageCache.loadSprite(id));
            cache.put(key, val);
        }

    }

    public static AnimationPlayer getTile(int id)
    {
        // Both -1 and ids not loaded yet give null.
        if(id == -1)
            return null;
        Object val = cache.get(new Integer(id));
        return val != null ? (AnimationPlayer)val : null;
    }

}
