/*
 * How a regular behavior-tree edge composes: sequential or atomic.
 */
package bre;

public enum Composition {SEQUENTIAL, ATOMIC}
