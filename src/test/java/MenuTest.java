/*
 * Checks the menu flow and the storage helpers: screen numbers reached by key presses, item text
 * read with Phone.field, the start-up splash, digit drawing and record-store round trips.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest
{
    @Test
    public void startFillsTheSplashBarAsksForSoundAndOpensTheMainMenu()
    {
        // Creating a Phone starts the MIDlet. Loader case 0 raises progress by 5 every 50 ms while
        // the screen stays 0, then switches to screen 1.
        Phone phone = new Phone();
        phone.waitFor(() -> phone.midlet.menu.progress > 0);
        assertEquals(0, GameMenuCanvas.screen);
        phone.waitFor(() -> GameMenuCanvas.screen == 1);
        // STAR at screen 1 turns sound on and moves to screen 2; FIRE there leads to screen 3, the
        // seven-item main menu.
        phone.press(Phone.STAR);
        assertTrue(ImageUtil.soundOn);
        assertEquals(2, GameMenuCanvas.screen);
        phone.press(Phone.FIRE);
        phone.waitFor(() -> GameMenuCanvas.screen == 3);
        assertEquals(7, ((String[])Phone.field(phone.midlet.menu, "menuItems")).length);
        // UP from the first item wraps to Exit, then About.
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(15, GameMenuCanvas.screen);
    }

    @Test
    public void instructionsAndAboutOpenAndGoBack()
    {
        Phone phone = Phone.atMainMenu();
        // The second item opens screen 11, and STAR returns to 3. Four DOWNs reach the fifth item,
        // screen 15, and FIRE closes it.
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(11, GameMenuCanvas.screen);
        phone.press(Phone.STAR);
        assertEquals(3, GameMenuCanvas.screen);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(15, GameMenuCanvas.screen);
        phone.press(Phone.FIRE);
        assertEquals(3, GameMenuCanvas.screen);
    }

    @Test
    public void soundItemTogglesAndSetsTheVolume()
    {
        Phone phone = Phone.atMainMenu();
        // atMainMenu leaves sound off. The third item toggles it, and the item's label follows the
        // switch.
        assertFalse(ImageUtil.soundOn);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(ImageUtil.soundOn);
        assertEquals("Sound ON", ((String[])Phone.field(phone.midlet.menu, "menuItems"))[2]);
        // The volume stays within 0..5: three RIGHTs end at 5, and six LEFTs end at 0.
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(5, phone.midlet.settings.volume);
        for(int i = 0; i < 6; i++)
            phone.press(Phone.LEFT);
        assertEquals(0, phone.midlet.settings.volume);
        phone.press(Phone.FIRE);
        assertFalse(ImageUtil.soundOn);
        assertEquals("Sound OFF", ((String[])Phone.field(phone.midlet.menu, "menuItems"))[2]);
    }

    @Test
    public void topScoreShowsTheFiveLocalScores()
    {
        Phone phone = Phone.atMainMenu();
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(13, GameMenuCanvas.screen);
        // rowScores holds a heading, then the five local scores, all zero here.
        assertArrayEquals(new String[] { "Score", "0", "0", "0", "0", "0" }, (String[])Phone.field(phone.midlet.menu, "rowScores"));
        phone.press(Phone.STAR);
        assertEquals(3, GameMenuCanvas.screen);
    }

    @Test
    public void globalScorecardNoticeGoesBackWithPound()
    {
        Phone phone = Phone.atMainMenu();
        // Three UPs wrap from the first of seven items to the fourth, whose notice is screen 14;
        // POUND goes back.
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(14, GameMenuCanvas.screen);
        phone.press(Phone.POUND);
        assertEquals(3, GameMenuCanvas.screen);
    }

    @Test
    public void exitEndsTheMidlet()
    {
        Phone phone = Phone.atMainMenu();
        // One UP from the first item wraps to Exit.
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitFor(() -> MIDletBridge.getMIDletContext(phone.midlet) == null);
    }

    @Test
    public void drawNumberPadsWithZeros()
    {
        new Phone();
        // Digit d is a single pixel whose blue byte is d*20, so the digit drawn at each x can be
        // read back from the pixel there.
        Image digits[] = new Image[10];
        for(int i = 0; i < 10; i++)
            digits[i] = Image.createRGBImage(new int[] { 0xFF000000 | i * 20 }, 1, 1, false);
        Image out = Image.createImage(6, 1);
        // Drawing 47 with count 3 and spacing 2 works from the right: 7 at x 4, 4 at x 2, and a
        // padding 0 at x 0.
        ImageUtil.drawNumber(out.getGraphics(), digits, 0, 0, Graphics.TOP | Graphics.LEFT, 2, 47, 3);
        int rgb[] = new int[6];
        out.getRGB(rgb, 0, 6, 0, 0, 6, 1);
        assertEquals(0, rgb[0] & 0xFF);
        assertEquals(4 * 20, rgb[2] & 0xFF);
        assertEquals(7 * 20, rgb[4] & 0xFF);
    }

    @Test
    public void recordStoresKeepTheSaveAndTheScores()
    {
        Phone phone = new Phone();
        // Waiting for screen 1 lets the start-up Loader finish its own loads before this test
        // writes the stores.
        phone.waitFor(() -> GameMenuCanvas.screen == 1);
        SaveData save = new SaveData();
        save.hasSave = true;
        save.level = 4;
        save.score = 9;
        save.mode = 1;
        save.save();
        HighScores added = new HighScores();
        // Six adds into five slots give 9, 8, 7, 5, 3: 8 goes in second and pushes 1, the lowest,
        // out.
        for(int score : new int[] { 5, 9, 1, 7, 3, 8 })
            added.add(score);
        SaveData read = new SaveData();
        read.load();
        assertTrue(read.hasSave);
        assertEquals(4, read.level);
        assertEquals(9, read.score);
        assertEquals(1, read.mode);
        HighScores scores = new HighScores();
        scores.load();
        assertArrayEquals(new int[] { 9, 8, 7, 5, 3 }, scores.scores);
    }
}
