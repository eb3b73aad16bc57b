/*
 * Static builders for the Berp XML messages exchanged between a component and the controller. Each
 * message has a Berp root with a Cmd child. The two tree-info frames are returned as BuildTree so
 * callers can append content before serializing, while the other builders return finished strings.
 */
package berp.elvin;

import netp.xml.BuildNode;
import netp.xml.BuildTree;

public class ElvinFunctions {
	public static String getUniqueId(String strCompName){
		double d = Math.random();
		// d lies in [0, 1), so the suffix runs from 0 to 99999; e.g. 0.123456 gives "Name_12345".
		int id = (int)(d*100000);
		return strCompName+"_"+id;
	}

    public static String createRegisterString(String strCompName, String strCompId)
    {
    	BuildTree bt = new BuildTree( "Berp" );
    	BuildNode bn = new BuildNode("Cmd", "Register");
    	bt.appendChild(bn);
    	// The element names are spelled CommponentName and CommponentId, and ElvinServer reads
    	// CommponentId with this same spelling.
    	bn = new BuildNode("CommponentName", strCompName);
    	bt.appendChild(bn);
    	bn = new BuildNode("CommponentId", strCompId);
    	bt.appendChild(bn);
    	return bt.toString();
    }
    
    public static String createAckString(String strCmd){
    	BuildTree bt = new BuildTree( "Berp" );
    	BuildNode bn = new BuildNode("Cmd", "Ack");
    	bt.appendChild(bn);
    	bn = new BuildNode("AckCmd", strCmd);
    	bt.appendChild(bn);
    	return bt.toString();
    }

    public static BuildTree createBehaviorTreeFrame( String strCompId){
    	BuildTree bt = new BuildTree( "Berp" );
    	BuildNode bn = new BuildNode("Cmd", "SendTreeInfo");
    	bt.appendChild(bn);
    	bn = new BuildNode("CommponentId", strCompId);
    	bt.appendChild(bn);
    	return bt;
    }

    public static BuildTree createBehaviorTreeRunTimeInfoFrame( String strCompId){
    	BuildTree bt = new BuildTree( "Berp" );
    	BuildNode bn = new BuildNode("Cmd", "SendTreeRuntimeInfo");
    	bt.appendChild(bn);
    	bn = new BuildNode("CommponentId", strCompId);
    	bt.appendChild(bn);
    	return bt;
    }

    public static String createRunAckString(BuildNode eventNode){
    	BuildTree bt = new BuildTree( "Berp" );
    	BuildNode bn = new BuildNode("Cmd", "Ack");
    	bt.appendChild(bn);
    	bn = new BuildNode("AckCmd", "SendTreeRuntimeInfo");
    	bt.appendChild(bn);
    	// The event node, e.g. an Event element holding the chosen event text, follows AckCmd;
    	// ElvinClient reads it as the Event child.
    	bt.appendChild(eventNode);
    	return bt.toString();
    }
    
}
