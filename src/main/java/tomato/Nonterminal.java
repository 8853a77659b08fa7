/*
 * A grammar symbol that productions expand; its package-private constructor limits creation to
 * tomato code.
 */
package tomato;

public class Nonterminal extends Symbol
{
	Nonterminal(String name, int code) {
		super(name, code);
	}

}
