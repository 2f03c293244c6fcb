/*
 * Shows a loading notice: a bold title sits in a north panel, and two italic hint lines sit in a
 * center panel under a BorderLayout. Both constructors create the same components and then call
 * jbInit to lay them out. One constructor also keeps a project reference, which getProject hands
 * back.
 */
package torrolio;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JLoadingData extends JPanel {
 
	OwzProject	refProject = null; // a reference to the central datastorage object
    BorderLayout borderLayout1;
    JLabel jLabel1;
    JLabel jLabel2;
    JLabel jLabel3;
    JPanel jPanel1;
    JPanel jPanel2;

	
    public JLoadingData(OwzProject project) {
	jPanel1 = new JPanel();
	jLabel1 = new JLabel();
	jPanel2 = new JPanel();
	jLabel2 = new JLabel();
	borderLayout1 = new BorderLayout();
	jLabel3 = new JLabel();
	refProject = project; 
	// Any exception from jbInit is only printed, so the panel can be left partly laid out.
	try {
	    jbInit();
	}
	catch(Exception ex) {
	    ex.printStackTrace();
	}
    }
    

    /**
     * refProject stays null here, so getProject returns null.
     */
    public JLoadingData() {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        borderLayout1 = new BorderLayout();
        jLabel3 = new JLabel();
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public OwzProject getProject() {
	return refProject;
    }
    
    /**
     * Every label and panel must already exist, which is why both constructors build them before
     * calling this.
     */
    private void jbInit() throws Exception {
	setLayout(borderLayout1);
	jLabel1.setFont(new Font("Dialog", Font.BOLD, 20));
	jLabel1.setText("Loading data...");
	jLabel2.setFont(new Font("Dialog", Font.ITALIC, 12));
	jLabel2.setText("The data file contains scoring information for each possible oligo.");
	jLabel3.setFont(new Font("Dialog", Font.ITALIC, 12));
	jLabel3.setText("Click on \"Place oligos ...\" to start selecting probes.");
	add(jPanel1, BorderLayout.NORTH);
	jPanel1.add(jLabel1, null);
	add(jPanel2, BorderLayout.CENTER);
	jPanel2.add(jLabel2, null);
	jPanel2.add(jLabel3, null);
    }
}
