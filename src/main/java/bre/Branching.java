/*
 * How a regular behavior-tree edge branches: parallel or alternate.
 */
package bre;

public enum Branching {PARALLEL, ALTERNATE}
