/*
 * Starts stubs/ScoreServer.java in a separate JVM on a free port and writes a temporary copy of
 * Fama.jad whose Score-URL points at it, which each Phone loads. Tests seed and read the server
 * with plain HTTP GETs through get, and drive the menus with key presses, checking
 * GameMenuCanvas.screen, the menu rows and the local high scores. The server is started before and
 * killed after every test, so no entries carry from one test into the next.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The score submission and the Global Scorecard, against the stand-in server from stubs/. */
public class ScoreTest
{
    private Process server;
    private String url;
    private File jad;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the OS choose a free port; the probe socket closes before the server process
        // binds it.
        int port;
        try(ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        // Runs the current JDK's java on the source file; inheritIO sends the server's output to
        // the test console.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port).inheritIO().start();
        url = "http://localhost:" + port + "/scores";
        jad = File.createTempFile("Fama", ".jad");
        // Only the Score-URL line changes, since .* stops at the line end.
        Files.write(jad.toPath(), (new String(Files.readAllBytes(new File("Fama.jad").toPath())).replaceAll("Score-URL: .*", "Score-URL: " + url)).getBytes());
        // Up to 200 tries 50 ms apart, about ten seconds: a refused connect throws and sleeps, and
        // the first connect returns.
        for(int i = 0; i < 200; i++)
            try(Socket s = new Socket("localhost", port))
            {
                return;
            }
            catch(Exception e)
            {
                Phone.sleep(50);
            }
        fail("the score server did not start");
    }

    @After
    public void stopServer()
    {
        // Killing the process drops every entry, which live in its memory.
        server.destroy();
        jad.delete();
    }

    private String get(String query) throws Exception
    {
        try(InputStream in = new URL(url + query).openStream())
        {
            return new String(in.readAllBytes());
        }
    }

    private Phone phone()
    {
        return Phone.atMainMenu("--propertiesjad", jad.getPath());
    }

    /** A Normal game whose spaceman is caught with this score, then Submit Score on page 41. */
    private static void atSubmitPage(Phone phone, int score)
    {
        GameCanvas game = phone.startGame(Phone.LEFT);
        Phone.layBoard(game, 0, 2, new int[] { 0 }, new int[] { 3 });
        game.score = score;
        phone.press(Phone.FIRE);
        phone.waitFor(() -> GameMenuCanvas.screen == 41 && phone.midlet.display.getCurrent() == phone.midlet.menu);
        phone.press(Phone.FIRE);
        // FIRE on page 41 picks Submit Score, which leads to page 40.
        assertEquals(40, GameMenuCanvas.screen);
    }

    private static void ok(Phone phone, String name)
    {
        SubmitScreen submit = phone.midlet.submitScreen;
        phone.waitFor(() -> phone.midlet.display.getCurrent() == submit);
        submit.setString(name);
        // Fires the screen's own OK command through the display, as pressing the soft key would.
        phone.display().commandAction((Command)Phone.field(submit, "okCommand"), submit);
    }

    @Test
    public void globalScorecardListsTheBestScoresFiveAtATime() throws Exception
    {
        for(int i = 1; i <= 7; i++)
            get("?name=P" + i + "&score=" + i * 10);
        Phone phone = phone();
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE, Phone.STAR);
        phone.waitFor(() -> GameMenuCanvas.screen == 20 && phone.midlet.display.getCurrent() == phone.midlet.menu);
        assertEquals(Arrays.asList("P7 70", "P6 60", "P5 50", "P4 40", "P3 30", "P2 20", "P1 10"), Arrays.asList(phone.midlet.menu.rowNames));
        // With seven rows and five visible, the offset goes no further than 7 - 5 = 2, so the
        // third DOWN leaves it at 2.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(2, Phone.field(phone.midlet.menu, "scrollOffset"));
        phone.press(Phone.UP);
        assertEquals(1, Phone.field(phone.midlet.menu, "scrollOffset"));
        phone.press(Phone.STAR);
        assertEquals(3, GameMenuCanvas.screen);
        // Waiting for the process to exit makes the next fetch fail; the test then expects the
        // error row and scrollOffset back at 0.
        server.destroy();
        server.waitFor();
        phone.press(Phone.FIRE, Phone.STAR);
        phone.waitFor(() -> GameMenuCanvas.screen == 20 && phone.midlet.display.getCurrent() == phone.midlet.menu);
        assertEquals("Scorecard could not be reached", phone.midlet.menu.rowNames[0]);
        assertEquals(0, Phone.field(phone.midlet.menu, "scrollOffset"));
    }

    @Test
    public void submitWithYesSendsTheScoreAndShowsTheScorecard() throws Exception
    {
        Phone phone = phone();
        atSubmitPage(phone, 7);
        phone.press(Phone.STAR);
        ok(phone, "Ann Lee");
        phone.waitFor(() -> GameMenuCanvas.screen == 20 && phone.midlet.display.getCurrent() == phone.midlet.menu);
        assertEquals("Ann Lee", phone.midlet.menu.playerName);
        assertEquals("Ann Lee 7", phone.midlet.menu.rowNames[0]);
        // The server answers one NAME SCORE line, so the submission reached it.
        assertEquals("Ann Lee 7\n", get(""));
        assertEquals(7, phone.midlet.highScores.scores[0]);
    }

    @Test
    public void submitWithNoKeepsTheScoreLocal() throws Exception
    {
        Phone phone = phone();
        atSubmitPage(phone, 0);
        // 0 beats none of the five local scores.
        phone.press(Phone.POUND);
        assertEquals(3, GameMenuCanvas.screen);
        // A score of 6 does enter the local table, so the name screen comes up.
        atSubmitPage(phone, 6);
        phone.press(Phone.POUND);
        ok(phone, "Bo");
        phone.waitFor(() -> GameMenuCanvas.screen == 13 && phone.midlet.display.getCurrent() == phone.midlet.menu);
        assertEquals("6", ((String[])Phone.field(phone.midlet.menu, "rowScores"))[1]);
        // An empty answer shows nothing was sent to the server.
        assertEquals("", get(""));
        // Back on the name entry: the main menu.
        phone.press(Phone.STAR);
        atSubmitPage(phone, 3);
        phone.press(Phone.POUND);
        phone.waitFor(() -> phone.midlet.display.getCurrent() == phone.midlet.submitScreen);
        phone.display().commandAction(new Command("Back", Command.BACK, 1), phone.midlet.submitScreen);
        assertEquals(3, GameMenuCanvas.screen);
    }

    @Test
    public void scorecardRowsArePaddedToFive()
    {
        // Two rows are padded with empty strings to five; ten rows stay ten, so padding never
        // trims.
        assertArrayEquals(new String[] { "A 3", "B 2", "", "", "" }, Loader.rows("A 3\nB 2\n"));
        assertEquals(10, Loader.rows("A 10\nB 9\nC 8\nD 7\nE 6\nF 5\nG 4\nH 3\nI 2\nJ 1\n").length);
    }
}
