/*
 * Component side of a message exchange over an Elvin router, driven by a BerpElvinShell host.
 * setActive must run first, opening a listening and a sending connection to the configured "elvin"
 * URL. setComponentId then subscribes to notifications from BerpController that are addressed to
 * that id. Incoming "info" payloads are parsed as Berp XML, and each Ack advances the host:
 * Register leads to sending tree info, SendTreeInfo to running, and SendTreeRuntimeInfo to one
 * more step with the returned event. Outgoing messages carry From = BerpComponent.
 */
package berp.elvin;

import berp.BerpConfig;

import bre.BerpElvinShell;

import java.io.IOException;

import netp.xml.ParseNode;
import netp.xml.ParseTree;

import org.avis.client.Elvin;
import org.avis.client.GeneralNotificationEvent;
import org.avis.client.GeneralNotificationListener;
import org.avis.client.Notification;

/*
 * The elvin communicator class. 
 */
public class ElvinClient implements GeneralNotificationListener {
	private Elvin elvinListner;
	private Elvin elvinSender;
	private BerpElvinShell host;

	public void setHost(BerpElvinShell h){
		host = h;
	}	
	
	public void setComponentId(String id){
		try {
            elvinListner.subscribe(
                "From == 'BerpController'" + " && "
                    + "ComponentId == '"+id+"'" );
            elvinListner.addNotificationListener( this );
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
        
	}
	public boolean setActive(){
		BerpConfig.init();
		String elvinUrl=BerpConfig.getConfig("elvin");
		try {
            elvinListner  = new Elvin( elvinUrl );
            elvinSender  = new Elvin( elvinUrl );
            // closeOnExit makes the Avis client close each connection when the JVM exits.
            elvinListner.closeOnExit();
            elvinSender.closeOnExit();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void notificationReceived(GeneralNotificationEvent evt) {
		Object o = evt.notification.get( "info" );
		parseMessage( o.toString() );
	}

	void parseMessage( String inp )
	{
	    ParseTree pt = new ParseTree();
	    pt.parse(inp);
	    String strDocType = pt.getDocType();
	    // Messages whose document type is not Berp are printed and dropped.
	    if(!"Berp".equals(strDocType)){
	       	System.out.println("Error: don't understand the message.\n"+inp);
	       	return;
	    }
	    ParseNode root = pt.getRoot();
	    String cmd = root.getChildValue("Cmd");
	    if("Ack".equals(cmd)){
		    String cmdName = root.getChildValue("AckCmd");
		    if("Register".equals(cmdName)){
		    	host.sendBehaviorTreeInfo();
		    }
		    if("SendTreeInfo".equals(cmdName)){
		    	host.elvinRun();
		    }
		    if("SendTreeRuntimeInfo".equals(cmdName)){
		    	String extmsg = root.getChildValue("Event");
		    	// A missing Event child becomes an empty string, so the host never receives a null
		    	// event.
		    	if(extmsg == null)extmsg = "";
		    	host.elvinRunOneStep(extmsg);
		    }
	    }
	    
	}
	
	public void sendMessage(String msg){
        Notification notification = new Notification();

        notification.set("From", "BerpComponent");
	    
        notification.set("info", msg );
        
        try {
			elvinSender.send (notification);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
