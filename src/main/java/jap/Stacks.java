/*
 * Holds one constant, INITIAL_CAPACITY, set to 4096 for sizing stacks.
 */
package jap;

public final class Stacks {

    public static final int INITIAL_CAPACITY = 4096;
}
