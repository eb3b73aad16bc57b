/*
 * Edge kinds; on a non-atomic edge, Scheduler discards the child's descendants for BRANCHKILL and
 * REVERSION, and REVERSION also requeues the child.
 */
package bre;

public enum SpecialEdge
{
	REFERENCE, REVERSION, BRANCHKILL, SYNCHRONISATION
}
