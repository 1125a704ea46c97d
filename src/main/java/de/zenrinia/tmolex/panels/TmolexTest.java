package de.zenrinia.tmolex.panels;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

public class TmolexTest {

    protected Robot jadeRobot;


    /**
     * Constructor
     */
    public TmolexTest() {


        System.err.println("Keycodes:");

        // Prints the key text for codes 0 to 99 to standard error.
        for(int i = 0; i < 100; i++) {

            System.err.println(i + " : " + KeyEvent.getKeyText(i));
        }


        // Try to create a java awt robot for test
        try {

            // Robot creation can fail, for example in a headless environment. jadeRobot then stays
            // null and the click helpers cannot be used.
            jadeRobot = new Robot();
            // Each generated event waits for the event queue to drain, so clicks are processed in
            // order.
            jadeRobot.setAutoWaitForIdle(true);

        } catch(AWTException awte) {

            CbLog.getErrorLogger().log(Level.WARNING, awte.getMessage(), awte);
        }
    }


    /**
     * Moves the mouse to the given position and clicks the left button.
     *
     * @param xpos
     * @param ypos
     */
    protected void clickLeft(int xpos, int ypos) {

        jadeRobot.mouseMove(xpos, ypos);
        jadeRobot.mousePress(InputEvent.BUTTON1_MASK);
        jadeRobot.mouseRelease(InputEvent.BUTTON1_MASK);

    }


    /**
     * Moves the mouse to the given position and clicks the right button.
     *
     * @param xpos
     * @param ypos
     */
    protected void clickRight(int xpos, int ypos) {

        jadeRobot.mouseMove(xpos, ypos);
        jadeRobot.mousePress(InputEvent.BUTTON3_MASK);
        jadeRobot.mouseRelease(InputEvent.BUTTON3_MASK);

    }


    /**
     * Moves the mouse to the given position and double-clicks the left button.
     *
     * @param xpos
     * @param ypos
     */
    protected void doubleClickLeft(int xpos, int ypos) {

        jadeRobot.mouseMove(xpos, ypos);
        jadeRobot.mousePress(InputEvent.BUTTON1_MASK);
        jadeRobot.mouseRelease(InputEvent.BUTTON1_MASK);
        // The second press and release follow at once with no delay.
        jadeRobot.mousePress(InputEvent.BUTTON1_MASK);
        jadeRobot.mouseRelease(InputEvent.BUTTON1_MASK);
    }
}
