package tomato;

public final class Strings
{
	private Strings() {
	}


	/**
	 * Replaces C escape sequences by the chars they stand for; an unknown escape gives its char.
	 */
	public static String unescapeCString(String s) {
		if (s.indexOf('\\') < 0) return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 == s.length()) {
				sb.append(c);
				continue;
			}
			c = s.charAt(++i);
			switch (c) {
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'r': sb.append('\r'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'v': sb.append('\u000B'); break;
			case 'a': sb.append('\u0007'); break;
			case 'x':
			case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7':
				int radix = c == 'x' ? 16 : 8;
				int j = c == 'x' ? i + 1 : i;
				int end = j;
				while (end < s.length() && end < j + (radix == 8 ? 3 : 2) && Character.digit(s.charAt(end), radix) >= 0) ++end;
				if (end == j) {
					sb.append(c);
				} else {
					sb.append((char)Integer.parseInt(s.substring(j, end), radix));
					i = end - 1;
				}
				break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
