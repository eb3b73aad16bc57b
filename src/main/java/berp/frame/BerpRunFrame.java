/*
 * Runs a behavior tree step by step inside an internal frame, with Run, Step, Pause, Stop and
 * Interval controls. m_runstate moves between stopped, running and paused, and updatePaneControl
 * keeps the buttons in step with it. Run starts a background thread that executes one step at a
 * time on the event thread and sleeps for the interval between steps. Pause or Stop clears autorun
 * to end that loop. initRunPane needs the controls made by initConPanel, because it adds to butp
 * and updates the buttons.
 */
package berp.frame;

import berp.componentview.BerpSimpleComponentView;
import berp.data.BerpBehaviorTree;
import berp.runmodel.BerpSimpleComponent;
import berp.runmodel.BerpSimpleSystemRun;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class BerpRunFrame extends BerpInterFrame implements ActionListener,
		Runnable {
	private static final long serialVersionUID = 1L;

	JButton btRun, btStep, btPause, btStop, btSetTime;
	JLabel lbStatus, lbInterval;

	BerpBehaviorTree m_tree;
	BerpSimpleComponentView m_comp;
	BerpSimpleSystemRun m_run;
	BerpSimpleComponent m_com;

	/**
	 * The loop thread runs only while this field still refers to it, so setting it to null or to a
	 * newer thread ends the old loop.
	 */
	volatile Thread autorun;

	public static final int RS_STOP = 0;
	public static final int RS_RUNNING = 1;
	public static final int RS_PAUSE = 2;

	/**
	 * The interval is in milliseconds and is set to 100 by initRunPane.
	 */
	int m_runstate, m_runinterval;

	boolean m_isSystem;

	JPanel butp, contralp;

	JInternalFrame contralf;
	
	Vector vChdFrames;

	public BerpRunFrame(Object tree) {
		super(tree);
		m_tree = (BerpBehaviorTree) tree;
		m_isSystem = false;
		vChdFrames = new Vector();
	}
	
	public void addChildFrame(BerpRunFrame frame){
		vChdFrames.add(frame);
	}

	public void setIsSystem() {
		m_isSystem = true;
	}

	/**
	 * Pause keeps the run data, so Run or Step continues without calling startRun.
	 */
	public void runPause() {
		autorun = null;
		m_runstate = RS_PAUSE;

		updatePaneControl();
		updateCanvas();
		updateComponentPane();
	}

	/**
	 * Only the state changes here; the next Run or Step sees the stopped state and calls startRun
	 * afresh.
	 */
	public void runStop() {
		autorun = null;
		m_runstate = RS_STOP;

		updatePaneControl();
		updateCanvas();
		updateComponentPane();
	}

	/**
	 * startRun is called only from the stopped state, so stepping after a pause continues from
	 * where the run was. The state is RUNNING during the step only so that the buttons show it.
	 */
	public void stepRun() {
		if (m_runstate == RS_STOP) {
			m_run.startRun();
		}
		m_runstate = RS_RUNNING;
		updatePaneControl();
		runOneStep();
		m_runstate = RS_PAUSE;
		updatePaneControl();
		updateCanvas();
		updateComponentPane();
	}
	
	/**
	 * Children are started with withSub true, so their own children start as well.
	 */
	void runSubComponents(){
		int s = vChdFrames.size();
		for(int i=0;i<s;i++){
			BerpRunFrame chdf = (BerpRunFrame)vChdFrames.get(i);
			chdf.startToRun(true);
		}
	}

	/**
	 * A system frame with children asks before starting them, while withSub starts them without
	 * asking. The first step runs on the calling thread before the loop thread is launched.
	 */
	public void startToRun(boolean withSub) {
		if(m_isSystem){
			if(vChdFrames.size() > 0){
				int iRet = JOptionPane.showConfirmDialog(null,
				        "Do you want to run the sub components at the same time?"
				        , "Run system", JOptionPane.YES_NO_OPTION);
				if(iRet == JOptionPane.YES_OPTION)
					runSubComponents();
			}
		}
		
		if(withSub)
			runSubComponents();
		
		if (m_runstate == RS_STOP) {
			m_run.startRun();
		}
		m_runstate = RS_RUNNING;
		updatePaneControl();

		runOneStep();
		updatePaneControl();
		updateCanvas();
		updateComponentPane();

		autorun = new Thread(this);
		autorun.start();
	}

	/**
	 * When the step returns false the views are not refreshed, and the loop uses that result for
	 * its short sleep.
	 */
	public boolean normalRun() {
		if (runOneStep()) {
			updatePaneControl();
			updateCanvas();
			updateComponentPane();
			return true;
		}

		return false;
	}

	public boolean runOneStep() {
		return m_run.stepRun();
	}
	
	void updateCanvas(){
		cvs.updateData();
	}

	/**
	 * The system flag is handed to the component, the run and the view before m_com.init and
	 * m_run.initData, so both initialise with it.
	 */
	public void initRunPane() {
		m_run = new BerpSimpleSystemRun();
		m_com = new BerpSimpleComponent(m_tree.getSystemName());
		m_comp = new BerpSimpleComponentView();
		butp.add(m_comp, BorderLayout.CENTER);
		
		if(m_isSystem){
			m_com.setSystem(true);
			m_run.setIsSystem();
			m_comp.setIsSystem();
		}
		
		m_com.init();
		m_run.setComponent(m_com);
		m_run.setData(m_tree);
		m_run.initData();
		m_comp.setComponent(m_com);
		m_comp.setRuntimeModel(m_run);

		m_runstate = RS_STOP;
		m_runinterval = 100;
		updatePaneControl();
	}

	public BerpSimpleSystemRun getRun() {
		return m_run;
	}

	public BerpSimpleComponent getComponent() {
		return m_com;
	}

	public int getRunStatus() {
		return m_runstate;
	}

	public int getRunInterval() {
		return m_runinterval;
	}

	void updateComponentPane() {
		m_comp.updatePane();
	}

	/**
	 * Run is relabelled Continue on pause and back to Run on stop, and Step is disabled only while
	 * running.
	 */
	void updatePaneControl() {
		switch (m_runstate) {
		case RS_STOP:
			btRun.setText("Run");
			btRun.setEnabled(true);
			btStep.setEnabled(true);
			btPause.setEnabled(false);
			btStop.setEnabled(false);
			lbStatus.setText("Status: Stopped");
			break;
		case RS_RUNNING:
			btRun.setEnabled(false);
			btStep.setEnabled(false);
			btPause.setEnabled(true);
			btStop.setEnabled(true);
			lbStatus.setText("Status: Running");
			break;
		case RS_PAUSE:
			btRun.setText("Continue");
			btRun.setEnabled(true);
			btStep.setEnabled(true);
			btPause.setEnabled(false);
			btStop.setEnabled(false);
			lbStatus.setText("Status: Paused");
			break;
		}

		lbInterval.setText("Int: " + m_runinterval + " ms.");
	}

	/**
	 * The buttons live in butp at the bottom of this frame. contralf is a separate internal frame
	 * registered with BerpFrame that hosts butp when the controls are detached.
	 */
	@Override
	void initConPanel() {
		JPanel overp = new JPanel();
		setContentPane(overp);
		overp.setLayout(new BorderLayout());

		contralf = new BerpInterFrame("");
		contralp = new JPanel();
		contralp.setLayout(new BorderLayout());
		butp = new JPanel();
		contralp.add(butp, BorderLayout.CENTER);
		BerpFrame.addFrame(contralf);

		overp.add(contralp, BorderLayout.SOUTH);
		JPanel leftp = new JPanel();
		butp.setLayout(new BorderLayout());
		butp.add(leftp, BorderLayout.WEST);
		leftp.setLayout(new GridLayout(7, 1));

		btRun = new JButton("Run");
		btStep = new JButton("Step");
		btPause = new JButton("Pause");
		btStop = new JButton("Stop");
		btSetTime = new JButton("Interval");

		btRun.addActionListener(this);
		btStep.addActionListener(this);
		btPause.addActionListener(this);
		btStop.addActionListener(this);
		btSetTime.addActionListener(this);

		lbStatus = new JLabel("Status:");
		lbInterval = new JLabel("Int:");

		leftp.add(btRun);
		leftp.add(btStep);
		leftp.add(btPause);
		leftp.add(btStop);
		leftp.add(btSetTime);
		leftp.add(lbStatus);
		leftp.add(lbInterval);

		pl = new JScrollPane();
		vp = pl.getViewport();
		overp.add(pl, BorderLayout.CENTER);

		this.addInternalFrameListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		if (o == btSetTime) {
			String inputValue = JOptionPane.showInputDialog(this,
					"Please input the new interval value (ms).",
					"" + m_runinterval);

			if (inputValue == null)
				return;

			// Input that is not a number keeps the old interval. Zero or negative values are
			// accepted, and the loop then sleeps only after failed steps.
			try {
				m_runinterval = Integer.parseInt(inputValue);
			} catch (NumberFormatException ex) {
				return;
			}

			updatePaneControl();
			return;
		}

		if (o == btStep) {
			stepRun();
			return;
		}

		if (o == btRun) {
			startToRun(false);
			return;
		}

		if (o == btPause) {
			runPause();
			return;
		}

		if (o == btStop) {
			runStop();
			return;
		}
	}

	@Override
	public void run() {
		Thread me = Thread.currentThread();
		// A one-element array lets the lambda pass its result back to this thread.
		boolean[] b = new boolean[1];
		while (autorun == me) {
			try {
				// Each step, with the buttons and views it updates, runs on the event thread, as
				// a step of the Step button does, and not once Pause or Stop has come first.
				SwingUtilities.invokeAndWait(() -> b[0] = autorun == me && normalRun());
				// With an interval of 100 the loop sleeps 100 ms after every step. With 0 it does
				// not sleep while steps succeed, and sleeps 1 ms once they return false so it does
				// not spin at full speed.
				if(m_runinterval > 0)
					Thread.sleep(m_runinterval);
				else{
					if(b[0] == false)
						Thread.sleep(1);
				}					
			} catch (InterruptedException e) {
				// An interrupt is only printed, and the loop goes on while autorun still refers to
				// this thread.
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				// An exception thrown by the step is rethrown here with its cause, which ends the
				// loop thread.
				throw new RuntimeException(e.getCause());
			}
		}
	}

	/**
	 * true puts butp back into this frame's bottom panel and hides the floating frame. false moves
	 * butp into the floating frame's content pane and gives that frame this frame's title.
	 */
	public void showControlPanel(boolean show) {
		if (show) {
			contralf.setVisible(false);
			contralp.add(butp, BorderLayout.CENTER);
			contralp.setVisible(true);
			contralp.invalidate();
		} else {
			contralf.setContentPane(butp);
			contralf.setVisible(true);
			contralp.setVisible(false);
			contralf.pack();
			contralf.setTitle(this.getTitle());
		}
	}

	@Override
	public void dispose() {
		// Stopping first ends the loop thread before the floating control frame and this frame are
		// disposed.
		runStop();
		contralf.dispose();
		super.dispose();
	}
}
