/*
 * Manages one opened system: a named behavior tree child plus a file path, saved to and loaded
 * from an XML file named path + name + ".ber". setSystemName must be called before tryToSave or
 * loadFile, since it creates the tree whose changed flag tryToSave clears and supplies the name
 * used in the file name. tryToSave writes a BERPBEHAVIORTREE document whose CanvasObject element
 * is filled by the attached canvas. loadFile returns that CanvasObject element, or null.
 */
package berp.data;

import berp.canvas.BerpTreeEditCanvas;

import java.io.FileOutputStream;
import java.io.PrintStream;

import netp.NetpFileLineReader;
import netp.xml.BuildNode;
import netp.xml.BuildTree;
import netp.xml.ParseNode;
import netp.xml.ParseTree;

public class BerpSystem extends BerpAbsData{
	String m_sysName = "";
	String m_filePath = "";
	BerpBehaviorTree m_bt;
	BerpTreeEditCanvas m_cvs = null;
	public BerpSystem(){
	}
	
	public void setFilePath(String p){
		m_filePath = p;
	}
	
	public void setSystemName(String n){
		m_sysName = n;
		// Replaces the m_bt reference with a fresh tree named after the system and registers it as
		// a child.
		m_bt = new BerpBehaviorTree(m_sysName);
		m_bt.setParent(this);
		addChild(m_bt);
	}
	
	public BerpBehaviorTree getBehaviorTree(){
		return m_bt;
	}

	public String toString(){
		return "";
	}
	
	@Override
	public String getDesc() {
		return "File Name: "+getFileName();
	}

	String getFileName(){
		// The path is prefixed as is, so it must end with its own separator; e.g. "data/" and
		// "Sys1" give "data/Sys1.ber".
		return m_filePath+m_sysName+".ber";
	}
	
	@Override
	public String getName() {
		return m_sysName;
	}

	@Override
	public String getToolTips() {
		return "System of "+getName();
	}
	
	public void tryToSave(){
		// Without a canvas nothing is written and the changed flags stay set.
		if(m_cvs==null)return;
		String filename = getFileName();
		try (FileOutputStream f  = new FileOutputStream(filename);
			PrintStream pr = new PrintStream(f)) {
			BuildTree bt = new BuildTree("BERPBEHAVIORTREE");
			bt.getRoot().setAttribute("Version", "1.00");
			BuildNode bn = new BuildNode("Sysname", m_sysName);
			bt.appendChild(bn);
			bn = new BuildNode("CanvasObject", "");
			bt.appendChild(bn);
			// The canvas writes its content between downTree and upTree, which bracket the
			// CanvasObject node just appended.
			bt.downTree();
			m_cvs.saveDocument(bt);
			bt.upTree();
			pr.print(bt.toString());
			pr.flush();
			pr.close();
			f.close();
			// Changed flags are cleared only once the file is written.
			clearChanged();
			m_bt.clearChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ParseNode loadFile(){
		String filename = getFileName();
		NetpFileLineReader fr = new NetpFileLineReader(filename);
		ParseTree pt = new ParseTree();
		if (fr.open()){
			String s;
			StringBuffer bf = new StringBuffer();
			while((s = fr.readNextLine())!=null){
				// Lines are joined without separators before parsing.
				bf.append(s);
			}
			fr.close();
			pt.parse(bf.toString());
			ParseNode pn = pt.getRoot();
			int len = pn.getChildNum();
			// Only direct children of the root are searched, and the first CanvasObject found is
			// returned.
			for(int i=0; i<len; i++){
				if(pn.getChild(i).getTag().equals("CanvasObject")){
					return pn.getChild(i);
				}
			}
			return null;
		}
		return null;
	}

	public void setCanvas(BerpTreeEditCanvas c){
		m_cvs = c;
	}
	
	public BerpTreeEditCanvas getCanvas(){
		return m_cvs;
	}
}
