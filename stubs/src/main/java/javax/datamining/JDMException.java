// Stands in for the Java Data Mining API (JSR-73): the exception its calls throw.
package javax.datamining;

public class JDMException extends Exception {
    private int m_errorCode;

    public JDMException() {
        super();
    }

    public JDMException(int errorCode, String message) {
        super(message);
        m_errorCode = errorCode;
    }

    public JDMException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        m_errorCode = errorCode;
    }

    public int getErrorCode() {
        return m_errorCode;
    }
}
