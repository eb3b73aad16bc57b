/*
 * Internal frame that steps a behavior tree run by an external component, in lock-step with that
 * component's messages. Runtime reports reach setRuntimeInfo, which sets node states or rebuilds
 * the event buttons, and setStatusInfo, which sets bCanRun. runOneStep waits for that flag, steps
 * the local run model, clears the flag and sends the acknowledgement with the oldest queued event.
 * Run takes one step and then starts a thread that repeats runOneStep at the chosen interval until
 * Pause or Stop clears autorun, while Step takes a single step and pauses. initConPanel must run
 * before any update, since it builds the buttons and panels that updatePaneControl and
 * registerEvents use.
 */
package berp.frame;

import berp.data.BerpBehaviorTree;
import berp.data.BerpBehaviorTreeNode;
import berp.runmodel.BerpExtraSystemRun;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import netp.xml.BuildNode;

public class BerpExtraRunFrame extends BerpInterFrame implements ActionListener,Runnable{
	private static final long serialVersionUID = 1L;
	JButton btRun;
	JButton btStep;
	JButton btPause;
	JButton btStop;
	JButton btSetTime;
	JLabel lbStatus;
	JLabel lbInterval;
	BerpBehaviorTree m_tree;
    BerpExtraSystemRun m_run;
	/**
	 * The thread that owns the automatic loop; run exits once this field no longer refers to it,
	 * so setting it to null stops the loop after its current step.
	 */
	volatile Thread autorun;
	public final static int RS_STOP = 0;
	public final static int RS_RUNNING = 1;
	public final static int RS_PAUSE = 2;
	/**
	 * Read by the run thread and set from the button handlers; it holds one of RS_STOP, RS_RUNNING
	 * or RS_PAUSE.
	 */
	volatile int m_runstate;
	int m_runinterval;
	JPanel butp;
	JPanel contralp;
	JPanel eventp;
	/**
	 * Events the user has clicked, queued first in, first out; each step sends at most one.
	 */
	Vector<String> events;
	/**
	 * Events offered by the component and not yet clicked, matching the buttons in eventp.
	 */
	Vector<String> regEvents;
	JTextArea infoP;
	String strComId;
	JInternalFrame contralf;
	/**
	 * Set by setStatusInfo when the component reports and cleared after each step; a step waits
	 * until it is set.
	 */
	volatile boolean bCanRun;
	
	public void setComId(String id){
		strComId = id;
	}
	
	public BerpExtraRunFrame(Object o){
		super(o);
		m_tree = (BerpBehaviorTree)o;
		events = new Vector<String>();
 		regEvents = new Vector<String>();
 		bCanRun = false;
		m_run = new BerpExtraSystemRun();
		m_run.setData(m_tree);
	}

	public void runPause(){
		autorun=null;
		m_runstate = RS_PAUSE;
		updatePaneControl();
		updateCanvas();
	}

	public void runStop(){
		autorun=null;
		m_runstate = RS_STOP;
		updatePaneControl();
		updateCanvas();
	}
	
	public void stepRun(){
		// The run model restarts only from a stop; from a pause it continues where it was.
		if(m_runstate==RS_STOP){
			m_run.startRun();
		}
		m_runstate = RS_RUNNING;
		updatePaneControl();
		runOneStep();
		// Step always leaves the run paused, even when it started from a stop.
		m_runstate = RS_PAUSE;
		updatePaneControl();
		updateCanvas();
	}
	
	public void startToRun( boolean bPause){
		if(m_runstate==RS_STOP){
			m_run.startRun();
		}
		m_runstate = RS_RUNNING;
		updatePaneControl();
		runOneStep();
		updatePaneControl();
		updateCanvas();
		// The first step has already run on the calling thread, so the loop thread begins with the
		// second.
		autorun=new Thread(this);
		autorun.start();
	}

	public void runOneStep(){
		// Polls every 1 ms until setStatusInfo reports that the component is ready; a run stopped
		// meanwhile, or its frame closed, takes no step.
		while(bCanRun == false){
			if(m_runstate == RS_STOP)
				return;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		m_run.stepRun();
		// Clearing the flag makes the next step wait for a fresh status report.
		bCanRun = false;
		String strEvent="";
		// Only the oldest queued event is sent; with none queued, the Event element is empty.
		if(events.size()>0){
			strEvent = events.get(0);
			events.remove(0);
		}
		BuildNode eventNode = new  BuildNode("Event", strEvent);
		BerpFrame.sendRunAck( strComId, eventNode);
		updatePaneControl();
	}
	
	void updateCanvas(){
		cvs.updateData();
	}
	
	public void initRunPane(){
		JPanel rightp = new JPanel();
		rightp.setLayout(new BorderLayout());
		eventp = new JPanel();
		eventp.setBorder(new TitledBorder("External Event"));
		rightp.add(eventp,BorderLayout.WEST);
		infoP = new JTextArea();
		infoP.setWrapStyleWord(true);
		infoP.setLineWrap(true);
		JScrollPane sp2 = new JScrollPane();
		rightp.add(sp2,BorderLayout.CENTER);
		sp2.getViewport().add(infoP);
		butp.add(rightp,BorderLayout.CENTER);
	}
	
	public int getRunStatus(){
		return m_runstate;
	}
	
	public int getRunInterval(){
		return m_runinterval;
	}
	
	void updatePaneControl(){
		switch(m_runstate){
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
		lbInterval.setText("Int: "+m_runinterval+" ms.");
		// Until a report arrives, Run stays disabled whatever the state; Step stays enabled and
		// waits in runOneStep until a report arrives.
		if(!bCanRun)
			btRun.setEnabled(false);
	}
	
	void initConPanel(){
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
		butp.add(leftp,BorderLayout.WEST);		
		// Seven rows: five buttons and two labels.
		leftp.setLayout(new GridLayout(7,1));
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
		overp.add(pl,BorderLayout.CENTER);
	
		addInternalFrameListener(this);
		initRunPane();
	}

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if(o == btSetTime){
			String inputValue = JOptionPane.showInputDialog(this, "Please input the new interval value (ms).", ""+m_runinterval);
			// Null means the dialog was cancelled, and text that is not a number keeps the old
			// interval; a value of 0 or less means no delay between automatic steps.
			if( inputValue == null){
				return;
			}else{
				try {
					m_runinterval = Integer.parseInt(inputValue);
				} catch (NumberFormatException ex) {
					return;
				}
				updatePaneControl();
			}
			return;
		}
		if(o == btStep){
			stepRun();
			return;
		}
		if(o == btRun){
			startToRun(false);
			return;
		}
		if(o == btPause){
			runPause();
			return;
		}
		if(o == btStop){
			runStop();
			return;
		}
	}

	public void run() {
		Thread me = Thread.currentThread();
		// Comparing with the current thread lets a reassignment end the old loop, so only the
		// thread named in autorun keeps stepping.
		while(autorun == me){
			runOneStep();
			try {
				if(m_runinterval>0)
					Thread.sleep(m_runinterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void showControlPanel(boolean b){
		// True puts the buttons back into this frame's bottom panel; false moves them into the
		// separate control frame, titled like this one.
		if(b){
			contralf.setVisible(false);
			contralp.add(butp,BorderLayout.CENTER);
			contralp.setVisible(true);
			contralp.invalidate();
		}else{
			contralf.setContentPane(butp);
			contralf.setVisible(true);
			contralp.setVisible(false);
			contralf.pack();
			contralf.setTitle(getTitle());			
		}
	}

	public void dispose(){
		// Stopping first sets RS_STOP, which also ends any wait in runOneStep and clears autorun.
		runStop();
		contralf.dispose();
		super.dispose();
	}
	
	public void setStatusInfo(String string) {
		infoP.setText(string);
		// Marks the component as ready for the next step, so updatePaneControl can enable Run
		// again.
		bCanRun = true;
		updatePaneControl();
		// The canvas is repainted only when the run model reports a change.
		if(m_run.isChanged()){
			cvs.invalidate();
			cvs.repaint();
		}
	}	
	
	/**
	 * Unknown strings map to RT_EXIT, as ExitNodes does.
	 */
	public static int nodeStateFromStringtoInt(String strInp){
		if("NewNodes".equals(strInp)){
			return BerpBehaviorTreeNode.RT_NEW;
		}
		if("BlockedNodes".equals(strInp)){
			return BerpBehaviorTreeNode.RT_BLOCK;
		}
		if("ReadyNodes".equals(strInp)){
			return BerpBehaviorTreeNode.RT_READY;
		}
		if("RunningNodes".equals(strInp)){
			return BerpBehaviorTreeNode.RT_RUNNING;
		}
		if("ExitNodes".equals(strInp)){
			return BerpBehaviorTreeNode.RT_EXIT;
		}
		return BerpBehaviorTreeNode.RT_EXIT;
	}
	
	void registerEvents(Vector v){
		// An unchanged list leaves the panel and its buttons as they are.
		if(noEventChange(v)){
			return;
		}
		int s = v.size();
		eventp.removeAll();
		regEvents.removeAllElements();
		// An empty list clears the panel; revalidate and repaint make the removal visible.
		if(s == 0){
			eventp.revalidate();
			eventp.repaint();
			return;
		}
		// One row per event; e.g. three events give a 3 by 1 grid.
		eventp.setLayout(new GridLayout(s, 1));
		for(int i=0; i<s; i++){
			String strEvent = (String) v.get(i);
			JButton bt = new JButton(strEvent);
			eventp.add(bt);
			regEvents.add(strEvent);
			bt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					JButton sor = (JButton) arg0.getSource();
					// Disabling the clicked button keeps that button from queuing its event a
					// second time.
					sor.setEnabled(false);
					String strEvt = sor.getText();
					executeEvent(strEvt);
				}
			});
		}
		eventp.invalidate();
		eventp.revalidate();
		eventp.repaint();
	}
	
	public void executeEvent(String evt){
		events.add(evt);
		regEvents.removeElement(evt);
	}
	
	/**
	 * Order is ignored: registered [a, b] and incoming [b, a] count as unchanged. A button clicked
	 * since is still shown while its event is no longer registered, so it counts as a change.
	 */
	boolean noEventChange(Vector v){
		int s = regEvents.size();
		if(s!=v.size() || s!=eventp.getComponentCount())
			return false;
		for(int i=0; i<s; i++){
			String strEvt = (String) v.get(i);
			if(regEvents.contains(strEvt)==false)
				return false;
		}
		return true;
	}
	
	public void setRuntimeInfo(String str, Vector v){
		// A WaitEvents list holds event names, not node ids.
		if(str.equals("WaitEvents")){
			registerEvents(v);
			return;
		}
		int s = v.size();
		// Every id in the list gets the one state named by str; e.g. RunningNodes with [n1, n2]
		// sets both nodes to RT_RUNNING.
		int iStatus = nodeStateFromStringtoInt(str);
		for(int i=0; i<s; i++){
			String nodId = (String) v.get(i);
			m_run.setNodeStatus(nodId,iStatus);
		}
	}
}
