/*
 * Builds a Light with System.in replaced by eight console lines, the third being Off, and checks
 * the component's reported state is Off once the input ends.
 */
package bre.components;

import static org.junit.Assert.assertEquals;

import berp.BerpTestSupport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import netp.xml.BuildTree;
import netp.xml.ParseTree;

import org.junit.Test;

public class LightTest {
	/** Each console line is one cycle; the constructor returns once the input ends. */
	@Test
	public void consoleLinesSwitchTheLightUntilTheInputEnds() throws Exception {
		BerpTestSupport.start();
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("\n\nOff\n\n\n\n\n\n".getBytes()));
		Light light;
		try {
			light = new Light();
		} finally {
			// System.in is restored even when the constructor throws.
			System.setIn(in);
		}
		BuildTree bt = new BuildTree("Berp");
		bt.appendChild(light.scheduler.getCTBuildnode());
		ParseTree pt = new ParseTree();
		pt.parse(bt.toString());
		assertEquals("Off", pt.getRoot().findFirstChild("CT").findFirstChild("Component").getChildValue("State"));
	}
}
