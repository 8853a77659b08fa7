/*
 * Exposes a scanned token's numeric code, its content and its name.
 */
package tomato;

public interface Token
{
	int code();

	CharSequence content();

	String name();
}
