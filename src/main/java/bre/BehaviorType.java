/*
 * Kinds of node behavior; ExpressionParser.parse decides what to do by these.
 */
package bre;

public enum BehaviorType {
STATE_REALISATION, SELECTION, GUARD, INTERNAL_OUTPUT_EVENT, INTERNAL_INPUT_EVENT, EXTERNAL_OUTPUT_EVENT, EXTERNAL_INPUT_EVENT, EMPTY_NODE}
