/*
 * Shows the splash screen's content in a dialog titled About, with an OK button that disposes it.
 */
package torrolio;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Help > About: what the splash shows, its image and its version line.
 */
public class DlgAbout extends JDialog {
	private SplashScreen splash = new SplashScreen();
	private JPanel jPanel2 = new JPanel();
	private JButton jbOk = new JButton();

	public DlgAbout() {
		try {
			// A failure while building is only printed; the dialog keeps whatever was built.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setTitle("About");
		jbOk.setText("OK");
		jbOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbOk_actionPerformed(e);
			}
		});
		// Adding the splash's content pane here takes it out of the splash window, since a Swing
		// component has only one parent.
		getContentPane().add(splash.getContentPane(), BorderLayout.CENTER);
		getContentPane().add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jbOk);
		pack();
	}

	void jbOk_actionPerformed(ActionEvent e) {
		dispose();
	}
}
