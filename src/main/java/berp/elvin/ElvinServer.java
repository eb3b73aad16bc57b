/*
 * Controller side of the Elvin exchange. It tracks an idle or active state and, when active, holds
 * a listener subscribed to everything From BerpComponent plus a separate sender. Each Berp message
 * is routed to the top frame's extra systems by CommponentId. A Register message first records the
 * component and is acknowledged, and then every message looks up its system and is dropped if none
 * is registered. SendTreeInfo restores the tree and is acknowledged, while SendTreeRuntimeInfo
 * passes its BT and CT sections on and leaves the acknowledgement to sendRunAck. Replies are
 * addressed with ComponentId, which the client's subscription filters on.
 */
package berp.elvin;

import berp.BERP;
import berp.BerpConfig;
import berp.node.BerpExtraRunTreeNode;

import java.io.IOException;
import java.util.Vector;

import netp.xml.BuildNode;
import netp.xml.ParseNode;
import netp.xml.ParseTree;

import org.avis.client.Elvin;
import org.avis.client.GeneralNotificationEvent;
import org.avis.client.GeneralNotificationListener;
import org.avis.client.Notification;

public class ElvinServer implements GeneralNotificationListener {
	public final static int ES_IDLE=0;
	public final static int ES_ACTIVE=1;
	private Elvin elvinListner;
	private Elvin elvinSender;
	int m_iStatus=ES_IDLE;
	
	public ElvinServer() {
		elvinListner=null;
	}
	
	public boolean isActived(){
		if(m_iStatus==ES_ACTIVE)
			return true;
		return false;
	
	}
	
	public boolean setActive(){
		String elvinUrl=BerpConfig.getConfig("elvin");
		try {
			elvinListner  = new Elvin( elvinUrl );
			elvinSender  = new Elvin( elvinUrl );
            elvinListner.closeOnExit();
            elvinSender.closeOnExit();
            elvinListner.subscribe( "From == 'BerpComponent'" );                  
            elvinListner.addNotificationListener( this );
		}
		catch (Exception e) {
			e.printStackTrace();
			// A failed connect leaves the state idle, so setIdle will not close connections that
			// were never fully set up.
			m_iStatus=ES_IDLE;
			return false;
		}
		m_iStatus=ES_ACTIVE;
		return true;
	}
	
	public void setIdle(){
		// Returning early when idle avoids closing connections that were never opened.
		if(m_iStatus==ES_IDLE)
			return;
		elvinListner.close();
		elvinSender.close();
		m_iStatus=ES_IDLE;
	}

    public void notificationReceived( GeneralNotificationEvent evt )
    {
        Object o = evt.notification.get( "info" );
        parseMessage( o.toString() );
    }

    public void parseMessage( String inp )
    {
        ParseTree pt = new ParseTree();
        pt.parse(inp);
        String strDocType = pt.getDocType();
        if(!"Berp".equals(strDocType)){
        	System.out.println("Error: don't understand the message.\n"+inp);
        	return;
        }
        ParseNode root = pt.getRoot();
        String cmd = root.getChildValue("Cmd");
        String comid = root.getChildValue("CommponentId");
        if(cmd == null || comid == null){
        	System.out.println("Error: don't understand the message.\n"+inp);
        	return;
        }
        // No return follows, so a Register message continues to the lookup below, where it matches
        // none of the later commands.
        if(cmd.equals("Register")){
    		String comName = root.getChildValue("CommponentName");
    		BERP.getTopFrame().registExtraSystem(comName,comid);
    		sendAck(comid, cmd);
        }
	    BerpExtraRunTreeNode sys = BERP.getTopFrame().getExtraSystemById(comid);
	    if(sys == null){
	    	return;
	    }
        if(cmd.equals("SendTreeInfo")){
        	// Only the first TreeInfo child is used; a message without one is neither restored nor
        	// acknowledged.
        	Vector vt = root.findChild("TreeInfo");
        	if(vt == null || vt.isEmpty()){
        		return;
        	}
        	ParseNode pn = (ParseNode) vt.get(0);
        	sys.restoreTreeFromParseNode(pn);
    		sendAck(comid, cmd);
        }
        if(cmd.equals("SendTreeRuntimeInfo")){
           	// Runtime info gets no acknowledgement here; the one carrying the next event goes out
           	// through sendRunAck.
           	ParseNode btnd = root.findFirstChild("BT");
           	sys.getBTInfo(btnd);
           	ParseNode ctnd = root.findFirstChild("CT");
           	sys.getCTInfo(ctnd);
        }
        
    }

    public void sendAck(String strComponentId, String strCmd){
		String strInfo = ElvinFunctions.createAckString(strCmd);
		sendMessage(strInfo, strComponentId); 
    }

    public void sendMessage(String msg, String strComId){
        Notification notification = new Notification();

        notification.set("From", "BerpController");
        // The client subscribes on ComponentId equal to its own id, so this field selects the
        // single receiver.
        notification.set("ComponentId", strComId);
	    
        notification.set("info", msg );
        
        try {
			elvinSender.send (notification);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    public void sendRunAck(String strComId, BuildNode eventNode){
		String strInfo = ElvinFunctions.createRunAckString(eventNode);
		sendMessage(strInfo, strComId); 
    }
}
