package torrolio;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Help > About: name and version of the program.
 */
public class DlgAbout extends JDialog {
	private JPanel jPanel1 = new JPanel();
	private JLabel jLabel1 = new JLabel();
	private JLabel jLabel2 = new JLabel();
	private JPanel jPanel2 = new JPanel();
	private JButton jbOk = new JButton();

	public DlgAbout() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setTitle("About OligoWiz");
		jPanel1.setLayout(new GridLayout(2, 1, 5, 5));
		jPanel1.setBorder(BorderFactory.createEmptyBorder(15, 25, 5, 25));
		jLabel1.setFont(new Font("Dialog", Font.BOLD, 18));
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setText("OligoWiz 2.0");
		jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel2.setText("Version 2.0.5 - April 2005");
		jbOk.setText("OK");
		jbOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jbOk_actionPerformed(e);
			}
		});
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jLabel1);
		jPanel1.add(jLabel2);
		getContentPane().add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jbOk);
		pack();
	}

	void jbOk_actionPerformed(ActionEvent e) {
		dispose();
	}
}
