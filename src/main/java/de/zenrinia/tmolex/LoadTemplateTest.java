/*
 * Replays a fixed sequence of robot mouse clicks, drags and key presses at absolute screen
 * coordinates, all inside the constructor. It selects a template, opens jobs, edits a molecule and
 * closes the window. The steps depend on the TmoleX window sitting at the expected screen position
 * and on the delays giving dialogs time to appear.
 */
package de.zenrinia.tmolex;

import de.zenrinia.tmolex.panels.TmolexTest;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class LoadTemplateTest
    extends TmolexTest
{
    public LoadTemplateTest()
    {
//  Select Template
        clickLeft(260, 190);
        clickLeft(290,80);
        jadeRobot.delay(1000);
        clickLeft(190, 115);

        // Press, move and release together form a drag from (215,150) to (215,200).
        jadeRobot.mouseMove(215, 150);
        jadeRobot.mousePress(InputEvent.BUTTON1_MASK);
        jadeRobot.mouseMove(215, 200);
        jadeRobot.mouseRelease(InputEvent.BUTTON1_MASK);

//  TmoleX ausklappen und Job 2 oeffnen
        clickLeft(100, 200);
        clickLeft(140, 220);

//  Job 1 auswahlen
        jadeRobot.delay(1000);
        // The press happens where the last click left the pointer, at (140,220), so this drags
        // from there to (200,220).
        jadeRobot.mousePress(InputEvent.BUTTON1_MASK);
        jadeRobot.mouseMove(200, 220);
        jadeRobot.mouseRelease(InputEvent.BUTTON1_MASK);

        clickLeft(290,80);

//  Molekuel auswaehlen
        clickLeft(540,340);

//  EditMolecule Maske auf TmolexEditor mit Right Click
        clickLeft(520, 340);
        clickRight(460, 340);
        clickLeft(200, 300);

        jadeRobot.delay(500); //.loesche Maske befindet sich an erster Stelle-->langsamer Klicken
//  Y an Original spiegeln
        clickLeft(200, 400);

        clickLeft(150, 410);

//  nullpunkt setzten
        clickLeft(195, 510);

        // After the double click at (195,510), the keys below type 3.0 and Enter into that spot.
        doubleClickLeft(195, 510);
        // Every key press is paired with a release; without it the key would stay held for the
        // rest of the run.
        jadeRobot.keyPress(KeyEvent.VK_3);
        jadeRobot.keyRelease(KeyEvent.VK_3);
        jadeRobot.keyPress(KeyEvent.VK_PERIOD);
        jadeRobot.keyRelease(KeyEvent.VK_PERIOD);
        jadeRobot.keyPress(KeyEvent.VK_0);
        jadeRobot.keyRelease(KeyEvent.VK_0);
        jadeRobot.keyPress(KeyEvent.VK_ENTER);
        jadeRobot.keyRelease(KeyEvent.VK_ENTER);

        jadeRobot.mouseMove(180, 480);
        jadeRobot.mousePress(InputEvent.BUTTON1_MASK);
        jadeRobot.mouseMove(200, 480);
        jadeRobot.mouseRelease(InputEvent.BUTTON1_MASK);

        // Types 10 and Enter after the drag from (180,480) to (200,480).
        jadeRobot.keyPress(KeyEvent.VK_1);
        jadeRobot.keyRelease(KeyEvent.VK_1);
        jadeRobot.keyPress(KeyEvent.VK_0);
        jadeRobot.keyRelease(KeyEvent.VK_0);
        jadeRobot.keyPress(KeyEvent.VK_ENTER);
        jadeRobot.keyRelease(KeyEvent.VK_ENTER);

        clickLeft(250, 480);
        clickLeft(230, 480);
        clickLeft(250, 480);
        clickLeft(250, 480);

//  Fenster schliessen
        clickLeft(150, 560);

    }

}
