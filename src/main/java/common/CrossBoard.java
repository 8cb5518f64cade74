package common;

/** Class CrossBoard
 *  Implementation the Cross board
 */
public abstract class CrossBoard extends AnyBoard
{}
