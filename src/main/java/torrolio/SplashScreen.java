/*
 * Shows a centred splash window with an image and a text label, then creates the main application
 * frame by loading a class by name, sizes and centres it, shows it, and hides the splash.
 * showSplash drives this order so the splash stays on screen while the frame is built.
 */
package torrolio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class SplashScreen extends JWindow implements DataConst, Debug
{
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanel2 = new JPanel();
	private JPanel jPanel3 = new JPanel();
	private JLabel jLabel1 = new JLabel();
	private JLabel jLabel2 = new JLabel();
	private JPanel jPanel1 = new JPanel();

	public SplashScreen()
	{
		try
		{
			jbInit();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates the frame through its no-argument constructor; a failure to load, instantiate or
	 * cast prints the error and returns null, so callers must check for null.
	 */
	public JFrame ShowMainForm(){
		JFrame mainForm;
		
		try{
				mainForm = (JFrame) Class.forName("torrolio.FrameSeqSet").newInstance();
		} catch (Exception e){
			System.err.println("e:" + e);
			return null;
		}
		
		mainForm.setTitle("OligoWiz 2.0");
		
		mainForm.setSize(800, 700);
		mainForm.validate();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = mainForm.getSize();

		// Centres the frame: for example, a 1280x1024 screen and an 800x700 frame give location
		// (240, 162).
		mainForm.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		mainForm.setVisible(true);
		return mainForm;
	}	

	private void jbInit() throws Exception
	{
		jPanel1.setLayout(borderLayout1);
		jLabel1.setText("Version 2.0.5 - April 2005");
		// The image is resolved relative to the class's package.
		jLabel2.setIcon(new ImageIcon(SplashScreen.class.getResource("oligowiz2splash.jpg")));
		
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jLabel1, null);
		jPanel1.add(jPanel3, BorderLayout.CENTER);
		jPanel3.add(jLabel2, null);
	}

	public static JFrame showSplash(){
		// show splash-windows 
		SplashScreen ss = new SplashScreen();			
		// pack() sizes the window to its content before centring; without it getSize would not
		// reflect the image size.
		ss.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension winSize = ss.getSize();

		ss.setLocation((screenSize.width - winSize.width) / 2, (screenSize.height - winSize.height) / 2);
		ss.setVisible(true);
		
		// show main frame
		JFrame mainForm = ss.ShowMainForm();
		
		// hide splash screen once the main frame is shown
		ss.setVisible(false);
		return mainForm;
	} 
	
}
