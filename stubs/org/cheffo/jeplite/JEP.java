/*
 * Stand-in for the JEPLite expression evaluator the project uses (not served by any registry).
 * It hands the arithmetic on to exp4j.
 */
package org.cheffo.jeplite;

import java.util.HashMap;
import java.util.Map;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class JEP {
	Map<String, Double> m_symTab = new HashMap<String, Double>();
	String m_expression = "";

	public void initSymTab() {
		m_symTab.clear();
	}

	public void addVariable(String name, double value) {
		m_symTab.put(name, value);
	}

	public void parseExpression(String expression) {
		m_expression = expression;
	}

	/**
	 * Throws on an expression it can't evaluate, such as one naming an unknown variable. Only
	 * names that exp4j accepts as variables are handed on; no expression can use the others.
	 */
	public double getValue() throws Exception {
		ExpressionBuilder eb = new ExpressionBuilder(m_expression);
		for (String name : m_symTab.keySet()) {
			if (name.matches("[A-Za-z_][A-Za-z0-9_]*")) eb.variable(name);
		}
		Expression e = eb.build();
		for (String name : e.getVariableNames()) {
			e.setVariable(name, m_symTab.get(name));
		}
		return e.evaluate();
	}
}
