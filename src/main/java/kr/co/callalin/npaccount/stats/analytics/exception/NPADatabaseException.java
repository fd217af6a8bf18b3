/*
 * Checked exception that only wraps a cause; NPAExceptionManager creates it.
 */
package kr.co.callalin.npaccount.stats.analytics.exception;

public class NPADatabaseException extends Exception {
    public NPADatabaseException(Throwable cause) {
        super(cause);
    }
}
