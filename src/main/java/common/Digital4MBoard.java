/*
 * Abstract Board4M subtype that adds no members of its own.
 */
package common;

public abstract class Digital4MBoard extends Board4M
{}
