/*
 * A Prolog engine that keeps predicates in a database keyed by name and arity, with a parallel
 * list giving each registered predicate a small index for fast lookup. The constructor registers
 * the Java built-ins, then reads a bundled boot program and an optional per-user file and turns
 * their clauses into static predicates. Queries run through Prover subclasses that pop compiled
 * Code off a proof state's stack and backtrack through its choice points; a console tracer and a
 * Swing tracer step the same machinery one goal at a time. The database, goal list, operators and
 * attribute handlers can be captured in a serializable EngineState and put back later.
 */
package jap;

import jap.terms.AtomTerm;
import jap.terms.CompoundTerm;
import jap.terms.MetaVarCollectingVisitor;
import jap.terms.MetaVarTerm;
import jap.terms.Term;
import jap.terms.TermComparator;
import jap.terms.TermPrintingVisitor;
import jap.terms.Terms;
import jap.terms.Var2MetaReplacingVisitor;
import jap.terms.VarStack;
import jap.terms.VarTerm;
import jap.util.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * This is the core Prolog engine class.
 *
 */
public final class PrologEngine implements TermHandler {
  /**
   * Orders heads by arity first, then by functor name, so foo/1 sorts before bar/2 and bar/2
   * before foo/2. Arguments are ignored: any two instances of one predicate's head compare equal,
   * so _db.get(head) finds the predicate from any call term.
   */
  private static class NameArityComparator implements Comparator<Term>, Serializable {
    public int compare(Term t1, Term t2) {
      int s = t1.arity() - t2.arity(); if (s != 0) {return s;}
      return t1.functor().sval().compareTo(t2.functor().sval());
    }
  }
  /**
   * Serializable, because _db's TreeMap holds it and is written out with EngineState.
   */
  private static final NameArityComparator _nameArityComparator = new NameArityComparator();
  /**
   * Indexed by functor index: position 0 holds null, meaning "no index", and every other slot
   * holds the goal whose functor carries that index.
   */
  private List<Goal> _goals;
  Operators _ops;
  boolean _isVerbose;
  boolean _isVeryVerbose;
  boolean _isMute;
  boolean _isTracing;
  boolean _isGuiTracing;
  boolean _compileGoalArgs;
  /**
   * When set, call() puts this state back after the running query has ended, then clears it.
   */
  EngineState _toRestore;
  private Prover _fastProver;
  private Prover _debugProver;
  private Prover _guiDebugProver;
  /**
   * The prover last chosen by getProver; isHalted reads its proof state.
   */
  private Prover _prover;
  private SimplePrologParser _readTermParser;
  private SimplePrologParser _loaderParser;
  /**
   * Maps stream handle terms to BufferedReader or PrintWriter objects; keyed with TERM_COMPARATOR
   * so equal handle atoms find the same stream.
   */
  private Map<Term, Object> _streamMap;
  BufferedReader in;
  PrintWriter out;
  PrintWriter err;
  /**
   * Compiled attribute handlers, filled lazily from _att2Goal by getAttributeHandler and dropped
   * when the goal for a key is replaced.
   */
  private Map<String, Code> _att2Code;
  private Map<String,Term> _att2Goal;
  /**
   * When true, lookupGoal throws on an unknown predicate; when false, it registers an UnknownGoal
   * stub and records the name in _unknownGoals.
   */
  private boolean _throwOnUndefinedGoals;
  Set<String> _unknownGoals;
  boolean _isInteractive;


  public static final TermComparator TERM_COMPARATOR
    = new TermComparator();

  /**
   * The predicate database: one goal per name/arity, keyed by a head with fresh variables and
   * ordered by _nameArityComparator.
   */
  Map<Term, Goal> _db = new TreeMap<Term, Goal>(_nameArityComparator);

  /**
   * getState only copies references into this object, so the engine's later changes stay visible
   * in it until it is serialized; save writes the whole object graph with Java serialization, and
   * load reads it back.
   */
  public static final class EngineState implements Serializable {
    private List<Goal> _goals;
    private Set<String> _unknownGoals;
    private Operators _ops;
    private Map<String,Code> _att2Code;
    private Map<String,Term> _att2Goal;
    private Map<Term,Goal> _db;
    /**
     * Builds a new engine from this state; the constructor it uses skips built-in registration and
     * bootstrapping, since the built-ins are already in the saved goal list and database.
     */
    public PrologEngine restore() {
      return new PrologEngine(this);
    }
    public static EngineState load(File f) throws IOException {
      InputStream is = new FileInputStream(f);
      try {
        return load(is);
      } finally {
        is.close();
      }
    }
    /**
     * Leaves the stream open for the caller; the File overload closes it. A missing class during
     * deserialization is rethrown unchecked.
     */
    public static EngineState load(InputStream is) throws IOException {
      ObjectInputStream ois = new ObjectInputStream(is);
      try {
        return (EngineState)ois.readObject();
      } catch (ClassNotFoundException ex) {
        throw new RuntimeException(ex);
      }
    }
    private EngineState() {}
    public void save(File f) throws IOException {
      OutputStream os = new FileOutputStream(f);
      try {
        save(os);
      } finally {
        os.close();
      }
    }
    /**
     * Flushes but does not close the stream; the File overload closes it.
     */
    public void save(OutputStream os) throws IOException {
      ObjectOutputStream oos = new ObjectOutputStream(os);
      oos.writeObject(this);
      oos.flush();
    }

  }
  public EngineState getState() {
    EngineState es = new EngineState();
    es._goals = _goals;
    es._unknownGoals = _unknownGoals;
    es._ops = _ops;
    es._att2Code = _att2Code;
    es._att2Goal = _att2Goal;
    es._db = _db;
    return es;
  }

  /**
   * Replaces the database and its companions, then init() resets the flags and provers and drops
   * both parsers, so they are rebuilt against the restored operators the next time they are asked
   * for.
   */
  public void restore(EngineState state) {
    _goals = state._goals;
    _unknownGoals = state._unknownGoals;
    _ops = state._ops;
    _att2Code = state._att2Code;
    _att2Goal = state._att2Goal;
    _db = state._db;
    init();
  }
  public PrologEngine(EngineState state) {
    restore(state);
  }
  public PrologEngine() {
    this(false);
  }
  /**
   * Order matters: init creates the provers and standard streams, initBuiltIns needs the fresh
   * goal list, and bootstrap compiles clauses whose bodies look up the built-ins registered just
   * before.
   */
  PrologEngine(boolean isInteractive) {
    _isInteractive = isInteractive;
    _goals = new ArrayList<Goal>();
    _ops = Operators.defaults();
    _att2Code = new TreeMap<String, Code>();
    _att2Goal = new TreeMap<String, Term>();
    _unknownGoals = new TreeSet<String>();
    init();
    initBuiltIns();
    bootstrap();
  }

  /**
   * Tracing and verbosity are off, the fast prover is current and undefined goals throw; the GUI
   * prover is made only when GUI tracing is first used.
   */
  private void init() {
    _isVerbose = false;
    _isVeryVerbose = false;
    _isMute = false;
    _isTracing = false;
    _isGuiTracing = false;
    _fastProver = new FastProver();
    _debugProver = new DebugProver();
    _guiDebugProver = null;
    _prover = _fastProver;
    _readTermParser = null;
    _loaderParser = null;
    _toRestore = null;
    _throwOnUndefinedGoals = true;
    initStreams();
  }

  /**
   * addGoal and _addGoal both end in _addGoal; registering a predicate whose functor already has
   * an index, or whose name/arity is already in _db, throws "already defined".
   */
  private void initBuiltIns() {
    // Must come before any registration, so that the first goal lands at position 1 and matches
    // the index _addGoal gives it.
    _goals.add(null); // index 0 is reserved for "no index"
    _addGoal(new Call_1());
    _addGoal(new Abort_0());
    addGoal(new CatchGoal());
    addGoal(new ThrowGoal());
    _addGoal(new Halt_0());
    _addGoal(new Halt_1());
    _addGoal(new True_0());
    _addGoal(Goals.CUT);
    _addGoal(Goals.FAIL);
    _addGoal(new NegationAsFailureGoal());
    addGoal(new Functor_3());
    addGoal(new Arg_3());
    addGoal(new Write_1());
    addGoal(new Write_2());
    addGoal(new WriteCanonical_1());
    addGoal(new WriteCanonical_2());
    _addGoal(new NewLine_0());
    addGoal(new NewLine_1());
    addGoal(new Random_1());
    addGoal(new Var_0());
    addGoal(new DynamicDecl_1());
    _addGoal(new CompileClauses_0());
    _addGoal(new CompileAllClauses_0());
    addGoal(new CountClauseCopies_1());
    addGoal(new OpGoal_3());
    addGoal(new CurrentOpGoal_3());
    _addGoal(new ClearOperators_0());
    _addGoal(new DefaultOperators_0());
    _addGoal(new PrintUnknownPredicates_0());
    addGoal(new Asserta_1());
    addGoal(new Assertz_1());
    addGoal(new Retract_1());
    addGoal(new RetractAll_1());
    addGoal(new AttVar_0());
    addGoal(new PutAttr_3());
    addGoal(new GetAttr_3());
    addGoal(new DelAttr_2());
    addGoal(new AttributeDecl_2());
    addGoal(new NonVar_0());
    addGoal(new Atom_1());
    addGoal(new Atomic_1());
    addGoal(new Integer_1());
    addGoal(new TermEquality_2());
    addGoal(new TermNonEquality_2());
    addGoal(new Compare_3());
    addGoal(new Name_2());
    addGoal(new TermVariables_2());
    addGoal(new NbSetArg_3());
    addGoal(new Unify_2());
    addGoal(new Unifiable_3());
    addGoal(new SubsumesChk_2());
    addGoal(new Verbose_1());
    addGoal(new Trace_1());
    addGoal(new GuiTrace_1());
    addGoal(new SetPrinterMaxDepth_1());
    addGoal(new Deterministic_1());
    _addGoal(new AtomGc_0());
    _addGoal(new ClauseGc_0());
    _addGoal(new ResetMetavars_0());
    _addGoal(new ListPredicates_0());
    addGoal(new ListPredicates_1());
    addGoal(new SaveProgram_1());
    addGoal(new Restore_1());
    _addGoal(new ListUniqFirstArgClauses_0());
    _addGoal(new ListNonUniqFirstArgClauses_0());
    addGoal(new Sort_2());
    addGoal(new PredGoalArgs_2());
    addGoal(new SPrintf_3());
    addGoal(new GetChar_1());
    addGoal(new GetCode_1());
    addGoal(new GetChar_2());
    addGoal(new GetCode_2());
    addGoal(new ReadLine_1());
    addGoal(new ReadLine_2());
    addGoal(new Read_1());
    addGoal(new Read_2());
    addGoal(new Open_3());
    addGoal(new Close_1());
    addGoal(new AtomChars_2());
    addGoal(new AtomCodes_2());
    addGoal(new AtomLength_2());
    addGoal(new AutoCounter_2());
    addGoal(new CopyDeref_2());
    addGoal(new CopyTerm_2());
    addGoal(new Jap_Length_2());
    addGoal(new Jap_BoundList_2());
    addGoal(new FileExists_2());
    addGoal(new Consult_1());
    addGoal(new Compile_1());
    AleGoals.addAll(this);

    // Goals gathered by a _Goals instance are registered after the goals listed above.
    for (Goal goal: new _Goals().goals) {
      _addGoal(goal);
    }
  }

  /**
   * Output is muted and verbose mode turned off while directives in the boot files run, and the
   * old flags come back in finally. The bundled /jap/_boot.pl is read first, then ~/.japrc as
   * UTF-8 if it is readable; a failure to open the user file is ignored.
   */
  private void bootstrap() {
    boolean oldIsMute = _isMute; boolean
      oldIsVerbose = _isVerbose; _isMute = true; _isVerbose = false;
    List<Reader> readers = new LinkedList<Reader>();
    readers.add(new InputStreamReader(getClass().getResourceAsStream("/jap/_boot.pl")));
    try {
      File japrc = new File(System.getProperty("user.home") + File.separator + ".japrc");
      if (japrc.canRead()) {
        readers.add(new InputStreamReader(new FileInputStream(japrc), "UTF-8"));
      }
    } catch (Exception ex) {
    }
    try {
      for (Reader r: readers) {
        // Each reader is read to its end and closed before its clauses are compiled, so later
        // files see the predicates of earlier ones as static.
        Term[] ts = getLoaderParser().readAll(r);
        Utils.close(r);
        compileClauses(ts);
      }
    } finally {
      // a syntax error leaves the rest of the readers unread: they are closed too
      for (Reader r: readers) Utils.close(r);
      _isMute = oldIsMute;
      _isVerbose = oldIsVerbose;
    }
  }

  /**
   * The map is reused across restores. user_input, user_output and user_error are registered only
   * when System.in exists; the writers flush on every println. An unsupported encoding is an
   * IOException here and is only printed.
   */
  private void initStreams() {
    if (_streamMap == null) {
      _streamMap = new TreeMap<Term, Object>(TERM_COMPARATOR);
    } else {
      _streamMap.clear();
    }
    if (System.in != null) {
      try {
        in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        out = new PrintWriter(new OutputStreamWriter(System.out, "UTF-8"), true);
        err = new PrintWriter(new OutputStreamWriter(System.err, "UTF-8"), true);
        _streamMap.put(Terms.USER_INPUT, in);
        _streamMap.put(Terms.USER_OUTPUT, out);
        _streamMap.put(Terms.USER_ERROR, err);
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Readers are wrapped in a BufferedReader and writers in a PrintWriter so that getReader and
   * getWriter can cast what they find. The handle is an atom built from the stream's hash code;
   * any other object throws before anything is stored.
   */
  AtomTerm addStream(Object stream) {
    AtomTerm handle = Terms.atom("jap$stream(" + stream.hashCode() + ")");
    if (stream instanceof Reader) {
      if (! (stream instanceof BufferedReader)) {
        stream = new BufferedReader((Reader)stream);
      }
    } else if (stream instanceof Writer) {
      if (! (stream instanceof PrintWriter)) {
        stream = new PrintWriter((Writer)stream);
      }
    } else {
      error("reader or writer expected", stream);
    }
    _streamMap.put(handle, stream);
    return handle;
  }

  /**
   * An unknown handle throws. The entry is removed only after close succeeds; an IOException
   * becomes a PrologException carrying the handle and the cause, and the entry stays.
   */
  void closeHandle(Term handle) {
    Closeable closeable = (Closeable)_streamMap.get(handle);
    if (closeable == null) { error("invalid handle", handle); }
    try {
      closeable.close();
      _streamMap.remove(handle);
    } catch (java.io.IOException ex) {
      throw new PrologException(handle).cause(ex).message(ex.getMessage());
    }
  }

  /**
   * Returns null for an unknown handle; a handle that maps to a writer fails the cast.
   */
  BufferedReader getReader(Term t) {
    return (BufferedReader)_streamMap.get(t);
  }

  PrintWriter getWriter(Term t) {
    return (PrintWriter)_streamMap.get(t);
  }

  /**
   * Any failure to find or cast the class is reported as a PrologException carrying the class
   * name.
   */
  @SuppressWarnings("unchecked")
  public void loadGoalClass(String className) {
    Class<? extends GoalBase> clazz = null;
    try {clazz = (Class<? extends GoalBase>)Class.forName(className);}
    catch (Exception ex) { error(ex.toString(), className); }
    if (clazz != null) loadGoalClass(clazz);
  }

  /**
   * Needs a public no-argument constructor; instantiation errors and duplicate registration both
   * surface as PrologException.
   */
  public void loadGoalClass(Class<? extends GoalBase> clazz) {
    try {_addGoal(clazz.newInstance());}
    catch (Exception ex) { error(ex.toString(), clazz.getName()); }
  }

  public void addGoal(GoalBase goal) {
    _addGoal(goal);
  }

  /**
   * A functor that already has an index has been registered before. The database key is a head
   * with fresh variables, for example foo(_, _) for foo/2, or the bare atom for arity 0.
   */
  void _addGoal(Goal goal) {
    if (goal.functor().getIndex() != 0) {
      error("already defined", goal.functor());
    }
    Term dbKey = newFunctor(goal.functor());
    if (_db.put(dbKey, goal) != null) {
      error("already defined", goal.functor());
    }
    // the functor's index is the goal's position in _goals
    goal.functor().setIndex(_db.size());
    _goals.add(goal);
  }

  /**
   * Sorted and without duplicates, built from each goal's functor text.
   */
  TreeSet<String> getPredicates() {
    TreeSet<String> preds = new TreeSet<String>();
    for (Goal g: _db.values()) {
      preds.add(g.functor().toString());
    }
    return preds;
  }

  Operators getOperators() {
    return _ops;
  }

  /**
   * Built on first use for the operator table current at that moment; restore drops it so a
   * changed table is picked up.
   */
  private SimplePrologParser getReadTermParser() {
    if (_readTermParser == null) {
      _readTermParser = new SimplePrologParser(_ops);
      _readTermParser.setSingleTermReader(true);
    }
    return _readTermParser;
  }

  /**
   * The parser is given this engine as its term handler, so terms it reads reach handleReadTerm.
   */
  SimplePrologParser getLoaderParser() {
    if (_loaderParser == null) {
      _loaderParser = new SimplePrologParser(_ops, this);
    }
    return _loaderParser;
  }

  /**
   * Reads a single term from a string.
   *
   * @param s string representation of a term
   * @return a Prolog term
   */
  public Term readSingleTerm(String s) {
    // Adds the terminating period when missing: "foo(X)" becomes "foo(X).", while "a." is left as
    // is.
    s = s.trim();
    if ( ! s.endsWith(".")) {
      s += ".";
    }
    return readSingleTerm(new StringReader(s));
  }

  /**
   * Reads a single term from a reader.
   *
   * @param r reader used for reading the next term
   * @return a Prolog term
   */
  public Term readSingleTerm(Reader r) {
    return getReadTermParser().readSingleTerm(r);
  }

  public Query query(String q) {
    return query(q, false);
  }

  public Query query(String q, boolean cancellable) {
    return query(readSingleTerm(q), cancellable);
  }

  /**
   * The prover comes from the one-slot caches, or is new when the slot is empty.
   */
  public Query query(Term q, boolean cancellable) {
    return Query.newInstance(getProverForQuery(cancellable), q);
  }

  /**
   * One spare prover of each kind; Prover.close puts a prover back here.
   */
  Prover _qFastProver;
  Prover _qCancellableProver;
  /**
   * CancellableFastProver is tested first because it is also a FastProver and would otherwise land
   * in the plain slot. A prover is kept only when its slot is empty; others are dropped, and debug
   * provers are never cached.
   */
  private synchronized void cacheProver(Prover p) {
    if (p instanceof CancellableFastProver) {
      if (_qCancellableProver == null) _qCancellableProver = p;
    } else if (p instanceof FastProver) {
      if (_qFastProver == null) _qFastProver = p;
    }
  }

  private synchronized Prover getProverForQuery(boolean cancellable) {
    // a cached prover is taken out of the cache, so that no two open queries share one
    Prover p;
    if (cancellable) {
      p = _qCancellableProver;
      _qCancellableProver = null;
      return p != null ? p : new CancellableFastProver();
    }
    p = _qFastProver;
    _qFastProver = null;
    return p != null ? p : new FastProver();
  }

  /**
   * Runs the goal for every solution on the prover picked by the tracing flags, reporting on the
   * error stream instead of returning a result.
   */
  public void call(String sgoal) {
    Term goal = readSingleTerm(sgoal);
    call(getProver(), goal);
  }

  /**
   * Handles a term read by {@link SimplePrologParser}.
   *
   * @param t a term read by PrologParser
   */
  public void handleReadTerm(Term t) {
    // ":- G" runs G at once as a directive, "H :- B" is added as a clause, and any other compound
    // term or atom becomes a fact. A compound with :- and another arity falls through and is added
    // as a fact; numbers and variables are printed and ignored.
    if (t instanceof CompoundTerm) {
      CompoundTerm ct = (CompoundTerm)t;
      if (ct.functor() == Terms.COLON_DASH) {
        if (ct.arity() == 1) {
          if (_isVeryVerbose) {
            err.println("----------------------------------");
            err.println(t);
            err.println("----------------------------------");
          }
          Prover prover = getProver();
          call(prover, ct.arg(0));
          return;
        } else if (ct.arity() == 2) {
          assertz(ct.arg(0), ct.arg(1));
          return;
        }
      }
      assertz(ct, null);
    } else if (t instanceof AtomTerm) {
      assertz(t, null);
    } else {
      System.err.println(t);
      System.err.println("  -- hmm, don't know what to do with this...");
    }
  }

  /**
   * GUI tracing wins over console tracing; the GUI prover opens a dialog, so it is only built when
   * first needed.
   */
  private Prover getProver() {
    if (_isGuiTracing) {
      if (_guiDebugProver == null) {
        _guiDebugProver = new GuiDebugProver();
      }
      _prover = _guiDebugProver;
    } else if (_isTracing) {
      _prover = _debugProver;
    } else {
      _prover = _fastProver;
    }
    return _prover;
  }

  public boolean isHalted() {
    // Reflects only the prover last picked by getProver, not the provers handed out for query().
    return _prover._proof.halted;
  }

  private static int nanoTimeToMs(long nanoTime) {
    // Truncates toward zero: 2,500,000 ns gives 2 ms.
    return (int)(nanoTime / 1000000.0);
  }

  /**
   * Proves the goal with meta-variables expanded, then walks every solution with proveAgain,
   * printing "yes", the time and, when verbose, the bindings for each. A solution that reaches
   * halt ends the JVM with its exit code. Errors are printed, not rethrown.
   */
  void call(Prover prover, Term mt) {
    long sumTime = 0;
    Term t = Terms.expandMetaVars(mt);
    int numResults = 0;
    try {
      if (prover.prove(t)) {
        do {
          long time = prover._proof.elapsedNanoTime();
          if (!_isMute) {
            System.err.println("  == yes [" + nanoTimeToMs(time) + " msec]");
          }
          if (_isVerbose) printBindings(mt);
          if (prover._proof.halted) {
            if (_isVerbose) err.println("-- halted (" + prover._proof.exitCode + ")");
            System.exit(prover._proof.exitCode);
          }
          sumTime += time;
          numResults++;
        } while (prover.proveAgain());
      } else {
        sumTime = prover._proof.elapsedNanoTime();
        if (!_isMute) {
          System.err.println("  == no [" + nanoTimeToMs(sumTime) + " msec]");
        }
      }
    } catch (PrologException ex) {
      System.err.print("  ** error: " + ex.getTerm());
      try {
        String s = ex.getMessage();
        // The message is shown only when it adds something beyond the term's text; a null message
        // throws here and is ignored.
        if (!s.equals(ex.getTerm().toString())) {
          System.err.print(" [" + s + "]");
        }
      } catch (Exception ex2) {
      }
      System.err.println();
    } catch (Exception e) {
      System.err.println("  ** " + e);
      if (_isVeryVerbose) {e.printStackTrace();}
    } finally {
      // Runs whether the proof succeeded, failed or threw.
      prover._proof.bound.reset();
    }
    long endTime = System.nanoTime();
    // Each solution's time is truncated to whole milliseconds before summing, so 1234 ms is shown
    // as 1.234 sec.
    double totalTime = nanoTimeToMs(sumTime) / 1000.0;
    if (!_isMute) {
      System.err.println("    ++ " + numResults + (numResults == 1 ? " result" : " results"));
      System.err.printf("    ++ %.3f sec%n%n", totalTime);
    }
    // A restore asked for by a goal is done here, after the proof has ended, so the maps are not
    // swapped while goals are still running.
    if (_toRestore != null) {restore(_toRestore); _toRestore = null;}
    System.gc();
  }

  /**
   * Uses the query's own meta-variables, not the expanded term, and prints each one's dereferenced
   * value with nesting cut at depth 10.
   */
  void printBindings(Term mt) {
    TermPrintingVisitor tp = new TermPrintingVisitor(System.err);
    tp.setOperators(_ops); tp.setMaxDepth(10);
    List<MetaVarTerm> vars = new MetaVarCollectingVisitor(mt).vars;
    for (MetaVarTerm var: vars) {
      System.err.print("    " + var.name() + "=");
      var.deref().accept(tp);
      System.err.println();
    }
  }

  /**
   * Compiles the registered goal on first use and caches the Code; a key with no registered goal
   * throws "unknown attribute".
   */
  Code getAttributeHandler(AtomTerm key) {
    Code code = _att2Code.get(key.sval());
    if (code != null) return code;
    Term goal = _att2Goal.get(key.sval());
    if (goal == null) error("unknown attribute", key);

    code = Code.compile(goal, this);


    _att2Code.put(key.sval(), code);
    return code;
  }

  /**
   * Replacing an existing goal drops its cached code so the next lookup compiles the new one.
   */
  void setAttributeHandler(Term key, Term goal) {
    if (_att2Goal.put(key.sval(), goal) != null) {
      _att2Code.remove(key.sval());
    }
  }

  /**
   * doAppend true adds the clause at the end (assertz), false at the front (asserta). The first
   * clause of a new predicate creates and registers a DynamicClauseGoal; a built-in or an already
   * compiled static predicate throws "cannot redefine".
   */
  void assertClause(Term head, Term body, boolean doAppend) {
    if ( ! head.isCallable()) {
      error("term is not callable", head);
    }
    Goal goal = _db.get(head);
    if (goal != null && ! (goal instanceof DynamicClauseGoal)) {
      error("cannot redefine", head);
    }
    DynamicClauseGoal clauseGoal = (DynamicClauseGoal)goal;
    if (clauseGoal == null) {
      clauseGoal = new DynamicClauseGoal(head);
      _addGoal(clauseGoal);
    }
    clauseGoal.addClause(head, body, doAppend);
  }

  /**
   * Returns false for a non-callable term or for a predicate that is not a DynamicClauseGoal, such
   * as a built-in or one already compiled to static. Marking it dynamic keeps compileClauses from
   * freezing it.
   */
  boolean setClauseDynamic(Term t) {
    if ( ! t.isCallable()) {
      if (_isVerbose) err.println("dynamic must be callable: " + t);
      return false;
    }
    Goal g = _db.get(t);
    if (g == null) {
      g = new DynamicClauseGoal(t);
      _addGoal(g);
    } else if (! (g instanceof DynamicClauseGoal)) {
      return false;
    }
    DynamicClauseGoal dg = (DynamicClauseGoal)g;
    dg.setDynamic(true);
    return true;
  }

  void compileClauses() {compileClauses(false);}

  /**
   * First pass: each DynamicClauseGoal, skipping those marked dynamic unless compileDynamics is
   * set, is swapped for its static form in both _db and _goals. Second pass: clause bodies are
   * compiled only after every swap, so a body that calls another predicate from this round finds
   * its static version.
   */
  void compileClauses(boolean compileDynamics) {
    int numCompiled = 0;
    Set<StaticClauseGoal> statics = new HashSet<StaticClauseGoal>();
    Iterator<Map.Entry<Term, Goal>> it = _db.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<Term, Goal> entry = it.next();
      Goal goal = entry.getValue();
      if (goal instanceof DynamicClauseGoal) {
        DynamicClauseGoal dgoal = (DynamicClauseGoal)goal;
        if (!compileDynamics && dgoal.isDynamic()) continue;
        Goal newGoal = dgoal.compileToStatic();
        // Replacing an entry's value does not change the map's structure, so the iteration stays
        // valid.
        entry.setValue(newGoal);
        int goalIndex = goal.functor().getIndex();
        if (goalIndex != 0) _goals.set(goalIndex, newGoal);
        numCompiled++;
        statics.add((StaticClauseGoal)newGoal);
      }
    }
    for (StaticClauseGoal sgoal: statics) {
      for (StaticClauseGoal.ClauseList cl = sgoal._clauses; cl != null; cl = cl.next) {
        cl.clause.compile(this);
      }
    }
    if (_isVeryVerbose) log("    compiled " + numCompiled + " clause" + (numCompiled == 1 ? "" : "s"));
  }

  public void compileClauses(Term[] clauses) {
    compileClauses(Utils.iterable(clauses));
  }

  /**
   * Freezes only the predicates named by these clauses. Directives are skipped; a predicate marked
   * dynamic stays dynamic. When foo/1 has three clauses in the list, the first converts it and the
   * next two find a StaticClauseGoal and are skipped. An undefined head throws from lookupGoal
   * while undefined goals throw.
   */
  public void compileClauses(Iterable<Term> clauses) {
    Set<StaticClauseGoal> statics = new HashSet<StaticClauseGoal>();
    for (Term cl: clauses) {
      Term head;
      if (cl.isCompound()) {
        if (cl.functor() == Terms.COLON_DASH) {
          if (cl.arity() == 2) {
            head = cl.arg(0);
          } else if (cl.arity() == 1) {
            continue; // directive
          } else {
            head = cl;
          }
        } else {
          head = cl;
        }
      } else if (cl.isAtom()) {
        head = cl;
      } else {
        error("bad clause spec", cl);
        continue;
      }
      Goal g = lookupGoal(head);
      if (g instanceof DynamicClauseGoal) {
        DynamicClauseGoal dg = (DynamicClauseGoal)g;
        if (dg.isDynamic()) continue;
        StaticClauseGoal sg = dg.compileToStatic();
        statics.add(sg);
        // The head compares equal to the stored key, so only the value is replaced and the map
        // does not grow.
        _db.put(head, sg);
        int goalIndex = dg.functor().getIndex();
        if (goalIndex != 0) _goals.set(goalIndex, sg);
      }
    }
    for (StaticClauseGoal sgoal: statics) {
      for (StaticClauseGoal.ClauseList cl = sgoal._clauses; cl != null; cl = cl.next) {
        cl.clause.compile(this);
      }
    }
  }

  /**
   * Asks every goal that implements Compilable to compile itself against this engine.
   */
  void bindPredicates() {
    int numCompiled = 0;
    Iterator<Map.Entry<Term, Goal>> it = _db.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<Term, Goal> entry = it.next();
      Goal goal = entry.getValue();
      if (goal instanceof Compilable) {
        ((Compilable)goal).compile(this);
        numCompiled++;
      }
    }
    if (_isVeryVerbose) log("    bound " + numCompiled + " predicate" + (numCompiled == 1 ? "" : "s"));
  }

  /**
   * Parsed variables are turned into meta-variables before the clause is stored.
   */
  public void assertz(String factOrRule) {
    Term t = readSingleTerm(factOrRule);
    t = new Var2MetaReplacingVisitor(t).result;
    assertz(t);
  }

  /**
   * A directive or a non-callable term throws; "H :- B" is stored as a clause, any other compound
   * or atom as a fact.
   */
  public void assertz(Term factOrRule) {
    if (factOrRule.isCompound()) {
      if (factOrRule.functor() == Terms.COLON_DASH) {
        if (factOrRule.arity() == 1) {
          error("can't assert directive", factOrRule);
        } else if (factOrRule.arity() == 2) {
          assertz(factOrRule.arg(0), factOrRule.arg(1));
          return;
        }
      }
      assertz(factOrRule, null);
    } else if (factOrRule.isAtom()) {
      assertz(factOrRule, null);
    } else {
      error("can't assert non-callable", factOrRule);
    }
  }

  void asserta(Term head, Term body) {
    assertClause(head, body, false);
  }

  void assertz(Term head, Term body) {
    assertClause(head, body, true);
  }

  /**
   * Returns -1 when the predicate is unknown or is a Java built-in; a static predicate throws a
   * permission error. Otherwise the count comes from the dynamic predicate's own retract.
   */
  int retract(Term head, VarStack trail, long uptoId) {
    Goal goal;
    try {
      goal = lookupGoal(head);
    } catch (Exception ex) {
      return -1;
    }
    if (goal instanceof StaticClauseGoal) {
      error("No permission to modify static procedure", head);
    }
    if (goal instanceof DynamicClauseGoal) {
      return ((DynamicClauseGoal)goal).retract(head, trail, uptoId);
    }
    return -1;
  }

  /**
   * Silently does nothing for unknown predicates and built-ins; static predicates throw a
   * permission error.
   */
  void retractAll(Term head) {
    Goal goal;
    try {
      goal = lookupGoal(head);
    } catch (Exception ex) {
      return;
    }
    if (goal instanceof StaticClauseGoal) {
      error("No permission to modify static procedure", head);
    }
    if (goal instanceof DynamicClauseGoal) {
      ((DynamicClauseGoal)goal).retractAll(head);
    }
    return;
  }

  void listPredicates(String segment) {
    listPredicates(segment, -1);
  }

  /**
   * segment is a regular expression searched anywhere in lines such as "foo/2 [dynamic] <3>".
   * minSize -2 lists matches without measuring them; otherwise each goal is serialized and listed
   * when its byte size is at least minSize, so -1 also keeps goals whose serialization failed.
   * Lines are sorted before printing.
   */
  void listPredicates(String segment, int minSize) {
    List<String> ls = new LinkedList<String>();
    Pattern pattern = Pattern.compile(segment);
    for (Map.Entry<Term, Goal> ent: _db.entrySet()) {
      Term t = ent.getKey();
      String s;
      try {
        // If functor or arity throws for a key, the key's plain text is used instead.
        s = t.functor() + "/" + t.arity();
      } catch (Exception ex) {
        s = t.toString();
      }
      Goal g = ent.getValue();
      if (g instanceof DynamicClauseGoal) {
        s += " [dynamic] <" + ((DynamicClauseGoal)g).getNumClauses() + ">";
      } else if (g instanceof StaticClauseGoal) {
        s += " [static] <" + ((StaticClauseGoal)g).getNumClauses() + ">";
      } else {
        s += " [java:" + g.getClass().getName() + "]";
      }
      if (pattern.matcher(s).find()) {
        if (minSize == -2) {
          ls.add(s);
        } else {
          int n;
          try{ n = Utils.serializeObject(g).length; }
          catch (Exception ex) { n = -1; }
          if (n >= minSize) {
            s += " [" + n + " bytes]";
            ls.add(s);
          }
        }
      }
    }
    Object[] ss = ls.toArray();
    Arrays.sort(ss);
    for (Object s: ss) {
      out.println(s);
    }
    System.out.println("-- num predicates: " + ss.length);
  }

  /**
   * Unlike newFunctor, arity 0 still yields a compound with no arguments.
   */
  Term newFunctorTerm(PredicateName name) {
    int N = name.getArity();
    Term[] args = new Term[N];
    for (int i = 0; i < N; i++) {
      args[i] = new VarTerm();
    }
    return Terms.getTermFactory().newCompound(name.getFunctor().sval(), args);
  }

  /**
   * Arity 0 yields the atom itself; otherwise a compound with one fresh variable per argument, for
   * example foo(_, _) for foo/2.
   */
  Term newFunctor(Functor f) {
    int N = f.arity();
    if (N == 0) return f.symbol();
    Term[] args = new Term[N];
    for (int i = 0; i < N; i++) {
      args[i] = new VarTerm();
    }
    return Terms.getTermFactory().newCompound(f.symbol().sval(), args);
  }

  /**
   * Always throws; callers rely on that and do not return after it.
   */
  void error(String message, Term term) {
    throw new PrologException().message(message).term(term);
  }
  /**
   * The data's text becomes an atom in the error term.
   */
  void error(String message, Object data) {
    throw new PrologException().message(message).term(Terms.atom("" + data));
  }

  /**
   * A term already carrying an index is answered straight from _goals. Otherwise _db is searched
   * and, on a miss, the lookup either throws or registers an UnknownGoal stub. The found index is
   * stored on the term so later lookups of the same term skip the map.
   */
  Goal lookupGoal(Term term) {
    if ( ! term.isCallable()) { error("term is not callable", term); }
    int idx = term.getIndex();
    if (idx != 0) {
      return _goals.get(idx);
    }
    Goal goal = _db.get(term);
    if (goal == null) {
      if (_throwOnUndefinedGoals) {
        error("can't find goal", term);
      } else {
        System.err.println("-- unknown predicate: " + term);
        goal = new UnknownGoal(term);
        _unknownGoals.add(term.functor() + "/" + term.arity());
        _addGoal(goal);
      }
    }
    term.setIndex(goal.functor().getIndex());
    return goal;
  }

  static void log(String s) {System.err.println(s);}


  /**
   * Holds "name/arity" strings; the GUI tracer panel is given this same set.
   */
  TreeSet<String> _breakpoints = new TreeSet<String>();

  /**
   * Thrown by CancellableFastProver when the thread running the query has been interrupted.
   */
  public static class QueryCancelled extends RuntimeException {
  }

  /**
   * prove compiles the goal to Code, pushes it and runs; an exception recorded in the proof state
   * is rethrown as a PrologException. proveAgain backtracks only when the code stack is empty,
   * that is after a completed success, and otherwise returns false.
   */
  abstract class Prover {
    ProofState _proof;
    Prover() {
      _proof = new ProofState(PrologEngine.this);
    }
    boolean prove(Term goalTerm) {
      _proof.reset();
      Code code = Code.compile(goalTerm, PrologEngine.this);
      _proof.codeStack.push(code);
      boolean result = prove();
      if (_proof.exception != null) {
        throw new PrologException(_proof.exception);
      }
      return result;
    }
    boolean proveAgain() {
      _proof.resetTimer();
      boolean result = false;
      if (_proof.codeStack.isEmpty()) {
        if (undo()) {
          result = prove();
        }
      }
      if (_proof.exception != null) {
        throw new PrologException(_proof.exception);
      }
      return result;
    }
    void close() {
      PrologEngine.this.cacheProver(this);
    }

    protected abstract boolean prove();
    protected abstract boolean undo();
  }


  /**
   * Pops Code until the stack is empty: RET ends the current procedure, any other goal is called
   * with its arguments. A failure discards pending attribute code and backtracks, continuing the
   * loop when a choice point yields. The timer is stopped in finally, even when a goal throws.
   */
  private class FastProver extends Prover {
    @Override
    protected boolean prove() {
      Goal g;
      Term[] args;
      try {
        while (!_proof.codeStack.isEmpty()) {
          _proof.code = _proof.codeStack.pop();
          g = _proof.code.goal;
          if (g == Goals.RET) {
            _proof.endProc();
            continue;
          }
          args = _proof.code.args;
          if (!g.call(args, _proof)) {
            _proof.attCodeStack.reset();
            if (undo()) continue;
            return false;
          }
          _proof.pushAttCode();
        }
        return true;
      } finally {
        _proof.stopTimer();
      }
    }

    /**
     * Looks at the newest choice point, rolls the binding trail back to its size, relinks the code
     * and counter stacks to their saved tops, and asks its goal to redo. A successful redo resumes
     * the main loop; a failed one discards attribute code and tries the next choice point.
     */
    @Override
    protected boolean undo() {
      Goal g;
      Term[] args;
      while (!_proof.choicePointStack.isEmpty()) {
        ChoicePoint cp = _proof.choicePointStack.peek();
        g = cp.code.goal;
        args = cp.code.args;
        _proof.bound.reset(cp.boundSize);
        _proof.codeStack.setTopLink(cp.codeStack);
        _proof.choicePointCounterStack.setTopLink(cp.counterStack);
        if (g.redo(args, _proof)) {
          _proof.pushAttCode();
          return true;
        }
        _proof.attCodeStack.reset();
      }
      return false;
    }
  }


  /**
   * The interrupt flag is read, not cleared, and only when backtracking, so a query that keeps
   * succeeding without failing is not stopped.
   */
  private final class CancellableFastProver extends FastProver {
    @Override
    protected boolean undo() {
      if (Thread.currentThread().isInterrupted()) {
        throw new QueryCancelled();
      }
      return super.undo();
    }
  }

  enum DebugCommand {StepIn, StepOver, Continue};

  /**
   * Runs the proof as a state machine: start, call, undo, failure and success states each do one
   * step in next() and return the following state, or null when nothing is left to do. The console
   * loop prompts between steps; the GUI subclass replaces it.
   */
  private class DebugProver extends Prover {
    Debugger _dbg;
    {_dbg = new Debugger();}

    @SuppressWarnings("hiding")
    class Debugger {
      /**
       * Shadows the engine's streams with default-charset wrappers of the standard streams; the
       * prompt still goes to the engine's err.
       */
      PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out), true);
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      abstract class State {
        Code code;
        abstract State next();
        State creep() {return next();}
        State leap() {return next();}
        boolean canLeap() {return false;}
        abstract void print();
        /**
         * Returns false for conjunction, disjunction, if-then and internal markers, so the caller
         * prints no port label after their name.
         */
        boolean printGoalAndArgs() {
          if (code == null || code.goal == null) return false;
          String s = code.goal.toString();
          out.print(s); out.flush();
          if (  s.equals(",/2") || s.equals(";/2") || s.equals("->/2") ||
                s.equals("RET") || s.equals("END_CATCH") || s.equals("LEAP")) {
            return false;
          }
          if (code.args != null) {
            out.print(" ["); for (int i = 0; i < code.args.length; i++) {
              if (i > 0) out.print(", "); out.print(code.args[i]);
            }
            out.print("]"); out.flush();
          }
          return true;
        }
      }
      final State _success = new State() {
        // Asking for the next step after a success backtracks for another answer.
        @Override State next() {return _failure.next();}
        @Override void print() {
          out.println("-- success --");
        }
        public @Override String toString() {return "SUCCESS";}
      };
      final State _failure = new State() {
        // Does what FastProver.undo does for one choice point, also restoring the call stack, and
        // hands the choice point's code to the undo state; null when no choice point remains.
        @Override State next() {
          if (_proof.choicePointStack.isEmpty()) return null;
          ChoicePoint cp = _proof.choicePointStack.peek();
          _undo.code = cp.code;
          _proof.bound.reset(cp.boundSize);
          _proof.codeStack.setTopLink(cp.codeStack);
          _proof.choicePointCounterStack.setTopLink(cp.counterStack);
          _proof.callStack.setTopLink(cp.callStack);
          return _undo;
        }
        @Override void print() {
          if (printGoalAndArgs() ) {
            out.println(" FAILED");
          }
        }
        public @Override String toString() {return "FAIL";}
      };
      final State _start = new State() {
        @Override State next() {
          if (_proof.codeStack.isEmpty()) return null;
          _proof.code = _proof.codeStack.pop();
          _call.code = _proof.code;
          return _call;
        }
        @Override void print() {
          out.println("-- start --");
        }
        public @Override String toString() {return "START";}
      };
      final State _call = new State() {
        // One goal per step: a failure goes to the failure state; otherwise the next code becomes
        // the new call, or the proof succeeds when the stack is empty.
        @Override State next() {
          boolean success = code.goal.call(code.args, _proof);
          if (!success) {
            _proof.attCodeStack.reset();
            _failure.code = code;
            return _failure;
          }
          _proof.pushAttCode();
          if (_proof.codeStack.isEmpty()) return _success;
          _proof.code = _proof.codeStack.pop();
          _call.code = _proof.code;
          return _call;
        }
        @Override void print() {
          if (printGoalAndArgs()) {
            out.println(" CALL");
          }
        }
        @Override boolean canLeap() {return true;}
        // Pushes LEAP_OFF and then the goal, and runs LEAP first, so everything the goal expands
        // into runs before LEAP_OFF is reached; shouldLeap lets states pass without prompting
        // while the proof's isLeaping is set.
        @Override State leap() {
          _proof.codeStack.push(Code.LEAP_OFF);
          _proof.codeStack.push(code);
          code = Code.LEAP;
          _proof.code = code;
          return next();
        }
        public @Override String toString() {return "CALL";}
      };
      final State _undo = new State() {
        @Override State next() {
          if (code.goal.redo(code.args, _proof)) {
            _proof.pushAttCode();
            if (_proof.codeStack.isEmpty()) return _success;
            _proof.code = _proof.codeStack.pop();
            _call.code = _proof.code;
            return _call;
          }
          _proof.attCodeStack.reset();
          _failure.code = code;
          return _failure;
        }
        @Override void print() {
          if (printGoalAndArgs() ) {
            out.println(" UNDO");
          }
        }
        public @Override String toString() {return "UNDO";}
      };

      State state;
      /**
       * Each new proof starts at the start state with resume mode off.
       */
      void reset() {
        state = _start;
        _isResumed = false;
      }
      State next() {
        if (state != null) {
          return state = state.next();
        }
        return null;
      }
      /**
       * Prints each state, stops with false at the end and true on success, passes through states
       * that shouldLeap approves, and otherwise asks for a command. Only the call state overrides
       * leap; elsewhere every command just takes the next step.
       */
      boolean run() {
        while (true) {
          printState();
          if (state == null) {
            return false;
          }
          if (state == _success) return true;
          if (shouldLeap()) {
            state = state.next();
            continue;
          }
          switch (readDebugCommand()) {
            case StepIn: state = state.creep(); break;
            case StepOver: state = state.leap(); break;
            case Continue: _isResumed = true; state = state.next(); break;
          }
        }
      }
      /**
       * Advances past every state that shouldLeap lets through, stopping at one that needs the
       * user, at success or at the end; reaching success ends resume mode.
       */
      void step() {
        while (    state != null && state != _success && shouldLeap()) {
          state = state.next();
        }
        if (state == _success) _isResumed = false;
      }
      /**
       * Steps over the current goal, then advances to the next state that needs the user.
       */
      void skip() {
        if (state != null) state = state.leap();
        step();
      }
      /**
       * Takes at least one step, stopping at the first state that is not passed through.
       */
      void creep() {
        while (state != null && state != _success) {
          state = state.next();
          if (!shouldLeap()) return;
        }
      }
      boolean _isResumed;
      void resume() {_isResumed = true; next(); step();}
      boolean _hitBreakpoint;
      /**
       * Markers, cut and the control constructs are always passed through. A breakpoint goal
       * cancels resume and leap mode, and the one-shot flag is cleared on every call.
       */
      boolean shouldLeap() {
        if (state == null) return false;
        // a Skip at a breakpoint sees the goal once more, in the state right after the stop
        boolean hitBreakpoint = _hitBreakpoint;
        _hitBreakpoint = false;
        if (state.code == Code.RET || state.code == Code.CUT ||
            state.code == Code.LEAP || state.code == Code.LEAP_OFF ||
            state.code == Code.END_CATCH || state.code == null) {
          return true;
        }
        String s = state.code.goal.toString();
        if (s.equals(",/2") || s.equals(";/2") || s.equals("->/2")) return true;
        if (isBreakpoint(state.code.goal)) {
          _isResumed = false;
          if (!hitBreakpoint) {
            _hitBreakpoint = true;
            _proof.isLeaping = false;
          }
        }
        return _proof.isLeaping || _isResumed;
      }
      boolean isBreakpoint(Goal g) {
        // breakpoints are "name/arity", which toString() is not for every goal
        try {
          return _breakpoints.contains(g.functor().toString());
        } catch (UnsupportedOperationException ex) {
          return false;
        }
      }
      /**
       * End of input or "s" steps over, an empty line or ";" steps in, "l" continues; anything
       * else prints help and asks again. A read error steps in.
       */
      DebugCommand readDebugCommand() {
        try {
          while (true) {
            err.print("? ");err.flush();
            String line = in.readLine();
            if (     line == null || (line = line.trim()).equals("s")) {
              return DebugCommand.StepOver;
            } else if (line.equals("") || line.equals(";")) {
              return DebugCommand.StepIn;
            } else if (line.equals("l")) {
              return DebugCommand.Continue;
            }
            err.println("'s'            : skip  (step over)");
            err.println("<ENTER> or ';' : creep (step in)");
            err.println("'l'            : leap  (continue)");
          }
        } catch (java.io.IOException ex) {
          return DebugCommand.StepIn;
        }
      }
      /**
       * Prints the call stack outermost-last as the stack yields it, then the current state; the
       * end message goes to System.err instead.
       */
      void printState() {
        if (state == null) {System.err.println("-- the end --"); return;}
        out.println("  -- begin call stack");
        for (FunctorArgs fa: _proof.callStack) {
          if (fa != null) out.println("    " + fa.functor());
        }
        out.println("  -- end call stack"); out.println();
        state.print();
      }
    }

    /**
     * Replaces the proof state made by the Prover constructor with one created with the extra true
     * argument.
     */
    DebugProver() {
      _proof = new ProofState(PrologEngine.this, true);
    }

    /**
     * next() first moves past the last answer, so a success goes through failure into backtracking
     * before the prompt loop resumes.
     */
    @Override boolean proveAgain() {
      _dbg.next();
      boolean result = _dbg.run();
      if (_proof.exception != null) {
        throw new PrologException(_proof.exception);
      }
      return result;
    }

    @Override protected boolean prove() {
      _dbg.reset(); return _dbg.run();
    }

    /**
     * Backtracking is done by the failure and undo states, and proveAgain is overridden, so this
     * is never reached from the shown provers.
     */
    @Override protected boolean undo() {
      throw new UnsupportedOperationException();
    }
  }


  /**
   * Drives the debugger from a modal dialog: run takes one step, advances to the next state that
   * needs the user, refreshes the panel and blocks in setVisible. Each button advances the state
   * and disposes the dialog at success or at the end, which releases run.
   */
  private class GuiDebugProver extends DebugProver {
    JDialog _f;
    GuiDebugProverPanel _p;

    {
      // Returns whether the state at the moment the dialog closed is success.
      _dbg = new Debugger() {@Override boolean run() {
        if (_dbg.state == null) return false;
        _dbg.state = _dbg.state.next(); step();
        if (_dbg.state == null) return false;
        updatePanel();
        _f.setVisible(true); // modal
        return state == _success;
      }};
      _p = new GuiDebugProverPanel(
        new ActionListener() {public void actionPerformed(ActionEvent e) {
          _dbg.skip();
          if (_dbg.state == null || _dbg.state == _dbg._success) _f.dispose();
          updatePanel();
        }},
        new ActionListener() {public void actionPerformed(ActionEvent e) {
          _dbg.creep();
          if (_dbg.state == null || _dbg.state == _dbg._success) _f.dispose();
          updatePanel();
        }},
        new ActionListener() {public void actionPerformed(ActionEvent e) {
          _dbg.resume();
          if (_dbg.state == null || _dbg.state == _dbg._success) _f.dispose();
          updatePanel();
        }},
        _breakpoints, getPredicates()
      );
      _f = new JDialog();
      _f.setModal(true);
      _f.setTitle("Jap Tracer");
      _f.add(_p);
      _f.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      _f.pack();
    }

    /**
     * Compared by reference in prove, so only this exact atom instance matches.
     */
    private final AtomTerm _noGuiTrace = Terms.getTermFactory().newAtom("noguitrace");

    @Override boolean prove(Term goalTerm) {
      // Switches GUI tracing off without entering the debugger; proveAgain then returns false.
      if (goalTerm == _noGuiTrace) {
        _proof.reset();
        _isGuiTracing = false;
        return true;
      }
      return super.prove(goalTerm);
    }

    @Override boolean proveAgain() {
      // Unlike the parent there is no extra next() here, since this run() advances one state
      // before showing the dialog.
      if (!_isGuiTracing) return false;
      boolean result = _dbg.run();
      if (_proof.exception != null) {
        throw new PrologException(_proof.exception);
      }
      return result;
    }

    /**
     * Lists the current goal first, then the call stack. A goal whose functor() throws
     * UnsupportedOperationException is left out. The panel is updated on the event thread, waiting
     * for it when called from elsewhere; errors from that wait are ignored.
     */
    private void updatePanel() {
      List<FunctorArgs> fas = new ArrayList<FunctorArgs>();
      try {
        if (_dbg.state != null && _dbg.state.code != null) {
          fas.add(new FunctorArgs() {
            Functor f = _dbg.state.code.goal.functor();
            Term[] ts = _dbg.state.code.args;
            public Functor functor() {return f;}
            public Term[] args() {return ts;}
          });
        }
      } catch (java.lang.UnsupportedOperationException ex) {
      }
      for (FunctorArgs fa: _proof.callStack) {
        if (fa != null) fas.add(fa);
      }

      Runnable r = new Runnable() {public void run() {
        _p.setCallData(fas);
        _p.setState("" + _dbg.state);
      }};
      if (SwingUtilities.isEventDispatchThread()) {
        r.run();
      } else {
        try {
          SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException ex) {
        } catch (InterruptedException ex) {
        }
      }
    }
  }

  /**
   * Reads one query per line from standard input and prints every binding set for each success;
   * parse and runtime errors are printed and the loop goes on.
   */
  public static void main(String[] args) throws Exception {
    PrologEngine pl = new PrologEngine();
    BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = r.readLine()) != null) {
      try {
        Query q = pl.query(line);
        if (q.isSuccess()) {
          System.err.println("-- ok");
          for (Query.Bindings bs: q.all()) {
            System.err.println(bs);
          }
        } else {
          System.err.println("-- failed");
        }
      } catch (SimplePrologParser.Ex ex) {
        ex.printStackTrace();
      } catch (RuntimeException ex) {
        ex.printStackTrace();
      }
    }
  }
}
