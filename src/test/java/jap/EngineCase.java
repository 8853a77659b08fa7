/*
 * Gives subclasses one engine, made before each class's tests, and helpers for success and for a
 * variable's first answer.
 */
package jap;

import org.junit.BeforeClass;

/**
 * A test class with its JVM's one engine.
 */
abstract class EngineCase {

    static PrologEngine pl;

    @BeforeClass
    public static void engine() {
        pl = new PrologEngine();
    }

    static boolean succeeds(String query) {
        return pl.query(query).isSuccess();
    }

    static String once(String query, String var) {
        return pl.query(query).once().get(var).toString();
    }
}
