package torrolio;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel showing the sequence as a bar, with a box at the current oligo position, the selected
 * oligos as stacked bars beneath it, and step and observe/move controls. It listens to the SeqSet
 * so the box follows selection changes made elsewhere.
 */
public class JBoxSeqSelect extends JPanel implements ChangeListener, Debug{

    protected final int HMARGIN_LEFT = 50; //left and right ends of grap
    protected final int HMARGIN_RIGHT = 50; //left and right ends of grap
    protected final int VMARGIN = 6;
    protected final int VMARGIN_GRAPH = 20; //hmm, not used...
    protected final int FOOTMARGIN = 60; //what space leave at bottom, to have clearence for some text
    protected final int BARHEIGHT = 10;
    protected final int BOXHEIGHT = 18;
    protected final int BOXLINESIZE = 2;
    protected final int BOXLINESPACE = 2;
    protected final int BUTTONWIDTH_PM = 20; //width of +- buttons
    protected final int BUTTONHEIGHT_PM = 15; //height of +- buttons
    protected final int BUTTONWIDTH_ICON = 26; //width of icon buttons
    protected final int BUTTONHEIGHT_ICON = 26; //height of icon buttons
    protected final int BUTTONSPACE = 3; //space between bar and ends of buttons
     protected final int OLIGOBARHEIGHT = 3;
     protected final int OLIGOBARSPACE = 2;
     protected final int MAXOLIGOBARSPACE = 40;
    protected final Color COLBOXMOVE = Color.red; //color of box when being moved
    protected final Color COLBOXOBSERVE= Color.black; //color of box when observing
      //caching images
    protected Image lastGoodImage = null;
    protected Image oligoBarImage = null;

    protected BufferedImage imgStatic = null; //cached graph image which is not oligo bars or yticks or ... basiclly just the probe-stuff
    //valid of oligo list & seqset has not changed!
    protected int[] sortedOligos = new int[0]; //list of selcted oligos, sorted by position
    protected int[] sortedOLens = new int[0]; //lengths of that list
    protected int[] displayLevel = new int[0]; //what level to dispaly oligo on
    protected Rectangle[] oligoRects = new Rectangle[0]; //draw oligo bars at these positions
    protected  int oligoLevelsUsed = 0;
  
    protected int oligoxwidth = 0; //pixel size of oligo
    protected Color background   = Color.white; //background of painted image
    protected Color barcolor     = Color.orange; //color of un-annotated bar
    
    protected Color barborder    = Color.black; //color of border box
    protected Color border       = Color.black; //border of object
    protected Color colBox       = Color.red; //color of box in the box
  
    protected JButton               jbMinus        = new JButton("<");
    protected JButton               jbPlus         = new JButton(">");
    protected JToggleButton         jtbObserve     = new JToggleButton("", new ImageIcon(JBoxSeqSelect.class.getResource("icon_Eye.gif")));
    protected JToggleButton         jtbMove        = new JToggleButton("", new ImageIcon(JBoxSeqSelect.class.getResource("icon_Hand.gif")));
  
    protected int offset = 0;
    protected int minval = 1;
    protected int maxoligos = 80; //xpos to display probe graph
    protected int maxval = 100;
    protected int value=40;
    protected boolean freeBox = true; //box not attached to specific positoni?

    protected Rectangle boxrect     = new Rectangle();
    protected Rectangle barrect     = new Rectangle();
    protected Rectangle graphRect   = new Rectangle(); //bounds on painted probe graph
    protected Rectangle butMinRect     = new Rectangle();
    protected Rectangle butPlusRect     = new Rectangle();


    protected int seqlen = 0; //length of sequence
    protected int boxlen = 0; //length of box
    protected int selpos = 0; //set selected oligo to this
    protected boolean dragOngoing = false;
    protected int valueOld = 0;
    protected int dragBeginX = 0;
    protected SeqSet seqset= null;

    public DrawGraphs dg = new DrawGraphs(); //draws the probe graph

    private DrawGraph drawGraph = new DrawGraph(); //new version of doing the same..
    private DrawGraphSettings dgCfg = new DrawGraphSettings();

    private OwzProject project = null;

    public JBoxSeqSelect() {
	setupButtons();
	try {
	    addKeyListener(new KeyAdapter() {
		    public void keyTyped(KeyEvent e) {
			JBoxSeqSelect.this.this_keyTyped(e);
		    }
		} );
	    addMouseListener(new MouseAdapter() {
		    public void mousePressed(MouseEvent e) {
			JBoxSeqSelect.this.this_mousePressed(e);
		    }
		    public void mouseReleased(MouseEvent e) {
			JBoxSeqSelect.this.this_mouseReleased(e);
		    }
		} ) ;
	    addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseDragged(MouseEvent e) {
			JBoxSeqSelect.this.this_mouseDragged(e);
		    }
		    public void mouseMoved(MouseEvent e) {
			JBoxSeqSelect.this.this_mouseMoved(e);
		    }
		} );
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    void calcBarRect() {
	barrect.x = HMARGIN_LEFT; //width(nucs)+ends
	barrect.width = getWidth() - HMARGIN_LEFT - HMARGIN_RIGHT; //width(nucs)+ends
	barrect.y = getHeight() - FOOTMARGIN - VMARGIN - BARHEIGHT;
	barrect.height = BARHEIGHT;
    }

    void calcBoxRect() {

	// Multiplying before dividing keeps integer precision, e.g. width 400, range 0..100, value 40
	// gives 400*40/100 + 50 - 2 = 208. The box starts BOXLINESIZE left of the position so its
	// frame sits outside the oligo.
	boxrect.x = barrect.width*(value-minval)/(maxval-minval)+
			  HMARGIN_LEFT - BOXLINESIZE; // boxrect.x = barrect.x + scaled width of value

	oligoxwidth = barrect.width * getSelSpan()/(maxval-minval);
	// An oligo spanning 20 of 100 on a 400-pixel bar gives 80, reduced to 79 and never below 1
	// pixel.
	oligoxwidth = Math.max(1, oligoxwidth-1);
	boxrect.width = oligoxwidth + 4;

	boxrect.y = barrect.y - BOXLINESIZE - BOXLINESPACE;
	boxrect.height=BOXHEIGHT;

    }
    
    void calcGraphRect() { //position rect in which graph is painted
	graphRect.width =  barrect.width * maxoligos /
	    (maxval-minval); 
	//y dimensions
	graphRect.y =0; //top
	graphRect.x = barrect.x; //left-most edge

	int h = getHeight();
	// This reduces to boxrect.y, so the graph ends where the box begins.
	graphRect.height = h - (h -boxrect.y);
    }

    void calcOligoBars() {
	if(seqset==null) {
	    sortedOligos = new int[0];
	    displayLevel = new int[0];
	    oligoRects = new Rectangle[0];
	    oligoLevelsUsed = 0;
	    return;
	}

	SeqSet ss = seqset;
	ss.getOligoLength(ss.getSelectedOligo());

	int num = ss.getSelectedOligoListSize();
	// Arrays are reused while the list size stays the same, so oligoRects keep their Rectangle
	// objects between paints.
	if(sortedOligos.length != num) { //array size has changed, reset
	    sortedOligos = new int[num];
	    displayLevel = new int[num];
	    oligoRects = new Rectangle[num];
	    for(int i=0; i<num; i++) oligoRects[i] = new Rectangle();
	}
	int maxlevel = 0; 
	for(int i=0; i<num; i++) { 
	    sortedOligos[i] = ss.getSelectedOligoFromList(i);
	}
	Arrays.sort(sortedOligos); //sort in ascending order
	Arrays.fill(displayLevel, 0); 
	sortedOLens = new int[num];
	for(int i=0; i<num; i++) {
	    sortedOLens[i] = seqset.getOligoLength(sortedOligos[i]);
	}

	// Greedy stacking: each oligo goes on the lowest level where the last earlier oligo on that
	// level ends before it starts. Using >= means touching oligos also stack, e.g. one at 10 with
	// length 20 blocks one at 30 but not one at 31. A level with no earlier oligo is never
	// blocked, so the loop always ends.
	for(int i=1; i<num; i++) { //start with the second oligo
	    int poslevel = 0;
	    for(;true; poslevel++) {
		boolean blocked = false;
		for(int j=i-1; j>-1; j--) { 
		    if(displayLevel[j]==poslevel) {
			//rects overlap if this.start <= old.end (count from 0)
			blocked = (sortedOligos[j]+sortedOLens[j] >= sortedOligos[i]);
			break;
		    }
		}
		if(!blocked) break;  
	    }

	    displayLevel[i] = poslevel;
	    maxlevel = Math.max(maxlevel, poslevel);
	}
	oligoLevelsUsed = maxlevel+1;

    }
    
    //center and draw string
    public void doDrawString(Graphics g, String s, int x, int y) {
	g.drawString(s,
		     x-g.getFontMetrics().stringWidth(s)/2, 
		     y+(g.getFontMetrics().getHeight() -g.getFontMetrics().getDescent()));
    }	    


    public void doPaintVersion1(Graphics orig_g, boolean doDrawGraph) {
	// While dragging, the cached graph above the box is kept and only the area below it is
	// redrawn.
	doDrawGraph &= !dragOngoing; //don't re-calc graph while drageProbe
	
	//check resizing, reset lastGoodimage as needed
	if(lastGoodImage!=null && (lastGoodImage.getWidth(null) !=getWidth() |
				   lastGoodImage.getHeight(null) != getHeight() )) {
	    lastGoodImage = null;
	}
	// A new or resized image has no graph in it yet, so it must be fully drawn.
	doDrawGraph = doDrawGraph || (lastGoodImage == null);
	if(lastGoodImage == null) {	
	    lastGoodImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
	    lastGoodImage.getGraphics().setFont(ToolBox.globalFont);
	}
	Graphics2D g = (Graphics2D)lastGoodImage.getGraphics();
	g.setFont(ToolBox.globalFont);


	calcBarRect();
	calcBoxRect();
	calcGraphRect();
	calcOligoBars();
	positionButtons();
	
	// Clearing starts at boxrect.y, which is also graphRect's bottom edge, so the cached graph
	// pixels survive.
	if(!doDrawGraph) { //no new graph, only clear the area below the graph
	    g.setColor(background);
	    g.fillRect(1,boxrect.y, getWidth()-2,getHeight()-boxrect.y-1);
	} else {
	    g.setColor(background);
	    g.fillRect(0,0, getWidth(), getHeight());
	    g.setColor(border);
	    g.drawRect(0,0, getWidth()-1, getHeight()-1);
	}

	//paint probe graphs here...
	Rectangle r = new Rectangle(graphRect.x-HMARGIN_LEFT,
				    graphRect.y, 
				    graphRect.width+HMARGIN_LEFT, 
				    graphRect.height); //draw probe graph bounded by r
	if(seqset !=null)
 	    dg.drawGraphs(seqset, 
 			  g, r, HMARGIN_LEFT, 10, false, doDrawGraph);
	
	// Draw bar
        if (seqset!=null && seqset.getAnnotation() != null && seqset.getAnnotation().length()!=0) {
                    String ann = seqset.getAnnotation();
                    // Each annotation character gets a slice of the bar. Flooring both edges makes
                    // slices meet without gaps, e.g. width 400, length 300: slice 1 runs from 1 to
                    // 2. Needs a project to be set, since the colour comes from its scheme.
                    double xd = (double) barrect.width/ (double)ann.length();
                    int ox=0, nx=0;
                    for(int i=0; i<ann.length(); i++) {
                        ox = (int)(xd*i);
                        nx = (int)(xd*(i+1));
                        g.setColor(getAnnCol(ann.substring(i,i+1)));
                        g.fillRect(barrect.x+ox, barrect.y, nx-ox, barrect.height-1);
                    }
        } else {
                g.setColor(barcolor);
                g.fillRect(barrect.x, barrect.y, barrect.width-1, barrect.height-1);

        }
       
	g.setColor(barborder);
	g.drawRect(barrect.x, barrect.y, barrect.width-1, barrect.height-1);
	g.setColor(colBox);
	g.drawRect(boxrect.x, boxrect.y, boxrect.width-1, boxrect.height-1);
	g.drawRect(boxrect.x+1, boxrect.y+1, boxrect.width-3, boxrect.height-3);

	final int ARROWHEIGHT = 5;
	Polygon p = new Polygon();
	p.addPoint(0,0);
	p.addPoint(-ARROWHEIGHT, ARROWHEIGHT);
	p.addPoint(ARROWHEIGHT, ARROWHEIGHT);
	p.addPoint(0,0);
	p.translate (boxrect.x+2, boxrect.y-ARROWHEIGHT-2);
	g.setColor(Color.black);
	g.fillPolygon(p);
	
	//draw oligo bars
	for(int i=0; i<sortedOligos.length; i++) {
	    r = oligoRects[i];
	    r.x = barrect.x + barrect.width*(sortedOligos[i]-minval)/(maxval-minval);
	    r.y = boxrect.y+boxrect.height+1;
	    	    // Each level moves the bar down 5 pixels: a height of 3 plus a 2-pixel gap.
	    	    r.y = r.y +2+ displayLevel[i]*5;

	    r.width = barrect.width * sortedOLens[i]/(maxval-minval); //width * number of oligo / length(total pixels)
	    r.width = Math.max(1, r.width-1);
	    r.height = OLIGOBARHEIGHT;
	    // Only reached with oligos present, which calcOligoBars allows only when seqset is
	    // non-null.
	    if(sortedOligos[i] != seqset.getSelectedOligo()) g.setColor(Color.darkGray);
	    else g.setColor(Color.red);
	    g.fillRect(r.x, r.y, r.width, r.height);
	}

	final int bigline = 5;
	// Positions are stored 0-based but labelled 1-based once a SeqSet is loaded.
	int offset = 0;
	if(seqset != null) offset = 1;

	//left and right, big lines
	String s;
	int ly = barrect.y + barrect.height+1;
	int lx = barrect.x + barrect.width-1;
	g.setColor(Color.black);
	g.drawLine(barrect.x, ly, barrect.x, ly+bigline);
	s = ""+(minval+offset); 
	Rectangle2D r2 = g.getFont().getStringBounds(s, g.getFontRenderContext());
	int sy = ly+bigline+(int)r2.getHeight();
	g.drawString(s, 
		     barrect.x-(int)r2.getWidth(), 
		     sy);
	g.drawLine(lx, ly, lx, ly + bigline);
	s = ""+(maxval+offset);
	g.drawString(s, lx, sy);
	
	if(seqset != null) {
	    int startPos = value+offset;
	    // End is inclusive, e.g. value 40 with span 20 shows 41 to 60.
	    int endPos = startPos+getSelSpan()-1;
	    String strSp = startPos+" ";
	    String strEp = " "+endPos;
	    // Spaces as wide as the start label, so the annotation line under the sequence aligns in
	    // the monospaced font.
	    char spaced[] = new char[strSp.length()];
	    Arrays.fill(spaced,' ');
	    String strSpc = new String(spaced);
	    g.setFont(new Font("Monospaced", Font.PLAIN, 10));
	    int ch = g.getFontMetrics().getHeight();
	    s = seqset.getOligoSeq(value);
	    g.drawString(strSp+s+strEp, barrect.x, getHeight()-ch*1-5);
	    s = seqset.getOligoAnn(value);
	    g.drawString(strSpc+s, barrect.x, getHeight()-ch*0-5);
	}
	// The whole panel is drawn off-screen, then the child buttons are painted over it, since paint
	// is overridden.
	orig_g.drawImage(lastGoodImage, 0,0,null);
	//display controls on top (e..g Move/observe)
	paintChildren(orig_g);

    }    
//PAINT VERSION 2.EXPERIMENTAL
    public void doPaint_Version2(Graphics2D g, boolean forceRepaint) {
	// The cached image is rebuilt only when forced, missing, or of a different size than the
	// panel.
	boolean repaintStatic = forceRepaint; 
	//re-create cached image if size of Image & panel are different
	if(imgStatic == null) {
	    repaintStatic = true;
	} else if(this.getHeight() != imgStatic.getHeight() || this.getWidth() != imgStatic.getWidth()){
	    repaintStatic = true;
	}

	if(repaintStatic) { //rerender cached image 
	    imgStatic = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_RGB );	
	    
	    drawGraph.setImageSize(getWidth(), getHeight()-FOOTMARGIN-VMARGIN-BARHEIGHT);//size of drawing field
	    
	    if(seqset != null) {
	    }
	}
	g.drawImage(imgStatic,0,0,null);
    }

    
    void drawRect(Graphics g, int x1,int y1, int x2, int y2) {
	g.drawRect(x1,y1,x2-x1,y2-y1);
    }

    void fillRect(Graphics g, int x1,int y1, int x2, int y2) {
	g.fillRect(x1,y1,x2-x1,y2-y1);
    }

    private Color getAnnCol(String key) {
        return project.getColScheme().getCol(key);
    }

    public OwzProject getProject() {
	return project;
    }
    
    /**
     * Width in positions of the oligo at the box; 20 when no SeqSet is loaded.
     */
    int getSelSpan() {
	if(seqset == null) return 20;
	return seqset.getOligoLength(value);
    }
    
    public SeqSet getSeqSet() {
	return seqset;
    }
    
    void minusPressed() {
	setValue(value-1);
    }

    void movePressed() {
	// With no SeqSet there is nothing to move: the box stays free.
	if(seqset == null) { observePressed(); return; }
	// With no active oligo but a non-empty list, the first one is activated so the box can attach
	// to it.
	if(seqset.getActiveSelecedOligo() == -1 && seqset.getSelectedOligoListSize()!=0) { 
	    seqset.setActiveSeletedOligo(0);//show something
	}
	setValueFromSeqSet(seqset,false); //leave fixed
	repaint();
    }

    void observePressed() {
	freeBox = true;
	setObserveMoveState();
	repaint();
    }

    public void paint(Graphics g) {	
 	// Always asks for a full graph redraw; doPaintVersion1 still suppresses it during a drag.
 	doPaintVersion1(g, true); //force repaint
    }
    void plusPressed() {
	setValue(value+1);
    }
        
    /**
     * Bounds are set by hand on every paint: the step buttons go beside the bar ends, and the
     * toggles are stacked at top right, 26 + 3 pixels apart.
     */
    protected void positionButtons() {
	butMinRect.y = barrect.y-2;
	butMinRect.x = barrect.x - BUTTONWIDTH_PM-BUTTONSPACE;
	butMinRect.width = BUTTONWIDTH_PM;
	butMinRect.height = BUTTONHEIGHT_PM;
	
	butPlusRect.y = butMinRect.y;
	butPlusRect.x = barrect.x + barrect.width+BUTTONSPACE;
	butPlusRect.width = BUTTONWIDTH_PM;
	butPlusRect.height = BUTTONHEIGHT_PM;
	jbMinus.setBounds(butMinRect);
	jbPlus.setBounds(butPlusRect);
	Rectangle butObserveRect = new Rectangle();
	butObserveRect.x = getWidth()-BUTTONWIDTH_ICON-BUTTONSPACE;
	butObserveRect.y = 3;
	butObserveRect.width =BUTTONWIDTH_ICON;
	butObserveRect.height =BUTTONHEIGHT_ICON;
	jtbObserve.setBounds(butObserveRect);
	butObserveRect.y += BUTTONHEIGHT_ICON+BUTTONSPACE;
	jtbMove.setBounds(butObserveRect);
    }
    
    private void setObserveMoveState() {
	// With no SeqSet or no selected oligos, move mode makes no sense, so the box is forced free
	// and the toggles are hidden.
	if(seqset==null || seqset.getSelectedOligoListSize()==0) {
	    jtbMove.setEnabled(false);
	    jtbMove.setVisible(false);
	    jtbObserve.setVisible(false);
	    freeBox=true;
	} else { //as there are probes, support both states
	    jtbMove.setEnabled(true);
	    jtbMove.setVisible(true);
	    jtbObserve.setVisible(true);
	}
    	if (freeBox) {
	    jtbObserve.setSelected(true);
	    jtbMove.setSelected(false);
	    colBox = COLBOXOBSERVE;
	} else {
	    jtbObserve.setSelected(false);
	    jtbMove.setSelected(true);
	    colBox = COLBOXMOVE;
	}
    }
    
    public void setProject(OwzProject project) {
	this.project = project; 
    }
    
    public void setSeqSet(SeqSet ss) {
	if(ss==seqset) return;
	if(seqset != null) seqset.removeChangeListener(this); 
	seqset = ss;
	if(seqset!=null) { 
	    seqset.addChangeListener(this);
	    // Positions run 0..length-1. These values must be set before setValueFromSeqSet, which
	    // centres a free box on maxval.
	    maxval =  seqset.getSeq().length()-1;
	    maxoligos = seqset.numOligos;
	    minval = 0;
	    setValueFromSeqSet(seqset,false); //fixed only if selcted oligo available
	    offset = 1;
	    
	    //  scaling stuff		
	    dgCfg.xmax = maxval; //show all sequence..
	    
	    // Tick step grows with the sequence length: under 100 gives 10, under 5000 gives 100,
	    // otherwise 1000.
	    if(maxval<100) {
		dgCfg.yTick = 10;
	    }  else if(maxval < 5000) {
		dgCfg.yTick = 100;
	    }  else {
		dgCfg.yTick = 1000;
	    }
	}
	repaint();
    }

	void setValue(int newval) {
	    // Clamped to the valid oligo starts 0..numOligos-1; with no SeqSet, to where the box fits.
	    newval = Math.min(seqset == null ? maxval - getSelSpan() : seqset.numOligos-1, newval);
	    newval = Math.max(0, newval);
	    if(value == newval) return;
	    value = newval;
	    
	    // A free box only moves on screen; a fixed box also moves the SeqSet's selected oligo.
	    if(freeBox) {
		repaint();
	    }	else if(seqset !=null) { //fixed selcted cursor box
		seqset.setSelectedOligo(value);
		repaint();
	    }
	}
    
    private void setValueFromSeqSet(SeqSet ss, boolean forceFreeBox) {
	value = ss.getSelectedOligo();
	// -1 means no selected oligo. A free box is then centred, e.g. maxval 999, span 25 gives 487.
	freeBox = forceFreeBox || (value==-1);
	if(freeBox) {
	    value = (maxval-getSelSpan())/2;
	}
	setObserveMoveState();	
    }
        

    protected void setupButtons() {
	Insets in = new Insets(0,0,0,0);
	jbMinus.setMargin(in);
	jbPlus.setMargin(in);
	jtbObserve.setMargin(in);
	jtbMove.setMargin(in);
	add(jbMinus);
	add(jbPlus);
	add(jtbObserve);
	add(jtbMove);
       	jbMinus.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    minusPressed();
		}
	    });
	jbPlus.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    plusPressed();
		}
	    });
	jtbObserve.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    observePressed();
		}
	    });
	jtbMove.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    movePressed();
		}
	    });	
    }
    
    public void stateChanged(ChangeEvent e) { //probe has moved in seqset
	if(seqset != null) {
	    setValueFromSeqSet(seqset, false);
	    repaint();
	}
    }
    
    public void this_keyTyped(KeyEvent e) {
    }
    
       
    
    /**
     * The first drag event inside the box starts the drag; later ones move it relative to the
     * start. Dragging right gives a negative deltax and raises the value, e.g. 10 pixels at 2.5
     * positions per pixel adds 25. The cast truncates toward zero.
     */
    public void this_mouseDragged(MouseEvent e) {
		if (dragOngoing) {
		    int deltax = dragBeginX - e.getX();
		    double valPerX = (maxval+0.0)/barrect.width;
		    int valDiff = (int)(deltax*valPerX);
		    setValue(valueOld-valDiff);
		} else if (boxrect.contains(e.getX(), e.getY())) {
	    dragOngoing = true;
	    valueOld = value;
	    dragBeginX = e.getX();
	    
	}
    }
    
    public void this_mouseMoved(MouseEvent e) {
	
    }
    
    public void this_mousePressed(MouseEvent e) {
	if(seqset == null) return;
	// Maps the clicked bar from its sorted index back to its list index; if several entries share
	// that start, the last one wins.
	for(int i=0; i<oligoRects.length; i++) { 
	    
	    if(oligoRects[i].contains(e.getX(), e.getY())) {
		for(int j=0; j<seqset.getSelectedOligoListSize(); j++) { 
		    if(seqset.getSelectedOligoFromList(j)==sortedOligos[i]) {
			seqset.setActiveSeletedOligo(j);
		    }
		}
	    }
	}
    }
    
    public void this_mouseReleased(MouseEvent e) {
	// Ending the drag lets the next paint redraw the graph.
	if (dragOngoing)
	    dragOngoing = false;
    }
    public int xposToVal(int x) { //not sure whether we need this one.
	// x is clamped to the bar's horizontal extent, then scaled from the bar's left end.
	int xi = Math.max(x, barrect.x);
	xi = Math.min(xi, barrect.x+barrect.width);
	int v = (xi-barrect.x)*maxval/barrect.width;

        if(seqset!=null)
            return Math.min(v, seqset.numOligos()-1);
        else
            return Math.min(v, maxval - getSelSpan());
    }

}
