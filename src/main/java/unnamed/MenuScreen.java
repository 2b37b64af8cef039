/*
 * Runs a gated prompt made of three text pages, enabled only when setting 10 is present. The
 * constructor counts uses in the "pc" record against the allowance in setting 12. update builds
 * the pages lazily, shows pages[state] and turns page actions into a return code, opening the link
 * or closing the app. handleKey switches pages, and tick enforces a time limit from setting 11
 * while running is set. state indexes pages, so it stays 0, 1 or 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen
    implements Runnable, Controller
{

    private Paintable head;
    private Paintable pages[];
    private String text;
    private int state;
    private int elapsed;
    private int limit;
    private boolean running;
    private int count;
    private int maxCount;
    private boolean hasLink;
    private boolean enabled;
    private boolean finished;

    public MenuScreen()
    {
        state = 0;
        // Setting 10 is also the link target; without it the whole screen is disabled and update
        // reports 2.
        text = GameScreen.getSetting(10);
        enabled = text != null;
        hasLink = !"nolink".equals(text);
        String limitString;
        if((limitString = GameScreen.getSetting(11)) != null)
            limit = Integer.parseInt(limitString) * 1000;
        String countString;
        if((countString = GameScreen.getSetting(12)) != null)
        {
            maxCount = Integer.parseInt(countString);
            if(maxCount != 0)
            {
                byte counterData[];
                if((counterData = GameScreen.readRecord("pc")) != null)
                    count = counterData[0];
                else
                    counterData = new byte[1];
                count++;
                counterData[0] = (byte)count;
                // The counter is saved on every construction, so each construction uses up one
                // allowed run.
                GameScreen.saveRecordMode("pc", counterData, 1);
                // Once the stored count exceeds the allowance, the screen starts on page 1 instead
                // of page 0.
                if(count > maxCount)
                    state = 1;
            }
        }
    }

   
    public final boolean handleKey(int action)
    {
        if(!enabled)
            return false;
        // Action 2 returns to the first page that applies: page 1 once the allowance is used up,
        // otherwise page 0.
        if(action == 2)
        {
            GameScreen.disableSaving(false);
            if(count > maxCount)
                state = 1;
            else
                state = 0;
            return true;
        }
        // Action 4 stops the time limit and shows the last page.
        if(action == 4)
        {
            running = false;
            state = 2;
            return true;
        } else
        {
            return false;
        }
    }

    public final int update(int dt)
    {
        if(!enabled)
            return 2;
        if(finished)
            return 0;
        int returnState = 0;
        if(pages == null)
            buildPages();
        // On a page change the new page is reset and gets no input on that call; its actions are
        // read from the next call on.
        if(head == null || head != pages[state])
        {
            head = pages[state];
            head.reset();
        } else
        {
            int action[];
            if((action = head.update(dt)) != null)
                if(action[1] == 1)
                {
                    running = true;
                    returnState = 4;
                } else
                if(action[1] == 24)
                {
                	GameMidlet.openUrl(text);
                    finished = true;
                } else
                if(action[1] == 5)
                {
                    running = true;
                    returnState = 4;
                } else
                if(action[1] == 6)
                    finished = true;
        }
        // Leaving drops the pages, so the next entry rebuilds them with the current count and
        // starts again from page 0.
        if(returnState != 0)
        {
            state = 0;
            GameScreen.clearSoftKeys();
            head = null;
            pages = null;
        }
        if(finished)
            try
            {
                GameMidlet.getInstance().destroyApp(false);
            }
            catch (Exception e) {}
        return returnState;
    }

    public final void paint(Graphics g)
    {
        if(!enabled)
            return;
        if(head != null)
            head.paintAt(g, 0, 0);
    }

    public final void pointer(int x, int y)
    {
        if(!enabled || finished)
            return;
        if(head != null)
            head.handleKey(x, y);
    }

    public final int getStatus()
    {
        // Matches the 4 or 2 that update returns.
        if(enabled)
            return 4;
        else
            return 2;
    }

    public final void run()
    {
    }

    public final void buildPages()
    {
        String promptText = GameScreen.getString(65552);
        String descText;
        if(maxCount > 0)
        {
            // Remaining runs are maxCount - count + 1, which counts the current run: with maxCount
            // 5 and count 3 this shows 3.
            promptText = (new StringBuffer()).append(promptText).append("\\n").append(GameScreen.formatString(GameScreen.getString(65553), new String[] {
                (new StringBuffer()).append("").append(maxCount - count + 1).toString()
            })).toString();
            if(count > maxCount)
                descText = GameScreen.getString(65554);
            else
                descText = GameScreen.getString(56);
        } else
        {
            descText = GameScreen.getString(56);
        }
        String linkText;
        String lastPageText;
        if(hasLink)
        {
            GameScreen.putSoftKey(24, 65555, null, 0);
            // Pieces are joined with a backslash followed by n, which is two characters and not a
            // newline character.
            linkText = (new StringBuffer()).append(descText).append("\\n").append(GameScreen.getString(57)).toString();
            lastPageText = GameScreen.getString(50);
        } else
        {
            // Without a link, the last page's text is also appended to page 1 after the
            // description.
            lastPageText = GameScreen.getString(65556);
            linkText = (new StringBuffer()).append(descText).append("\\n").append(lastPageText).toString();
        }
        pages = new Paintable[3];
        String title = GameScreen.getString(65557);
        pages[0] = new MenuList();
        pages[0].configure(1, 2, 0);
        pages[0].setTitle(title, null, 1);
        pages[0].setItem(1, 1, promptText, null, 0);
        pages[0].setKeyBinding(1, 0);
        pages[0].resize(GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        pages[1] = new MenuList();
        pages[1].configure(1, 2, 0);
        pages[1].setTitle(title, null, 1);
        pages[1].setItem(1, 1, linkText, null, 0);
        if(hasLink)
            pages[1].setKeyBinding(24, 0);
        pages[1].setKeyBinding(6, 1);
        pages[1].resize(GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        pages[2] = new MenuList();
        pages[2].configure(1, 2, 0);
        pages[2].setTitle(title, null, 1);
        pages[2].setItem(1, 1, lastPageText, null, 0);
        if(hasLink)
            pages[2].setKeyBinding(24, 0);
        // After the allowance is used up, the last page binds 6 instead of 5, so it can only quit.
        if(count > maxCount)
            pages[2].setKeyBinding(6, 1);
        else
            pages[2].setKeyBinding(5, 1);
        pages[2].resize(GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
    }

    public final void tick(int dt)
    {
        // Time counts only after action 1 or 5 has set running and a limit exists. Once past the
        // limit, page 1 is shown and state 5 is reported to the midlet.
        if(running && limit != 0)
        {
            elapsed += dt;
            if(elapsed > limit)
            {
                state = 1;
                running = false;
                GameMidlet.getInstance().onStateChange(5);
            }
        }
    }

    public final String getTitle()
    {
        if(!enabled)
            return null;
        else
            return GameScreen.getString(49);
    }
}
