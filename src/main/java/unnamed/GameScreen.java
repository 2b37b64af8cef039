/*
 * Full-screen MIDP canvas kept as one static instance that collects key events, loads packed
 * resources and strings, plays music, stores records and draws the soft-key labels over the game
 * frame. Key callbacks only queue codes into small arrays, and dispatchKeys later drains them into
 * midlet.onInput with action 0 for press, 1 for release, 2 for repeat and 3 for a soft key.
 * Resources and strings come from packed files split into numbered chunks. One file is held in
 * memory at a time, and each decoded chunk is cached by id. setMidlet must run before loadStrings,
 * because loading reads through instance and loadStrings creates the caches, the soft-key table
 * and the font the other methods use.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements PlayerListener
{
    private static GameMidlet midlet;
    private static boolean paused;
    private static boolean ignoreShow;
    private static int leftId;
    private static String leftText;
    private static Image leftIcon;
    private static int leftRank;
    private static int rightId;
    private static String rightText;
    private static Image rightIcon;
    private static int rightRank;
    private static Hashtable softKeys;
    private static Font font;
    private static boolean repainting;
    static GameScreen instance;
    private static OutlinedFont lineFont;
    /**
     * Keys currently held, in press order; the array grows by one slot when full. pendingKeyCount
     * and the other counts hold the index of the last entry, so -1 means empty.
     */
    private static int[] pendingKeys;
    private static int pendingKeyCount;
    /**
     * Presses, releases and repeats waiting for dispatchKeys. Each queue keeps at most five
     * entries, and further events are dropped until the next drain.
     */
    private static int[] pressedKeys;
    private static int pressedKeyCount;
    private static int[] releasedKeys;
    private static int releasedKeyCount;
    private static int[] repeatedKeys;
    private static int repeatedKeyCount;
    private static boolean hasPressed = false;
    private static boolean hasReleased = false;
    private static boolean hasRepeated = false;
    /**
     * Height reserved for a text line: the soft-key font height plus 6 pixels, raised by
     * setLineFont when a taller font is set.
     */
    private static int lineHeight;
    /**
     * createPlayer only ever passes the first type, audio/midi.
     */
    private static final String[] MIME_TYPES = {
        "audio/midi", "audio/wav", "audio/amr", "audio/mpeg"
    };
    private static Player lastPlayer;
    /**
     * stopMusic closes this player but keeps the reference, which restartMusic relies on to start
     * the track again.
     */
    private static Player musicPlayer;
    private static int playingResource;
    private static int soundMode;
    private static int musicEnabled;
    private static int loopCount;
    private static int cooldown;
    private static boolean flagA = false;
    private static boolean flagB = false;
    private static boolean flagC = false;
    /**
     * Name of the packed file held in resourceData; null while nothing is loaded or after a load
     * that threw.
     */
    private static String loadedResourceName;
    private static byte[] resourceData;
    /**
     * Caches keyed by resource or string id. Entries are never removed, so each id is read from
     * its file once unless the read throws.
     */
    private static Hashtable resourceCache;
    private static Hashtable images;
    private static Hashtable stringCache;
    private static String[] defaultStrings;
    private static String[] appStrings;
    /**
     * While set, saveRecord writes nothing and saveRecordMode writes only in mode 1.
     */
    private static boolean saveDisabled;
    private static Controller style;
    private static Widget renderState;

    static
    {
        String[] extensions = { ".mid", ".wav", ".amr", ".mp3" };
        char[] glyphs = { '#', '\u2212', '-' };
    }

    public GameScreen()
    {
        // Passing false keeps key events flowing to keyPressed, keyReleased and keyRepeated, which
        // the input queues depend on.
        super(false);

        this.setFullScreenMode(true);

        pendingKeys = new int[5];
        pressedKeys = new int[5];
        releasedKeys = new int[5];
        repeatedKeys = new int[5];

        // Counts start at -1, the empty value the dispatch loops test with <=.
        pendingKeyCount = -1;
        pressedKeyCount = -1;
        releasedKeyCount = -1;
        repeatedKeyCount = -1;
    }

    public static void stopMusic()
    {
        // The reference and playingResource are kept, so restartMusic or setMusicEnabled can start
        // the same track again.
        if (musicPlayer != null)
        {
            stopPlayer(musicPlayer);
        }
    }

    public static void putSoftKey(int id, int textId, Image icon, int rank)
    {
        // The top byte of the key selects which attribute of the entry is stored
        softKeys.put(new Integer(id), new Integer(textId));
        softKeys.put(new Integer(id | 0x01000000), getString(textId));

        // With no icon, no tag-2 entry is stored, so setSoftKey reads null and paint draws the
        // text instead.
        if (icon != null)
        {
            softKeys.put(new Integer(id | 0x02000000), icon);
        }

        softKeys.put(new Integer(id | 0x03000000), new Integer(rank));
    }

    protected final void hideNotify()
    {
        // Unless ScriptRunner.currentId is 0x22, the canvas shows its own pause screen instead of
        // pausing the midlet. 0x00FFFFFF is the same key value paint sets while that screen is
        // drawn.
        if (ScriptRunner.currentId != 0x22)
        {
            SplashScreen.currentKey = 0x00FFFFFF;
            SplashScreen.pauseShown = true;
            SplashScreen.paused = true;
            return;
        }

        // pauseApp runs only when the screen is not already marked paused, and any Throwable is
        // swallowed so that hiding never throws to the platform.
        try
        {
            if (!paused)
            {
                midlet.pauseApp();
            }
        }
        catch (Throwable ex)
        {
            
        }
    }

    public static byte[] readRecord(String name)
    {
        unnamed.GameMidlet.requestSkip();

        byte[] data = null;

        try
        {
            RecordStore store;

            // The store is opened without creating it, so a missing store throws and null is
            // returned. Only record 1 is read, matching saveRecord, which rebuilds the store with
            // a single record.
            data = (store = RecordStore.openRecordStore(name, false)).getRecord(1);

            store.closeRecordStore();
        }
        catch (Exception ex)
        {
            
        }

        return data;
    }

    public static void releasePlayer()
    {
        // stopPlayer ignores null, so this call only drops the lastPlayer reference.
        stopPlayer(null);
        lastPlayer = null;
    }

    public static int getScreenWidth()
    {
        return instance.getWidth();
    }

    public static int getSoundMode()
    {
        return soundMode;
    }

    /**
     * Reads a big-endian 32-bit value from the loaded file; bytes 00 00 01 2C at offset give 300.
     */
    private static int readInt(int offset)
    {
        return (
            ((resourceData[offset] & 0xFF) << 24) |
            ((resourceData[offset + 1] & 0xFF) << 16) |
            ((resourceData[offset + 2] & 0xFF) << 8) |
            (resourceData[offset + 3] & 0xFF)
        );
    }

    public static void loadStrings()
    {
        unnamed.GameMidlet.requestSkip();
        // Holds 25 settings, addressed by getSetting as index 1 to 25.
        appStrings = new String[0x19];

        InputStream stream;

        try
        {
            // Resource "p" is a run of pairs: a one-byte key from 1 to 25, then a UTF string
            // stored at key - 1. The loop ends only when readByte reaches the end of the stream.
            if ((stream = instance.getClass().getResourceAsStream("p")) != null)
            {
                DataInputStream in = new DataInputStream((InputStream)stream);

                try
                {
                    while (true)
                    {
                        byte key = in.readByte();

                        appStrings[(int)(key - 1)] = in.readUTF();
                    }
                }
                catch (EOFException ex)
                {
                    in.close();
                }
            }
        }
        catch (Exception ex)
        {
            
        }

        // Application properties DCHOC-1 to DCHOC-25 then override the same slots, so a descriptor
        // or manifest value wins over the packed one.
        for (int i = 1; i <= 0x19; ++i)
        {
            String value = GameMidlet.getInstance().getAppProperty("DCHOC-" + i);

            if (value != null)
            {
                appStrings[i - 1] = value;
            }
        }

        // The caches and the soft-key table are created here, so getString, putSoftKey and the
        // resource loaders cannot be used before this runs.
        resourceCache = new Hashtable();
        images = new Hashtable();
        stringCache = new Hashtable();
        defaultStrings = new String[1];
        // String id 1 is chunk 1 of file l0_0.
        defaultStrings[0] = getString(1);
        softKeys = new Hashtable();

        leftId = -1;
        rightId = -1;
        // Monospace, bold, small system font (face 0x20, style 1, size 0x08); the line adds 6
        // pixels of padding to its height.
        lineHeight = (font = Font.getFont(0x20, 1, 0x08)).getHeight() + 2 + 2 + 2;
    }

    protected final void keyPressed(int key)
    {
        // The raw code is recorded for SplashScreen even when the checks below then ignore the
        // press.
        SplashScreen.pressedKey = (SplashScreen.slotB = key);

        if (!SplashScreen.splashDone)
        {
            return;
        }

        if (SplashScreen.paused)
        {
            return;
        }

        if (SplashScreen.pauseShown)
        {
            return;
        }

        // splashDone is already known true here. Presses are also ignored while exiting or while
        // SplashScreen.selected holds a choice.
        if (SplashScreen.splashDone && !SplashScreen.exiting)
        {
            if (SplashScreen.splashDone && SplashScreen.selected > -1)
            {
                return;
            }

            // pendingKeys has no fixed limit; when full, it is copied into an array one slot
            // longer.
            if (++pendingKeyCount >= pendingKeys.length)
            {
                int[] newKeys;

                System.arraycopy(pendingKeys, 0, newKeys = new int[pendingKeys.length + 1], 0, pendingKeys.length);

                pendingKeys = newKeys;
            }

            pendingKeys[pendingKeyCount] = key;

            // pressedKeys keeps at most five presses (indexes 0 to 4) per drain. Later presses are
            // dropped, but the key still counts as held.
            if (pressedKeyCount < 4)
            {
                pressedKeys[++pressedKeyCount] = key;
            }

            hasPressed = true;

            return;
        }
    }

    public static DataInputStream openResourceStream(int id)
    {
        // -1 means no resource and yields null rather than a stream.
        if (id != -1)
        {
            return new DataInputStream(new ByteArrayInputStream(getResourceBytes(id)));
        }

        return null;
    }

    /**
     * Places a registered soft key on the left or right label. side 1 forces the left slot, side 0
     * chooses by rank, and any other side forces the right slot. With side 0, a rank of 0 or 1
     * takes the left slot when it is free. If a left key exists, the lower rank keeps the left
     * slot: a new key with a higher or equal rank goes right, and a new key with a lower rank
     * moves the old key to the right. Any other rank takes the right slot when it is free. If it
     * outranks the right key, it takes the slot and pushes that key left; otherwise it goes left.
     */
    public static void setSoftKey(int id, int side)
    {
        String text = (String)softKeys.get(new Integer(0x01000000 | id));
        Image icon = (Image)softKeys.get(new Integer(0x02000000 | id));
        // The rank lookup unboxes the stored Integer, so the id must already have been registered
        // with putSoftKey.
        int rank = (Integer)softKeys.get(new Integer(0x03000000 | id));

        boolean isLeft = true;
        int oldId = -1;

        if (side == 0)
        {
            if (rank == 0 || rank == 1)
            {
                if (leftId != -1)
                {
                    // Example: left holds rank 1 and the new key has rank 0; the rank-1 key is
                    // moved to the right and the new key takes the left.
                    if (rank < leftRank)
                    {
                        oldId = leftId;
                    }
                    else
                    {
                        isLeft = false;
                    }
                }
                else if (rightId != -1)
                {

                }
            }
            else if (rightId == -1)
            {
                isLeft = false;
            }
            else if (rank > rightRank)
            {
                oldId = rightId;
                isLeft = false;
            }

            // clearSoftKeys empties both slots before the displaced key is re-placed on the other
            // side, so afterwards the two slots hold only the displaced key and the new one.
            if (oldId != -1)
            {
                clearSoftKeys();

                if (isLeft)
                {
                    setSoftKey(oldId, 3);
                }
                else
                {
                    setSoftKey(oldId, 1);
                }
            }
        }
        else if (side != 1)
        {
            isLeft = false;
        }

        if (isLeft)
        {
            leftId = id;
            leftIcon = icon;
            leftText = text;
            leftRank = rank;
        }
        else
        {
            rightId = id;
            rightIcon = icon;
            rightText = text;
            rightRank = rank;
        }
    }

    public static void setMidlet(GameMidlet gameMidlet)
    {
        // Only the first call creates the canvas. Later calls just swap the midlet that receives
        // input and paint calls.
        if (instance == null)
        {
            instance = new GameScreen();
        }

        midlet = gameMidlet;
    }

    /**
     * Drains the queued presses, releases and repeats into midlet.onInput, in that order, and
     * empties each queue. Soft-key presses (-6 on the left, -7 on the right) are reported with
     * action 3 as the id of the key shown on that side, and are dropped when that side is empty.
     */
    public static void dispatchKeys()
    {
        int i;
        int count;
        int keyCode;

        if (hasPressed)
        {
            for (i = 0; i <= pressedKeyCount; ++i)
            {
                flushQueue(3);

                if ((keyCode = pressedKeys[i]) == -6)
                {
                    if (leftId != -1)
                    {
                        midlet.onInput(leftId, 3);
                    }

                    continue;
                }

                if (keyCode == -7)
                {
                    if (rightId != -1)
                    {
                        midlet.onInput(rightId, 3);
                    }
                }
                else
                {
                    midlet.onInput(keyCode, 0);
                }
            }

            hasPressed = false;
            pressedKeyCount = -1;
        }

        if (hasReleased)
        {
            for (i = 0; i <= releasedKeyCount; ++i)
            {
                keyCode = releasedKeys[i];
                count = 0;

                // Removes the released key from the held list by shifting later entries down. For
                // held [4, 6, 8] and a release of 6, the list becomes [4, 8] and the count drops
                // by one. keyReleased runs the same removal when the event arrives.
                for (int j = 0; j <= pendingKeyCount; ++j)
                {
                    if (pendingKeys[j] == keyCode)
                    {
                        ++count;
                    }

                    if (j + count <= pendingKeyCount)
                    {
                        pendingKeys[j] = pendingKeys[j + count];
                    }
                }

                pendingKeyCount -= count;

                // Soft-key releases are not reported.
                if (keyCode != -6 && keyCode != -7)
                {
                    midlet.onInput(keyCode, 1);
                }
            }

            hasReleased = false;
            releasedKeyCount = -1;
        }

        if (hasRepeated)
        {
            for (i = 0; i <= repeatedKeyCount; ++i)
            {
                keyCode = repeatedKeys[i];

                midlet.onInput(keyCode, 2);
            }

            hasRepeated = false;
            repeatedKeyCount = -1;
        }
    }

    public static int getLineHeight()
    {
        return lineHeight;
    }

    public static void disableSaving(boolean flag)
    {
        saveDisabled = true;
    }

    public static byte[] getResourceBytes(int id)
    {
        byte[] data = null;

        if (id != -1)
        {
            if ((data = (byte[])resourceCache.get(new Integer(id))) == null)
            {
                // High half selects the resource file, low half the chunk in it
                int file = id >>> 16, index = id & 0xFFFF;

                // Example: id 0x00020003 loads file r2 and takes its chunk 3. Switching files
                // discards the one held, so alternating between files rereads them, but the byte
                // cache spares ids already seen.
                loadResourceFile("r" + file);
                resourceCache.put(new Integer(id), (data = readChunk(index)));
            }
        }

        return data;
    }

    /**
     * A single argument replaces "%U". Several arguments replace "%0U", "%1U" and so on, each only
     * at its first occurrence. Example: "Round %0U of %1U" with {"2", "5"} gives "Round 2 of 5".
     * On an exception, the text is returned with the replacements made so far.
     */
    public static String formatString(String s, String[] args)
    {
        try
        {
            if (args.length == 1)
            {
                return replaceToken(s, "%U", args[0]);
            }

            for (int i = 0; i < args.length; ++i)
            {
                s = replaceToken(s, ("%" + i + "U"), args[i]);
            }
        }
        catch (Exception ex)
        {
            
        }

        return s;
    }

    /**
     * Encodes 1136 × 10000 plus the numeric value of setting 2 as a base-36 string.
     */
    public static String getSerial()
    {
        int code = Integer.parseInt("1136") * 10000 + Integer.parseInt(getSetting(0x02));
        String face = "";

        int radix = 1;

        // Base-36 encoding, most significant digit first
        do
        {
            // Each pass takes the next base-36 digit from the low end and prepends it. For a code
            // of 37, the passes give digit 1, then 1, so the result is "11".
            int digit = code / radix % 36;

            code -= digit * radix;
            radix *= 36;

            // Digits 10 to 35 become the letters A to Z.
            if (digit > 9)
            {
                face = "" + (char)(digit - 10 + (int)('A')) + face;
            }
            else
            {
                face = digit + face;
            }
        }
        while (code > 0);

        return face;
    }

    public static int getScreenHeight()
    {
        return instance.getHeight();
    }

    /**
     * Returns setting index (1 to 25) as loaded by loadStrings. Index 5 is a list separated by
     * "!.!", which is rebuilt item by item.
     */
    public static String getSetting(int index)
    {
        String value = appStrings[index - 1];

        if (index == 0x05)
        {
            String raw = value;

            String joined = null;

            if (raw != null)
            {
                String loaded = appStrings[0x18];

                boolean empty = true;

                int count = 0;

                int pos;

                // The first pass counts the items. In "a!.!b" the separator sits at position 1, so
                // the scan restarts at 4, finds no more separators and counts 2. A trailing
                // separator adds no empty item.
                for (int i = 0; i < raw.length(); i = pos + "!.!".length())
                {
                    ++count;

                    if ((pos = raw.indexOf("!.!", i)) == -1)
                    {
                        pos = raw.length();
                    }
                }

                String[] parts = new String[count];

                int start = 0;

                String part;

                for (int offset = 0; offset < parts.length; ++offset)
                {
                    int end;

                    if ((end = raw.indexOf("!.!", start)) == -1)
                    {
                        end = raw.length();
                    }

                    part = raw.substring(start, end);

                    String propKey = "DCHOC-GMG-" + offset;
                    String propValue;

                    // A non-empty property DCHOC-GMG-<n> replaces item n. A property equal to
                    // setting 25 turns the item into "none" instead.
                    if ((propValue = GameMidlet.getInstance().getAppProperty(propKey)) != null)
                    {
                        if (!propValue.equals(""))
                        {
                            if (propValue.equals(loaded))
                            {
                                propValue = "none";
                            }

                            part = propValue;
                        }
                    }

                    // If every item ends up "none", the result is null rather than a list of
                    // "none" values.
                    if (!part.equals("none"))
                    {
                        empty = false;
                    }

                    parts[offset] = part;

                    start = end + "!.!".length();
                }

                // The kept items are rejoined with the same separator.
                if (!empty)
                {
                    joined = parts[0];

                    for (int i = 1; i < parts.length; ++i)
                    {
                        joined = joined + "!.!" + parts[i];
                    }
                }
            }

            value = joined;
        }

        return value;
    }

    public static int getSoftKeyRank(int id)
    {
        return (Integer)softKeys.get(new Integer(0x03000000 | id));
    }

    /**
     * Only the first occurrence is replaced; a missing token leaves s unchanged.
     */
    private static String replaceToken(String s, String token, String value)
    {
        int position;

        if ((position = s.indexOf(token)) >= 0)
        {
            return s.substring(0, position) + value + s.substring(position + token.length());
        }

        return s;
    }

    private static Player createPlayer(int id)
    {
        try
        {
            // Every resource is opened as audio/midi, with the canvas registered as listener; any
            // exception returns null.
            Player player;

            (player = Manager.createPlayer(new ByteArrayInputStream(getResourceBytes(id)), MIME_TYPES[0])).addPlayerListener(instance);

            return player;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public static void flushQueue(int state)
    {
        // Only state 0 acts: each held key is reported as released (action 1), and the held list
        // is emptied. Other states change nothing.
        if (state == 0)
        {
            for (int i = 0; i <= pendingKeyCount; ++i)
            {
                midlet.onInput(pendingKeys[i], 1);
            }

            pendingKeyCount = -1;
        }
    }

    public static void stopAndReset()
    {
        stopPlayer(musicPlayer);

        // With playingResource at -1 and no player, restartMusic starts nothing until playMusic
        // runs again; cooldown is set to 10.
        playingResource = -1;
        musicPlayer = null;
        cooldown = 10;
    }

    public final void playerUpdate(Player player, String event, Object data)
    {
        
    }

    /**
     * Does nothing while music is disabled or for id -1. Otherwise it closes the current track and
     * starts the new one with the given loop count, which is kept for restartMusic.
     */
    public static void playMusic(int id, int loops)
    {
        if (musicEnabled != 0)
        {
            if (id == -1)
            {
                return;
            }

            releasePlayer();
            stopAndReset();

            loopCount = loops;
            musicPlayer = startPlayer(id, loops);
            playingResource = id;
        }
    }

    /**
     * Digit keys (codes 48 to 57), '*' (42) and '#' (35) pass through unchanged. Other keys are
     * mapped by MIDP game action onto keypad digits: FIRE to '5', UP to '2', DOWN to '8', LEFT to
     * '4' and RIGHT to '6'. Any other action, or no action, yields 0.
     */
    public static int mapKeyCode(int keyCode)
    { 
        if ((keyCode >= 48) && (keyCode <= 57) || (keyCode == 42) || (keyCode == 35))
        {
            return keyCode;
        }
        else
        {
            int action = 0;

            // getGameAction throws for a code the device does not know, and the action then stays
            // 0.
            try
            {
                action = instance.getGameAction(keyCode);
            }
            catch (Exception ex)
            {
                
            }

            if (action != 0)
            {
                if (action == 0x08)
                {
                    keyCode = 53;
                }
                else if (action == 0x01)
                {
                    keyCode = 50;
                }
                else if (action == 0x06)
                {
                    keyCode = 56;
                }
                else if (action == 0x02)
                {
                    keyCode = 52;
                }
                else if (action == 0x05)
                {
                    keyCode = 54;
                }
                else
                {
                    keyCode = 0;
                }

                return keyCode;
            }

            return 0;
        }
    }

    protected final void keyRepeated(int key)
    {
        // Soft keys never enter the repeat queue, and at most five repeats are kept per drain.
        if (key == -6 || key == -7)
        {
            return;
        }

        if (repeatedKeyCount < 4)
        {
            repeatedKeys[++repeatedKeyCount] = key;
        }

        hasRepeated = true;
    }

    public static Image loadImage(int id)
    {
        Image img = null;

        if (id != -1)
        {
            // Decoded images are cached by id, so later calls return the same Image without
            // decoding again.
            if ((img = (Image)images.get(new Integer(id))) == null)
            {
                byte[] data;

                img = Image.createImage(data = getResourceBytes(id), 0, data.length);

                images.put(new Integer(id), img);
            }
        }

        return img;
    }

    /**
     * Ranks are left as they were; paint and getSoftKey only test the ids.
     */
    public static void clearSoftKeys()
    {
        leftId = -1;
        leftIcon = null;
        leftText = null;
        rightId = -1;
        rightIcon = null;
        rightText = null;
    }

    private static void stopPlayer(Player player)
    {
        // Close errors are ignored because the player is discarded either way.
        if (player != null)
        {
            try
            {
                player.close();
            }
            catch (Exception e)
            {
                
            }
        }
    }

    public static void setMusicEnabled(int state)
    {
        musicEnabled = state;

        // Disabling closes and forgets the track, so enabling again later starts nothing until
        // playMusic. Enabling while a track is known closes that track and starts it again from
        // its resource.
        if (state == 0)
        {
            stopAndReset();
        }
        else
        {
            stopPlayer(musicPlayer);
            restartMusic();
        }
    }

    public static void setLineFont(OutlinedFont panelFont)
    {
        int height;

        lineFont = panelFont;

        if (panelFont != null)
        {
            // The line height only grows: a panel font whose height plus 4 pixels exceeds it
            // raises it, and a smaller font or null leaves it.
            if ((height = lineFont.lineHeight() + 2 + 2) > lineHeight)
            {
                lineHeight = height;
            }
        }
    }

    public static void saveRecord(String name, byte[] data)
    {
        GameMidlet.requestSkip();

        // While saving is disabled, nothing is written and the existing store is kept.
        if (saveDisabled)
        {
            return;
        }

        try
        {
            // Deleting first makes the new data the only record, record 1, which readRecord reads.
            // A missing store makes the delete throw, which is ignored, and null data leaves the
            // store deleted.
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception ex)
        {
            
        }

        if (data != null)
        {
            try
            {
                RecordStore store;

                (store = RecordStore.openRecordStore(name, true)).addRecord(data, 0, data.length);
                store.closeRecordStore();
            }
            catch (Exception ex)    
            {
                
            }
        }
    }

    public static void repaintNow()
    {
        // paint draws the game only while this flag is set. serviceRepaints returns only after
        // paint has run, so the flag covers exactly this repaint.
        repainting = true;

        instance.repaint();
        instance.serviceRepaints();

        repainting = false;

    }

    public final void paint(Graphics g)
    {
        // The code pressed since the last frame becomes currentKey for this frame, and the slots
        // are reset to 0x0FFFFFFF, so each press is latched by one frame only.
        SplashScreen.screenGraphics = g;

        SplashScreen.currentKey = SplashScreen.pressedKey;
        SplashScreen.slotB = (SplashScreen.slotC = (SplashScreen.pressedKey = 0x0FFFFFFF));

        // The exit dialog takes priority, then the pause screen. The game itself is drawn only for
        // repaints started by repaintNow.
        if (SplashScreen.exiting)
        {
            DCGotham.splash.drawExitDialog(g);
        }
        else if (SplashScreen.pauseShown)
        {
            SplashScreen.drawPauseScreen(g);
            SplashScreen.currentKey = 0x00FFFFFF;
        }
        else if (repainting)
        {
            midlet.paintGame(g);

            // Soft-key labels are drawn only after the splash, 2 pixels from the screen edges. The
            // clip is reset to the full screen so that a clip left by the game paint cannot cut
            // them off.
            if (SplashScreen.splashDone)
            {
                int width = instance.getWidth();
                int bottom = instance.getHeight() - 2;

                g.setClip(0, 0, instance.getWidth(), instance.getHeight());
                g.setFont(font);

                if (leftId != -1)
                {
                    if (leftIcon != null)
                    {
                        // An icon replaces the text and rests its bottom edge 2 pixels above the
                        // screen bottom.
                        g.drawImage(leftIcon, 2, bottom - leftIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        int textY = bottom - 1;

                        // Black outline, then the white label on top
                        g.setColor(0x000000);

                        g.drawString(leftText, 2, textY, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawString(leftText, 3, textY - 1, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawString(leftText, 4, textY, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawString(leftText, 3, textY + 1, Graphics.BOTTOM | Graphics.LEFT);

                        g.setColor(0xFFFFFF);

                        g.drawString(leftText, 3, textY, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }

                if (rightId != -1)
                {
                    if (rightIcon != null)
                    {
                        g.drawImage(rightIcon, width - 2 - rightIcon.getWidth(), bottom - rightIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        // The right label is anchored by its right edge, so longer text grows
                        // leftwards.
                        int textX = width - 2, textY = bottom - 1;

                        g.setColor(0x000000);

                        g.drawString(rightText, textX - 1, textY, Graphics.BOTTOM | Graphics.RIGHT);
                        g.drawString(rightText, textX, textY - 1, Graphics.BOTTOM | Graphics.RIGHT);
                        g.drawString(rightText, textX + 1, textY, Graphics.BOTTOM | Graphics.RIGHT);
                        g.drawString(rightText, textX, textY + 1, Graphics.BOTTOM | Graphics.RIGHT);

                        g.setColor(0xFFFFFF);

                        g.drawString(rightText, textX, textY, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
            }

            // paintOverlay runs last, so it draws over the soft-key labels.
            midlet.paintOverlay(g);
        }

    }

    private static Player startPlayer(int resource, int loops)
    {
        Player player = null;

        try
        {
            player = createPlayer(resource);

            // 0x12C is Player.PREFETCHED (300), the only state in which prefetch is skipped. A
            // loop count of -1 repeats without end, as MMAPI defines it. Exceptions are ignored,
            // and whatever player was created, or null, is returned.
            if (player.getState() != 0x12C)
            {
                player.prefetch();
            }

            player.setLoopCount(loops);
            player.start();
        }
        catch (Exception ex)
        {
            
        }

        return player;
    }

    public static int getMusicEnabled()
    {
        return musicEnabled;
    }

    public static void setSoundMode(int mode)
    {
        soundMode = mode;

        // Mode 0 only drops lastPlayer; the music player is controlled by setMusicEnabled and
        // playMusic.
        if (mode == 0)
        {
            releasePlayer();
        }
    }

    public static void restartMusic()
    {
        if (musicEnabled != 0)
        {
            // A new player is built from the kept resource and loop count, but only if a track is
            // playing or was stopped by stopMusic.
            if (musicPlayer != null)
            {
                musicPlayer = startPlayer(playingResource, loopCount);
            }
        }
    }

    private static boolean loadResourceFile(String name)
    {
        boolean success = false;

        // The loaded file is reused by name. Any other name discards it first, so if the load then
        // throws, loadedResourceName stays null and the next call retries.
        if (name.equals(loadedResourceName))
        {
            success = true;
        }
        else
        {
            GameMidlet.requestSkip();

            loadedResourceName = null;
            resourceData = null;

            try
            {
                resourceData = new byte[4];

                InputStream in;

                if ((in = instance.getClass().getResourceAsStream(name)) != null)
                {
                    // The first four bytes hold the total file length
                    in.read(resourceData, 0, 4);

                    // total is the full file length, including these four bytes. Reading resumes
                    // at offset 4, so chunk-table offsets count from the start of the file, while
                    // bytes 0 to 3 of the new buffer stay zero.
                    int total = readInt(0), offset = 4;

                    resourceData = new byte[total];

                    // read may return fewer bytes than asked, so the loop keeps reading until the
                    // buffer is full.
                    while (offset < total)
                    {
                        offset += in.read(resourceData, offset, total - offset);
                    }

                    in.close();

                    loadedResourceName = name;
                    success = true;
                }

            }
            catch (Exception ex)
            {
                
            }
        }

        return success;

    }

    protected final void keyReleased(int key)
    {
        int skip;

        // Set before the pause checks, so SplashScreen sees releases even while paused.
        SplashScreen.currentKey = key;

        if (SplashScreen.paused)
        {
            return;
        }

        if (SplashScreen.pauseShown)
        {
            return;
        }

        skip = 0;

        // Drops the key from the held list at once, so a later flushQueue(0) does not report it
        // again.
        for (int i = 0; i <= pendingKeyCount; ++i)
        {
            if (pendingKeys[i] == key)
            {
                ++skip;
            }

            if (i + skip <= pendingKeyCount)
            {
                pendingKeys[i] = pendingKeys[i + skip];
            }
        }

        pendingKeyCount -= skip;

        // At most five releases are queued per drain.
        if (releasedKeyCount < 4)
        {
            releasedKeys[++releasedKeyCount] = key;
        }

        hasReleased = true;
    }

    public static void showScreen(boolean flag)
    {
        // ignoreShow makes the next showNotify skip startApp, because this call shows the canvas
        // itself.
        paused = false;
        ignoreShow = true;

        GameMidlet.setScreen(instance);

    }

    private static byte[] readChunk(int index)
    {
        // Chunk count at offset 4, followed by a table of chunk start offsets
        int size = resourceData.length, count = readInt(4);

        // Example: count 3 with starts 20, 30 and 45 in a 60-byte file gives chunk 0 10 bytes,
        // chunk 1 15 bytes and chunk 2 the remaining 15.
        int offset = readInt(8 + (index << 2));
        int length;

        // The last chunk runs to the end of the file because no later start offset follows it.
        if (index == count - 1)
        {
            length = size - offset;
        }
        else
        {
            length = readInt(8 + (index << 2) + 4) - offset;
        }

        byte[] chunk = new byte[length];

        System.arraycopy(resourceData, offset, chunk, 0, length);

        return chunk;

    }

    protected final void showNotify()
    {
        // Consumes the flag set by showScreen, so that one show does not restart the midlet. Any
        // other show calls startApp and ignores its errors.
        if (ignoreShow)
        {
            ignoreShow = false;
            return;
        }

        try
        {
            midlet.startApp();
        }
        catch (Throwable ex)
        {
            
        }
    }

    /**
     * Same as saveRecord, except that mode 1 writes even while saving is disabled.
     */
    public static void saveRecordMode(String name, byte[] data, int mode)
    {
        GameMidlet.requestSkip();

        if (saveDisabled)
        {
            if (mode != 1)
            {
                return;
            }
        }

        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception ex)
        {
            
        }

        if (data != null)
        {
            try
            {
                RecordStore store;

                (store = RecordStore.openRecordStore(name, true)).addRecord(data, 0, data.length);
                store.closeRecordStore();
            }
            catch (Exception ex)
            {
                
            }
        }
    }

    public static String getString(int id)
    {
        // -1 stands for no string and gives null; -2 gives an empty string without reading any
        // file.
        if (id == -1)
        {
            return null;
        }

        if (id == -2)
        {
            return "";
        }

        String value;

        if ((value = (String)stringCache.get(new Integer(id))) == null)
        {
            try
            {
                int file = id >>> 16, index = id & 0xFFFF;

                loadResourceFile("l" + 0 + "_" + file);

                DataInputStream in = new DataInputStream(new ByteArrayInputStream(readChunk(index)));

                value = in.readUTF();
                in.close();
            }
            catch (Exception ex)
            {
                
            }

            // A read that throws leaves value null and caches nothing, so the next call tries
            // again.
            if (value != null)
            {
                stringCache.put(new Integer(id), value);
            }
        }

        return value;
    }

    /**
     * Side 1 is the left label and side 3 the right, matching the sides setSoftKey uses when it
     * moves a displaced key; other sides give -1.
     */
    public static int getSoftKey(int side)
    {
        if (side == 1)
        {
            return leftId;
        }

        if (side == 3)
        {
            return rightId;
        }

        return -1;
    }

    public static Controller getStyle()
    {
        // Created on first use and shared by all later calls.
        if (style == null)
        {
            style = new MenuScreen();
        }

        return style;
    }

    public static Widget getRenderState()
    {
        // Created lazily on first use, like getStyle.
        if (renderState == null)
        {
            renderState = new DefaultSettings();
        }

        return renderState;
    }
}
