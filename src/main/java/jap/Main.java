/*
 * Command-line entry point for the Prolog engine. main decides whether to run under the JLine
 * ConsoleRunner and hands control to Inner.main. Inner.main builds or restores an engine, then
 * reads each argument as a canonical-term file, a goal, a help or unknown flag, or a Prolog source
 * file. After the arguments it requires '$compile_clauses' to succeed, runs the optional goal once
 * and enters the interactive toplevel on standard input.
 */
package jap;

import jap.terms.Term;
import jap.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.util.Arrays;

import jline.ConsoleRunner;

public class Main
{
    public static void main(String[] args) throws Exception
    {
        boolean useJLine;
        // An explicit "usejline" property wins, and only the exact string "true" enables JLine.
        // When the property is absent, JLine is on unless os.name starts with "windows", ignoring
        // case.
        Object objUseJLine = System.getProperty("usejline");
        if (objUseJLine == null) {
            if (System.getProperty("os.name").toString().toLowerCase().startsWith("windows")) {
                useJLine = false;
            } else {
                useJLine = true;
            }
        } else {
            useJLine = objUseJLine.equals("true");
        }
        
        if (useJLine) {
            // ConsoleRunner takes the class to run as its first argument, followed by that class's
            // own arguments, so Inner's name is put in front of the original args.
            String[] xargs = new String[args.length+1];
            xargs[0] = Main.Inner.class.getName();
            for (int i = 0; i < args.length; i++) {
                xargs[i+1] = args[i];
            }
            ConsoleRunner.main(xargs);
        } else {
            Inner.main(args);
        }
    }

    public static class Inner
    {
        public static void main(String[] args) throws Exception
        {
            PrologEngine pl;
            
            // --restore counts only as the very first argument and only when a path follows it.
            // The deserialized EngineState supplies the engine, and both consumed arguments are
            // dropped; e.g. "--restore s.ser a.pl" leaves ["a.pl"] for the loop.
            if (args.length > 1 && args[0].equals("--restore")) {
                ObjectInputStream iis = new ObjectInputStream(Utils.getStream(args[1]));
                PrologEngine.EngineState state = (PrologEngine.EngineState)iis.readObject();
                iis.close();
                pl = state.restore();
                args = Arrays.copyOfRange(args, 2, args.length);
            } else {
                pl = new PrologEngine(true);
            }
            
            PrologParser parser = PrologParser.newInstance(pl, pl.getOperators());
            PrologLexer lexer = new PrologLexer(parser.getGrammar());
            CanonicalTermReader termReader = new CanonicalTermReader();
            String topGoal = null;
            
            for (int i = 0; i < args.length; i++) {
                boolean doCompile = false;
                String arg = args[i];
                // Matched by prefix, and ++i consumes the next argument as the file name. Read
                // errors are reported with the reader's line and last token, and the loop goes on
                // to the next argument.
                if (arg.startsWith("--can")) {
                    arg = args[++i];
                    termReader.setInput(Utils.getReader(arg));
                    try {
                        for (Term t: termReader) {
                            pl.handleReadTerm(t);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        System.err.println("*** on line " + termReader.getLineNum());
                        System.err.println("*** near '" + termReader.getLastTokenString() + "'");
                    }
                } else if (arg.startsWith("--goal")) {
                    topGoal = args[++i];
                } else if (arg.matches("--?h(?:elp)?")) {
                    usage();
                    System.exit(0);
                } else if (arg.startsWith("-")) { // unknown arg
                    System.err.println("unknown arg: " + arg);
                    usage();
                    System.exit(1);
                } else if (lexer.reset(Utils.getReader(arg), pl.getOperators())) {
                    try {
                        parser.parse(lexer, pl.getOperators());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // TODO OpToken should keep track of its line number
                        System.err.println("*** on line " + lexer.getLineNum());
                        System.err.println("*** near '" + lexer.current() + "'");
                    }
                }
            }
            
            // Runs after every argument has been read and before the optional goal and the
            // toplevel; failure exits with status 1.
            if (!pl.query("'$compile_clauses'").isSuccess()) {
                System.err.println("compilation before toplevel failed");
                System.exit(1);
            }
            
            if (topGoal != null) {
                // The goal runs once and its outcome is not checked.
                pl.call(topGoal);
            }
            
            toplevel(lexer, parser, pl, System.in);
        }
        
        static void toplevel(PrologLexer lexer, PrologParser parser, PrologEngine pl, InputStream is)
            throws IOException
        {
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            
            while (true) {
                // Interactive queries run with verbose output, with the engine's current operators
                // ('$restore' replaces both).
                pl._isVerbose = true;
                Operators ops = pl.getOperators();
                System.err.print("?- "); System.err.flush();
                String line = r.readLine();
                if (line == null) break;
                String q = line;
                // A query continues over several lines until a trimmed line ends with '.', and the
                // lines are joined with newlines; e.g. "p(X)," then "q(X)." gives "p(X),\nq(X).".
                // End of input in mid-query returns, and at the prompt it leaves the loop.
                while (!line.trim().endsWith(".")) {
                    System.err.print("... "); System.err.flush();
                    line = r.readLine();
                    if (line == null) return;
                    q += '\n' + line;
                }
                try {
                    // The ":- " prefix makes the query be read as a directive. Any exception is
                    // printed on one line, with a stack trace only in very verbose mode.
                    if (lexer.reset(new StringReader(":- " + q), ops)) {
                        parser.parse(lexer, ops);
                    }
                } catch (Exception ex) {
                    System.err.println("  ** " + ex);
                    if (pl._isVeryVerbose) ex.printStackTrace();
                }
            }
        }
        
        static void usage()
        {
            System.err.println("jap args:\n" +
                     "  [--restore <saved state>]\n" +
                     "  [--goal <goal before toplevel>]\n" +
                     "  [[--can <canonical pl file>] | [<pl file>] ...]"
                    );
        }
    }
}
