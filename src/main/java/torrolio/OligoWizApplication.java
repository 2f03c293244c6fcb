package torrolio;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * <p>Title: OligoWiz application</p>
 * <p>Description: The application class. </p>
 *
 */

public class OligoWizApplication implements Debug {

  private  static String filename = "";

  //Construct the application
  public OligoWizApplication() {
    ShowMainForm();
  }

  //Main method
  public static void main(String[] args) {
    try {
      // The first argument names a file to open.
      if (args.length > 0) filename = args[0];
      MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
      UIManager.setLookAndFeel(new MetalLookAndFeel());
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // The splash screen shows the main frame, which then opens the file.
    openFile(SplashScreen.showSplash());
  }

  //Show the main frame
  public void ShowMainForm() {
    JFrame frame = null;
    try {
      // If the frame class cannot be created, the error is printed and no window appears.
      frame = (JFrame)Class.forName("torrolio.FrameSeqSet").newInstance();
    }
    catch (Exception e) {
      System.err.println("e:"+e);
      return;
    }
    //Validate frames that have preset sizes
    //Pack frames that have useful preferred size info, e.g. from their layout
    SwingUtilities.updateComponentTreeUI(frame);
    frame.pack();
    // This fixed 800x600 size replaces whatever size pack() chose.
    Dimension d = new Dimension(800,600);
    frame.setSize(d);
    frame.validate();
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    // Example: an 800x600 frame on a 1024x768 screen is placed at (112, 84).
    frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    frame.setVisible(true);
    openFile(frame);
  }

  // Open the file named on the command line in the main frame
  static void openFile(JFrame frame) {
    if (frame != null && !("".equals(filename))) {
      try {
        // Absolute, so that a project can later be saved beside it.
        File f = new File(filename).getAbsoluteFile();
        // Missing files are skipped, and any load failure is silently ignored.
        if (f.exists()) ((FrameSeqSet)frame).doLoadFile(f);
      } catch(Exception e) {}
    }
  }
}
