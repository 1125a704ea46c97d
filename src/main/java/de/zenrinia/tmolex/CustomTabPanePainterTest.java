/*
 * Small demo that opens a Synthetica-styled frame with four tabs, whose custom tab UI gives width
 * only to the third tab. A custom painter registered through UIManager logs the state used to
 * paint the content border and then overrides it. main sets the UIManager keys and the look and
 * feel, then builds the frame on the event dispatch thread; the constructor shows the frame
 * itself.
 */
package de.zenrinia.tmolex;

import de.javasoft.plaf.synthetica.SyntheticaSimple2DLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaState;
import de.javasoft.plaf.synthetica.simple2D.TabbedPanePainter;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.plaf.synth.SynthTabbedPaneUI;

public class CustomTabPanePainterTest extends JFrame {
  public static void main(String[] args) throws Exception {
    UIManager.put("Synthetica.font.enabled", false);
    // The value names the nested painter by its binary name, with $ between the outer and the
    // nested class.
    UIManager.put("Synthetica.TabbedPanePainter", "de.zenrinia.tmolex.CustomTabPanePainterTest$MyPainter");
    UIManager.put("Synthetica.license.info", new String[] {
      "Licensee=ExampleLicensee",
      "LicenseRegistrationNumber=YOUR_REGISTRATION_NUMBER",
      "Product=Synthetica",
      "LicenseType=Enterprise Site License",
      "ExpireDate=--.--.----",
      "MaxVersion=2.31.999"});
    UIManager.put("Synthetica.license.key", "YOUR_LICENSE_KEY");

    // The keys above are put first, so they are already set when the look and feel is installed.
    UIManager.setLookAndFeel(new SyntheticaSimple2DLookAndFeel());

    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        CustomTabPanePainterTest customTabPanePainterTest = new CustomTabPanePainterTest();
				customTabPanePainterTest.addWindowListener(new WindowAdapter(){
					public void windowClosing(WindowEvent e){
						System.exit(0);
					}
				});
      }
    });
  }
  
  
  
  
  class TabsUI extends SynthTabbedPaneUI {
	private final int tabVisible = 2;
	@Override
	protected int calculateTabWidth(int tabPlacement, int tabIndex,FontMetrics metrics) {
	int width = 0;
	// Only tab index 2 keeps its normal width; every other tab is measured as 0 wide. Since tabs
	// are added for i = 1 to 4 at indices 0 to 3, only "Tab3" takes space.
	if(tabVisible == tabIndex){
		width = super.calculateTabWidth(tabPlacement, tabIndex, metrics);

	}
	return width;
	}
	}
	

  public CustomTabPanePainterTest() {
    JTabbedPane tabPane = new JTabbedPane();
    tabPane.setUI(new TabsUI());
    for (int i = 1; i < 5; i++)
      tabPane.addTab("Tab" + i, new JLabel("TabContent" + i));
    add(tabPane);

    setTitle(getClass().getSimpleName());
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setSize(new Dimension(400, 300));
    setLocationRelativeTo(null);
    setVisible(true);
  }

  public static class MyPainter extends TabbedPanePainter {
    @Override
    public void paintTabbedPaneContentBorder (JComponent c, SyntheticaState state, int placement,
                                              boolean gap4SelectedTab, int selectionAngle,
                                              Graphics g, int x, int y, int w, int h) {
      System.err.println(state + " " + placement);
      // The incoming state is printed to stderr and then replaced by a new SyntheticaState, so the
      // border is painted with that fresh state whatever state arrived.
      state = new SyntheticaState();
      super.paintTabbedPaneContentBorder(c, state, placement, gap4SelectedTab, selectionAngle, g, x, y, w, h);
    }
  }
}
