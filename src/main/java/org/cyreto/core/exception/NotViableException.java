package org.cyreto.core.exception;

/**
 * <code>NotViableException</code> use this exception to describe a use-case that
 * should be ruled out immediately if a specific assumption is not fulfilled.
 *
 */
public class NotViableException extends RuntimeException {

    /**
     * Unchecked, so a use case can be aborted without declaring it; every constructor passes its
     * arguments unchanged to RuntimeException.
     */
    private static final long serialVersionUID = 1L;

    public NotViableException() {
        super();
    }

    public NotViableException(Throwable throwable) {
        super(throwable);
    }

    public NotViableException(String message) {
        super(message);
    }

    public NotViableException(String message, Throwable cause) {
        super(message, cause);
    }
}
