/*
 * Contract for goals whose clauses can be compiled against a given engine.
 */
package jap;

interface Compilable
{
    public void compile(PrologEngine pl);
}
